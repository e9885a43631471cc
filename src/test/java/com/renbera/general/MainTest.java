package com.renbera.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import host.AppTestRunner;
import host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.AppBackend;

@RunWith(AppTestRunner.class)
public class MainTest {

    @BeforeClass
    public static void backend() {
        Host.startBackend();
    }

    private static Main launch(String moduleId) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Main.class);
        if (moduleId != null) {
            intent.putExtra("module_id", moduleId);
        }
        return Host.start(intent);
    }

    private static Activity next(Activity from) {
        assertTrue(Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return Host.next(from);
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((MyModule) adapter.getItem(i)).getModuleTitle());
        }
        return titles;
    }

    /** Runs with the app's info field changed at the stand-in, then puts it back. */
    private static void withInfo(String field, String value, Runnable run) {
        JsonObject info = AppBackend.app("1001").getAsJsonObject("info");
        String old = info.get(field).getAsString();
        info.addProperty(field, value);
        try {
            run.run();
        } finally {
            info.addProperty(field, old);
        }
    }

    @Test
    public void tileHomeListsTheModulesAndATapOpensOne() {
        HomeActivity home = (HomeActivity) next(launch(null));
        GridView grid = (GridView) home.findViewById(R.id.home_layout_tile_gridview);
        assertTrue(Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        List<String> titles = titles(grid.getAdapter());
        assertTrue(titles.toString(), titles.contains("About Us") && titles.contains("Church Calendar"));

        int position = titles.indexOf("Church Calendar");
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("com.renbera.modules.ccb.calendar.CCBCalendarActivity", opened.getComponent().getClassName());
    }

    @Test
    public void horizontalLayoutPagesTheModules() {
        withInfo("layout", "{\"layout\":\"horizontal\",\"grid_columns\":3,\"grid_height\":\"0.65\"}", () -> {
            Activity home = next(launch(null));
            assertEquals(HomeHorizontalActivity.class, home.getClass());
            assertTrue(Host.waitFor(() -> shows(home.getWindow().getDecorView(), "Find a Group")));
        });
    }

    @Test
    public void disabledAppShowsTheDialog() {
        withInfo("appStatus", "Disabled for maintenance", () -> {
            launch(null);
            assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals("App Disabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        });
    }

    @Test
    public void newerSupportedVersionAsksForAnUpdate() {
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
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = launch(null);
        View retry = main.findViewById(R.id.setup_timeout_container);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 20000));
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void shortcutOpensItsModule() {
        Activity module = next(next(launch("11")));
        assertEquals("com.renbera.modules.things.ThingsModule", module.getClass().getName());
        assertTrue(Host.waitFor(() -> shows(module.getWindow().getDecorView(), "Bean There Cafe")));
    }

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
