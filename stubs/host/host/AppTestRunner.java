package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Robolectric runner of the host (not app code): org.apache.http comes from httpclient
 * instead of android-all's few stale classes, and the JDK's TLS starts before Conscrypt.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static { JsseWarmup.warmup(); }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        b.doNotAcquirePackage("org.apache.http.");
        // equals() ignores packagesToNotAcquire; a class entry keeps this sandbox apart
        b.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory");
        // its static initializer loads zbar's native iconv, which an instrumented class skips
        b.addInstrumentedClass("com.renbera.modules.hunt.HuntCheckInActivity");
        return b.build();
    }
}
