package com.renbera.modules.kidslivewell.soap;

import com.renbera.modules.kidslivewell.KLWParticipantsLoader;

/**
 * Request of the GetLocationbyncs operation: the participating restaurants within a radius, in
 * miles, of a place (an address or "latitude,longitude"); no radius leaves the service's own.
 */
public class GetLocationbyncs {

    public String token = KLWParticipantsLoader.WEBSERVICE_TOKEN;
    /**
     * An address or coordinates, e.g. "40.7,-74.0".
     */
    public String location;
    /**
     * Boxed so that it can be null, which SoapResponse then omits from the request.
     */
    public Double radius;

    public GetLocationbyncs(String location, Double radius) {
        this.location = location;
        this.radius = radius;
    }
}
