/*
 * Drives Main, the launcher activity, against the backend and checks where it leads: which home
 * screen the layout field picks, the dialogs for a disabled app and a needed update, the retry
 * view without a connection, shortcut module ids, home screens that survive leaving, returning and
 * rotation, and the slow-connection banner when the speed test fails. Several tests change app
 * 1001's info through withInfo, which puts the old value back even when the test fails, so
 * configuration does not leak between tests. The helpers shows() and grids() search the view tree
 * depth-first for visible text and grids.
 */
package com.renbera.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbera.configuration.ConfigurationManager;

import host.AppTestRunner;
import host.Host;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.backend.AppBackend;
import stub.backend.Backend;

@RunWith(AppTestRunner.class)
public class MainTest {

    @BeforeClass
    public static void backend() {
        Host.startBackend();
    }

    /**
     * Builds a launcher intent for Main; a non-null module id is added as "module_id", as a
     * shortcut would pass it.
     */
    private static Main launch(String moduleId) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Main.class);
        if (moduleId != null) {
            intent.putExtra("module_id", moduleId);
        }
        return Host.start(intent);
    }

    /**
     * Waits until the activity has started another one, then lets Host.next bring that one up.
     */
    private static Activity next(Activity from) {
        assertTrue(Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return Host.next(from);
    }

    /**
     * Every item of the home adapters is a MyModule, so the cast holds for these grids.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((MyModule) adapter.getItem(i)).getModuleTitle());
        }
        return titles;
    }

    /** Runs with the app's info field changed at the stand-in, then puts it back. */
    private static void withInfo(String field, String value, Runnable run) {
        // Changes the info object in place, so Main reads the new value on its next fetch.
        JsonObject info = AppBackend.app("1001").getAsJsonObject("info");
        // The field must already exist, because its old value is read before the change.
        String old = info.get(field).getAsString();
        info.addProperty(field, value);
        try {
            run.run();
        } finally {
            // Restored in finally, so a failing assertion still leaves the original value for
            // later tests.
            info.addProperty(field, old);
        }
    }

    /**
     * A horizontal layout with 3 columns and a grid height of 0.65.
     */
    private static final String HORIZONTAL = "{\"layout\":\"horizontal\",\"grid_columns\":3,\"grid_height\":\"0.65\"}";

    /** The home screen Main starts, kept as a controller to take it away and back. */
    private static <T extends Activity> ActivityController<T> home(Class<T> cls, String moduleId) {
        // Main starts the home screen; its intent is taken from the shadow and built again through
        // a controller, so the test can pause, stop, restart and recreate it.
        Main main = launch(moduleId);
        assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void tileHomeListsTheModulesAndATapOpensOne() {
        HomeActivity home = (HomeActivity) next(launch(null));
        GridView grid = (GridView) home.findViewById(R.id.home_layout_tile_gridview);
        // The grid adapter is set once the configuration has been loaded, so this waits for a
        // non-empty adapter.
        assertTrue(Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        List<String> titles = titles(grid.getAdapter());
        assertTrue(titles.toString(), titles.contains("About Us") && titles.contains("Church Calendar"));

        int position = titles.indexOf("Church Calendar");
        // getChildAt counts from the first visible tile, so the adapter position is turned into a
        // child index first.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("com.renbera.modules.ccb.calendar.CCBCalendarActivity", opened.getComponent().getClassName());
    }

    @Test
    public void horizontalLayoutPagesTheModules() {
        withInfo("layout", "{\"layout\":\"horizontal\",\"grid_columns\":3,\"grid_height\":\"0.65\"}", () -> {
            Activity home = next(launch(null));
            assertEquals(HomeHorizontalActivity.class, home.getClass());
            // Horizontal pages show their tiles asynchronously; "Find a Group" being visible
            // proves the tiles came up.
            assertTrue(Host.waitFor(() -> shows(home.getWindow().getDecorView(), "Find a Group")));
        });
    }

    @Test
    public void disabledAppShowsTheDialog() {
        // An appStatus text like this one makes Main show the "App Disabled" dialog.
        withInfo("appStatus", "Disabled for maintenance", () -> {
            launch(null);
            assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals("App Disabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        });
    }

    @Test
    public void newerSupportedVersionAsksForAnUpdate() {
        // A supported version above the app's own must stop Main with the "Update Needed" dialog,
        // and no home screen is started.
        withInfo("supportedVersion", "180300", () -> {
            Main main = launch(null);
            assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals("Update Needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertEquals(null, shadowOf(main).peekNextStartedActivity());
        });
    }

    @Test
    public void withoutConnectionTheRetryViewShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the setup cannot reach the backend.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = launch(null);
        View retry = main.findViewById(R.id.setup_timeout_container);
        // The retry view only appears after the setup timer runs out, hence the longer 20-second
        // wait.
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 20000));
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void shortcutOpensItsModule() {
        // Shortcut module 11 goes from Main through the home screen to ThingsModule, whose list
        // must show one of its things.
        Activity module = next(next(launch("11")));
        assertEquals("com.renbera.modules.things.ThingsModule", module.getClass().getName());
        assertTrue(Host.waitFor(() -> shows(module.getWindow().getDecorView(), "Bean There Cafe")));
    }

    @Test
    public void backFromTheShortcutsModuleTheHomeStays() {
        // With shortcut 44 the home screen at once starts AboutUs on top of itself.
        ActivityController<HomeActivity> home = home(HomeActivity.class, "44");
        assertEquals("com.renbera.modules.aboutus.AboutUs",
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // Coming back to the home screen after the module must not make it finish itself.
        home.pause().stop().restart();
        assertFalse(home.get().isFinishing());
    }

    @Test
    public void backFromAModulesRedirectTheHomeStays() {
        ActivityController<HomeActivity> home = home(HomeActivity.class, null);
        GridView grid = (GridView) home.get().findViewById(R.id.home_layout_tile_gridview);
        assertTrue(Host.waitFor(() -> grid.getChildCount() > 0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().restart();
        // Hands back the result a module gives when it redirects to module 44; the home screen
        // must then open that module.
        shadowOf(home.get()).receiveResult(opened, Activity.RESULT_OK,
                new Intent(BaseModule.INTENT_REDIRECT_TO_MODULE).putExtra("moduleID", 44));
        assertTrue(Host.waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null));
        // After the redirected module, returning once more must still leave the home screen alive.
        home.resume().pause().stop().restart();
        assertFalse(home.get().isFinishing());
    }

    @Test
    public void horizontalLayoutWithoutAGridHeightTakesTheDefault() {
        // A grid height of "0" must fall back to a default, and the tiles still show.
        withInfo("layout", HORIZONTAL.replace("0.65", "0"), () -> {
            Activity home = next(launch(null));
            assertTrue(Host.waitFor(() -> shows(home.getWindow().getDecorView(), "Find a Group")));
        });
    }

    @Test
    public void horizontalHomeShowsItsTilesAgainAfterRotation() {
        withInfo("layout", HORIZONTAL, () -> {
            ActivityController<HomeHorizontalActivity> home = home(HomeHorizontalActivity.class, null);
            assertTrue(Host.waitFor(() -> shows(home.get().getWindow().getDecorView(), "Find a Group")));
            // Recreating rebuilds the activity as a rotation does; the tiles must appear again.
            home.recreate();
            assertTrue(Host.waitFor(() -> shows(home.get().getWindow().getDecorView(), "Find a Group")));
        });
    }

    @Test
    public void horizontalPagesEmptyTileOpensNothing() {
        withInfo("layout", HORIZONTAL, () -> {
            Activity home = next(launch(null));
            List<GridView> grids = new ArrayList<>();
            assertTrue(Host.waitFor(() -> {
                // grids() appends to the list, so it is cleared on each poll before searching
                // again.
                grids.clear();
                return grids(home.getWindow().getDecorView(), grids) > 0 && grids.get(0).getChildCount() > 0;
            }));
            GridView grid = grids.get(0);
            // The last child of the first page is an empty tile that only fills up the grid; its
            // text is not shown.
            int empty = grid.getChildCount() - 1;
            assertFalse(grid.getChildAt(empty).findViewById(R.id.home_screen_tile_text).isShown());
            grid.requestFocus();
            grid.setSelection(empty);
            // Host.settle lets the selection take effect before the key events are sent.
            Host.settle(100);
            // A down and up of the D-pad centre key activate the selected tile as a tap would.
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            Host.settle(200);
            // Activating the empty tile must start nothing.
            assertEquals(null, shadowOf(home).peekNextStartedActivity());
        });
    }

    @Test
    public void setupTimerDoesNotShowRetryAfterTheSetupCame() {
        Main main = launch(null);
        assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        View retry = main.findViewById(R.id.setup_timeout_container);
        // waitFor returns false once its 16-second limit passes, proving the retry view stayed
        // hidden after the setup came in.
        assertFalse(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 16000));
    }

    @Test
    public void aLayoutWithAnOddGridValueStillLoads() {
        // A grid height that is no number and a tablet column count given as a string must still
        // load the tile home.
        for (String odd : new String[] {"\"grid_height\":\"tall\"", "\"grid_columns_tablet\":\"3\""}) {
            withInfo("layout", "{\"layout\":\"tile\"," + odd + "}", () -> {
                assertEquals(HomeActivity.class, next(launch(null)).getClass());
                String layout = ConfigurationManager.getInstance(RuntimeEnvironment.getApplication()).getHomeInfo().getPrefLayout();
                // The layout text is kept just as the backend sent it, odd value included.
                assertTrue(layout, layout.contains(odd));
            });
        }
    }

    /**
     * volatile because the backend's request handler reads it on another thread while the test
     * thread sets it.
     */
    private static volatile boolean speedTestDown;

    @Test
    public void aWifiSpeedTestThatFailsIsNoGoodConnection() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String file = "content/static/speed-test.txt";
        // Serves the speed-test file normally, but answers 500 with an empty body while
        // speedTestDown is set.
        Backend.route("*", "/" + file, ex -> Backend.send(ex, speedTestDown ? 500 : 200, "text/plain",
                speedTestDown ? new byte[0] : Files.readAllBytes(Backend.content("www").resolve(file))));
        // Set before Main starts, so its first speed test already fails.
        speedTestDown = true;
        try {
            Main main = launch(null);
            main.onWindowFocusChanged(true);
            // A failed Wi-Fi speed test must count as a slow connection, bringing up the banner
            // with the slow-connection text.
            assertTrue(Host.waitFor(() -> main.bannerIsVisible
                    && main.connectionView.messageText.getText().toString().startsWith("Your internet connection is slow")));
        } finally {
            // Cleared in finally, so later tests get a working speed test.
            speedTestDown = false;
        }
    }

    /**
     * Collects, depth-first, each visible GridView with the page grid's id; it does not search
     * inside a grid it has already taken, and returns how many grids are in the list.
     */
    private static int grids(View v, List<GridView> found) {
        if (v instanceof GridView && v.getId() == R.id.home_layout_tile_gridview_frag && v.isShown()) {
            found.add((GridView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                grids(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found.size();
    }

    /**
     * True when any TextView holding exactly this text is visible; a matching but hidden view
     * returns false for that branch, and the search goes on in its siblings.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.isShown();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
