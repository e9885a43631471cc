/*
 * Tests two restaurant modules: id 31 lists participants, id 30 searches them by place name, by
 * coordinates or from the device's location, and marks results on a map. Screens are reached by
 * walking from Main with a module_id until a module screen appears, or are built with an
 * ActivityController when a test must recreate them. Failing or slow services are staged by
 * pointing plain HTTP at a proxy through system properties, and the device position through
 * LocationServices.setLastLocation; each test clears what it set in a finally block so later tests
 * start clean. Assertions read adapter items, map markers and the latest dialog's message text.
 */
package com.renbera.modules.kidslivewell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.renbera.general.ModuleIntent;
import com.renbera.general.R;
import com.renbera.modules.kidslivewell.model.KLWParticipant;

import host.Host;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(host.AppTestRunner.class)
public class KLWTest {

    @BeforeClass
    public static void startBackend() {
        Host.startBackend();
    }

    /** Opens the content's module the way the app does: Main's module shortcut, home, pairModuleIntent. */
    private static Activity open(String moduleId) {
        Activity screen = Host.start(new Intent(Intent.ACTION_MAIN)
                .setClassName("com.renbera.general", "com.renbera.general.Main").putExtra("module_id", moduleId));
        // The walk stops at the first screen whose class is under com.renbera.modules; each screen
        // before it must start another within the wait.
        while (!screen.getClass().getName().startsWith("com.renbera.modules.")) {
            final Activity current = screen;
            assertTrue(Host.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null));
            screen = Host.next(current);
        }
        return screen;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are KLWParticipant; client_name holds the restaurant name compared
            // below.
            names.add(((KLWParticipant) adapter.getItem(i)).client_name);
        }
        return names;
    }

    private static ListView loadedList(Activity screen) {
        ListView list = screen.findViewById(R.id.restaurant_list);
        // The adapter is set only once results arrive, so an empty adapter is a real empty result,
        // not one still loading.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEveryParticipant() {
        assertEquals(List.of("Green Garden Grill", "Sunny Side Cafe", "Harbor Fish House", "Prairie Pizza"),
                names(loadedList(open("31"))));
    }

    @Test
    public void searchNearAPlaceListsOnlyTheRestaurantsInRange() {
        Activity search = open("30");
        ExpandableEditText place = search.findViewById(R.id.searchAddressEditor);
        place.setText("Springfield");
        // The search runs on the keyboard's search action, as if the user pressed it after typing.
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Of the four listed participants, only the two in range of the place remain.
        assertEquals(List.of("Green Garden Grill", "Sunny Side Cafe"), names(loadedList(search)));
    }

    @Test
    public void searchForAnUnknownPlaceShowsTheSnag() {
        Activity search = open("30");
        ExpandableEditText place = search.findViewById(R.id.searchAddressEditor);
        place.setText("Atlantis");
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        String snag = search.getString(R.string.klw_loading_snag_message);
        // The snag appears as a dialog; its text is read from the framework's message view inside
        // the dialog window.
        assertTrue(Host.waitFor(() -> snag.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message))));
    }

    @Test
    public void closestSearchFromTheDevicesLocationMarksTheRestaurantsOnTheMap() {
        Location here = new Location("test");
        here.setLatitude(41.8800);
        here.setLongitude(-87.6200);
        // Cleared again in finally so later tests do not inherit this position.
        LocationServices.setLastLocation(here);
        try {
            Activity search = open("30");
            GoogleMap map = ((SupportMapFragment) ((KLWSearchActivity) search).getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            search.findViewById(R.id.closestButton).performClick();

            // Markers appear only after the closest search answers, so the test waits for the
            // first one.
            assertTrue(Host.waitFor(() -> !map.getMarkers().isEmpty()));
            List<String> titles = new ArrayList<>();
            for (Marker m : map.getMarkers()) {
                // " (open)" tags a marker whose info window shows, so the expected list also
                // checks which marker was opened.
                titles.add(m.getTitle() + (m.isInfoWindowShown() ? " (open)" : ""));
            }
            assertEquals(List.of("Green Garden Grill (open)", "Harbor Fish House"), titles);
        } finally {
            LocationServices.setLastLocation(null);
        }
    }

    @Test
    public void restaurantDetailsShowItsDishesAndNutrients() {
        Activity list = open("31");
        ListView restaurants = loadedList(list);
        restaurants.getAdapter().getView(0, null, restaurants).performClick();
        KLWRestaurantDetailsActivity details = (KLWRestaurantDetailsActivity) Host.next(list);
        assertEquals("Green Garden Grill", text(details.getWindow().getDecorView(), R.id.restaurant_name));
        // Dish data loads through loaders; the menu is clicked only once none is running.
        assertTrue(Host.waitFor(() -> !details.getSupportLoaderManager().hasRunningLoaders()));

        details.findViewById(R.id.menu_choices).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.menu_picker) != null));
        ListView dishes = ShadowDialog.getLatestDialog().findViewById(R.id.menu_picker);
        assertEquals(2, dishes.getAdapter().getCount());
        // Position 1 is the second of the two dishes, Veggie Wrap, which the screen then shows.
        dishes.getAdapter().getView(1, null, dishes).performClick();

        assertEquals("Veggie Wrap", text(details.getWindow().getDecorView(), R.id.dish_name));
        GridView facts = details.findViewById(R.id.nutrition_info);
        // Position 7 of the nutrition grid is sodium; name and value are joined so one assert
        // checks both, with the value printed as 380.0 and its unit.
        View sodium = facts.getAdapter().getView(7, null, facts);
        assertEquals("sodium 380.0 mg", text(sodium, R.id.fact_name) + " " + text(sodium, R.id.fact_value));
    }

    @Test
    public void failedLoadShowsLoadingFailure() {
        // the services' host can't be reached: plain HTTP goes to a proxy that refuses
        System.setProperty("http.proxyHost", System.getProperty("stub.ip"));
        System.setProperty("http.proxyPort", "9");
        try {
            String failure = open("31").getString(R.string.klw_loading_failure);
            // The dialog must be showing as well as match, so a dismissed one with the same text
            // does not count.
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                    && failure.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message))));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void searchesThatFindNothingShowAnEmptyList() {
        Location here = new Location("test");
        here.setLatitude(39.7392);
        here.setLongitude(-104.9903);
        LocationServices.setLastLocation(here);
        try {
            Activity search = open("30");
            ExpandableEditText place = search.findViewById(R.id.searchAddressEditor);
            // Latitude,longitude equal to the device position, where no restaurant is in range.
            place.setText("39.7392,-104.9903");
            place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(List.of(), names(loadedList(search)));

            search.findViewById(R.id.closestButton).performClick();
            // The closest search has finished once the latest dialog is no longer showing; only
            // then is the list checked again.
            assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
            assertEquals(List.of(), names(loadedList(search)));
        } finally {
            LocationServices.setLastLocation(null);
        }
    }

    @Test
    public void listPausedWhileLoadingLeavesNoProgressDialog() throws Exception {
        // the services answer late: plain HTTP goes to a proxy that holds each request until it closes
        try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName(System.getProperty("stub.ip")))) {
            System.setProperty("http.proxyHost", System.getProperty("stub.ip"));
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            Activity list = open("31");
            // The pause and resume happen while the request is still held, the case under test.
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(list);
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
            // Closing the proxy drops the held connections, so the load fails and the failure
            // dialog appears.
            proxy.close();
            String failure = list.getString(R.string.klw_loading_failure);
            assertTrue(Host.waitFor(() -> failure.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message))));
            // Every dialog shown so far is checked: none may be a ProgressDialog still on screen.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertTrue(!(d instanceof ProgressDialog) || !d.isShowing());
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void detailsDialogsOutliveARecreatedScreen() {
        Activity list = open("31");
        ListView restaurants = loadedList(list);
        ((KLWParticipant) restaurants.getAdapter().getItem(0)).website = "https://greengarden.example/";
        restaurants.getAdapter().getView(0, null, restaurants).performClick();
        // Built from the started intent through a controller, which the test needs in order to
        // recreate the screen.
        ActivityController<KLWRestaurantDetailsActivity> details = Robolectric.buildActivity(
                KLWRestaurantDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup();

        details.get().findViewById(R.id.website).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.website) instanceof WebView));
        // After recreation the latest dialog must still hold the page with the same URL loaded.
        details.recreate();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.website);
        assertEquals("https://greengarden.example/", shadowOf(page).getLastLoadedUrl());
        // Dismissed so the menu dialog opened below is the one checked.
        ShadowDialog.getLatestDialog().dismiss();

        details.get().findViewById(R.id.menu_choices).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.menu_picker) != null));
        // The menu picker dialog must also survive recreation.
        details.recreate();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void snagDialogOutlivesARecreatedScreen() throws Exception {
        // Built with a controller instead of through Main so the search screen can be recreated.
        ActivityController<KLWSearchActivity> search = Robolectric.buildActivity(KLWSearchActivity.class, ModuleIntent.of("30")).setup();
        ExpandableEditText place = search.get().findViewById(R.id.searchAddressEditor);
        place.setText("Atlantis");
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String snag = search.get().getString(R.string.klw_loading_snag_message);
        assertTrue(Host.waitFor(() -> snag.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message))));
        search.recreate();
        // The same snag message is still showing after recreation.
        assertEquals(snag, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }
}
