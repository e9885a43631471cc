#!/bin/sh
# Build-time helper for the backend stand-in (not app code): makes a self-signed key for the
# stand-in's HTTPS hosts, a trust store the app's JVM trusts, and the hosts file that maps the
# host names the code names to the stand-in's loopback address.
# $1 = output folder, $2 = loopback address, $3 = a temp folder to create
set -e
T="$1"; IP="${2:-127.0.0.1}"
mkdir -p "$T" "$3"
HOSTS="app-backend.example stage.app-backend.example checkin-service.example stage.checkin-service.example appvendor.example dev.appvendor.example apicode.healthydiningfinder.com maps.googleapis.com"
if [ ! -f "$T/trust.p12" ]; then
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done | sed 's/,$//')
  keytool -genkeypair -alias srv -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app-backend.example" \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$T/server.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias srv -keystore "$T/server.p12" -storepass changeit -rfc -file "$T/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias srv -file "$T/server.crt" -storetype PKCS12 -keystore "$T/trust.p12" -storepass changeit >/dev/null 2>&1
fi
{ for h in $HOSTS; do echo "$IP $h"; done; echo "127.0.0.1 localhost"; } > "$T/hosts"
