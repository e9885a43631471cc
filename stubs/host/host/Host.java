package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

/**
 * Robolectric as the app's host (not app code): starts the backend stand-in, runs the main
 * looper while the app's background work (AsyncTask, loaders, timers) finishes, and starts the
 * activities the app asks for, the way Android would. Shared by the host launcher and the tests.
 */
public final class Host {

    private Host() {
    }

    public static void startBackend() {
        try {
            Backend.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds; false after the time limit. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 20000);
    }

    /** Runs the main looper for a while, letting background work post its results. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Starts an activity the way Android does for this intent, on a device that has an id. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a3f1c2d4e5b60789");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the next activity that this one asked for, or returns null if it asked for none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An intent without a component, such as ACTION_VIEW, gives null here, where Android would
        // hand it to an installed app.
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }
}
