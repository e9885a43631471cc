package host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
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
        // the stand-in servers run outside the app, once per JVM
        b.doNotAcquirePackage("stub.backend.");
        b.doNotAcquirePackage("com.google.gson.");
        // equals() ignores packagesToNotAcquire; a class entry keeps this sandbox apart
        b.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory");
        // its static initializer loads zbar's native iconv, which an instrumented class skips
        b.addInstrumentedClass("com.renbera.modules.hunt.HuntCheckInActivity");
        return b.build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return NewProcess.class;
    }

    /** Drops the app's singletons (held in a static field of their own class) before each test. */
    public static class NewProcess extends DefaultTestLifecycle {
        private static final String[] SINGLETONS = {
            "com.renbera.configuration.ConfigurationManager", "com.renbera.general.AppStorage",
            "com.renbera.modules.hunt.HuntConfiguration"};

        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            try {
                // Only static fields typed as the class itself are cleared; other static state
                // lives on between tests, unlike in a new process.
                for (String name : SINGLETONS) {
                    Class<?> c = Class.forName(name);
                    for (Field f : c.getDeclaredFields()) {
                        if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                            f.setAccessible(true);
                            f.set(null, null);
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
