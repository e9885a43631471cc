package host;

import javax.net.ssl.SSLContext;
import org.junit.runner.notification.RunListener;

/**
 * Host setup for Robolectric (not app code): starts the JDK's TLS before Robolectric installs
 * Conscrypt as the first security provider, which would otherwise leave the JDK's TLS broken for
 * the rest of the JVM. Registered as surefire's listener and run by AppTestRunner.
 */
public class JsseWarmup extends RunListener {
    static { warmup(); }

    public static synchronized void warmup() {
        try {
            SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
            c.init(null, null, null);
            c.createSSLEngine();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
