package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host launcher of the start command (not app code): starts the backend stand-in, then the
 * app's Main the way Android launches it (launcher intent; an optional first argument, a module
 * id, goes in as Main's own "module_id" shortcut extra), runs its background work and main looper,
 * follows each activity the app starts and prints each screen's title and visible texts. Further
 * arguments are texts to tap, in order, on the screen then showing.
 */
@RunWith(AppTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // the run below sees Robolectric's own copy of this class: hand the arguments on as a property
        System.setProperty("launcher.args", String.join("\n", args));
        Result r = JUnitCore.runClasses(Launcher.class);
        for (Failure f : r.getFailures()) {
            System.out.println("FAILED: " + f.getTrace());
        }
        // Robolectric leaves threads running: end the JVM here.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Host.startBackend();
        // the device has a camera: Robolectric's stands in for it (the hunt module needs one)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // the device plays whatever media the app hands its player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<String> args = new ArrayList<>();
        for (String arg : System.getProperty("launcher.args", "").split("\n")) {
            if (!arg.isEmpty()) {
                args.add(arg);
            }
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.renbera.general", "com.renbera.general.Main");
        if (!args.isEmpty() && args.get(0).matches("\\d+")) {
            launch.putExtra("module_id", args.remove(0));
        }
        Activity screen = follow(Host.start(launch));
        for (String text : args) {
            System.out.println(">> tap \"" + text + "\"");
            if (!tap(screen.getWindow().getDecorView(), text) && !tapDialog(text)) {
                System.out.println("   (no \"" + text + "\" to tap on this screen)");
                continue;
            }
            screen = follow(screen);
        }
    }

    /** Lets the screen settle, prints it, and moves on to each activity it starts. */
    private static Activity follow(Activity screen) {
        while (true) {
            final Activity current = screen;
            Host.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 4000);
            Host.settle(500);
            Intent next = shadowOf(current).peekNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                print(current);
                if (next != null) {
                    shadowOf(current).getNextStartedActivity();
                    System.out.println("== started outside the app: " + next);
                }
                return current;
            }
            print(current);
            screen = Host.next(current);
        }
    }

    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + a.getTitle());
        texts(a.getWindow().getDecorView(), "   ");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && owner(d) == a) {
            System.out.println("   [dialog]");
            texts(d.getWindow().getDecorView(), "   | ");
        }
    }

    private static Context owner(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private static void texts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                System.out.println(indent + t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), indent);
            }
        }
    }

    /** Clicks the view (or list row) showing the text. */
    private static boolean tap(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (contains(list.getChildAt(i), text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    // a row may take its own clicks instead of the list's: then its text is tapped below
                    if (list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position))) {
                        return true;
                    }
                }
            }
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            View clickable = v;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.performClick();
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (tap(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean tapDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return false;
        }
        if (d instanceof AlertDialog) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                android.widget.Button b = ((AlertDialog) d).getButton(which);
                if (b != null && text.equals(String.valueOf(b.getText()))) {
                    return b.performClick();
                }
            }
        }
        return tap(d.getWindow().getDecorView(), text);
    }

    private static boolean contains(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (contains(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
