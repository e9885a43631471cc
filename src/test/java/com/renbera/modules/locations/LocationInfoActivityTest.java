/*
 * Drives module 48's locations screen under Robolectric and checks the map markers, the detail
 * screen that a marker or list entry opens, and how a failed or stalled load ends. Markers arrive
 * asynchronously, so each case polls through markers until the map holds the expected count. The
 * map field is set by that helper, so markers must run before a case reads map. openWith points
 * the screen at another config URL, and the stalled case routes that URL to a handler that never
 * finishes its body.
 */
package com.renbera.modules.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.renbera.general.ModuleIntent;
import com.renbera.general.R;

import host.Host;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.Backend;

@RunWith(host.AppTestRunner.class)
public class LocationInfoActivityTest {

    /**
     * Set only by the getMapAsync callback in markers, so it stays null until markers has run in
     * the current case.
     */
    private GoogleMap map;

    private List<Marker> markers(LocationInfoActivity screen, int count) {
        MapFragment fragment = (MapFragment) screen.getFragmentManager().findFragmentById(R.id.location_overview_map);
        // The callback may run later, so the next line polls instead of reading map at once.
        fragment.getMapAsync(googleMap -> map = googleMap);
        // Waits for exactly count markers, not at least that many, so a count of 0 passes only
        // once the map exists and is empty.
        assertTrue(Host.waitFor(() -> map != null && map.getMarkers().size() == count));
        return map.getMarkers();
    }

    private static String text(LocationDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theMapShowsTheLocationsAndAMarkerOpensItsDetails() throws Exception {
        LocationInfoActivity screen = Host.start(ModuleIntent.of("48"));
        assertEquals("Locations", ((TextView) screen.findViewById(R.id.locations_title)).getText().toString());
        List<Marker> markers = markers(screen, 2);
        assertEquals("Main Campus", markers.get(0).getTitle());
        // The visible region is read after the markers are placed, so it reflects the camera the
        // screen chose for them.
        VisibleRegion shown = map.getProjection().getVisibleRegion();
        // Strict bounds on each marker: its latitude lies between the bottom (nearLeft) and top
        // (farLeft) edges, and its longitude between the left (nearLeft) and right (nearRight)
        // edges, so every marker must be inside the framed area.
        for (Marker m : markers) {
            assertTrue(m.getPosition().latitude > shown.nearLeft.latitude && m.getPosition().latitude < shown.farLeft.latitude);
            assertTrue(m.getPosition().longitude > shown.nearLeft.longitude && m.getPosition().longitude < shown.nearRight.longitude);
        }

        ViewGroup mapView = (ViewGroup) screen.getFragmentManager().findFragmentById(R.id.location_overview_map).getView();
        // The child at index 1 of the map fragment's view is used here as the Youth Center
        // marker's view.
        View youth = mapView.getChildAt(1);
        // Two clicks are performed before the next activity is read; the case relies on the pair
        // to reach the detail screen.
        youth.performClick();
        youth.performClick();
        LocationDetailActivity details = (LocationDetailActivity) Host.next(screen);
        assertEquals("Youth Center", text(details, R.id.feature_title));
        // The address view joins the street line and the city line with a newline.
        assertEquals("25 Oak Ave\nSpringfield, IL 62702", text(details, R.id.location_detail_address));
        assertEquals("5559876543", text(details, R.id.location_detail_phone));
    }

    @Test
    public void refreshLoadsTheRefreshUrlAndTheListOpensThePlaceChosen() throws Exception {
        LocationInfoActivity screen = Host.start(ModuleIntent.of("48"));
        markers(screen, 2);
        screen.findViewById(R.id.location_refresh_button).performClick();
        // After the refresh the map holds three markers, and the added place is the last one, at
        // index 2.
        assertEquals("North Chapel", markers(screen, 3).get(2).getTitle());

        screen.findViewById(R.id.location_list_button).performClick();
        // The list dialog holds four rows while the map holds three markers; row 2 is the same
        // place as marker 2.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        LocationDetailActivity details = (LocationDetailActivity) Host.next(screen);
        assertEquals("North Chapel", text(details, R.id.feature_title));
        assertEquals("Opened this spring.", text(details, R.id.location_detail_description));
    }

    private static LocationInfoActivity openWith(String configPath) throws Exception {
        // Appends configPath to a fixed base URL and passes it as LOCATION_CONFIG_URL, replacing
        // the module's own config URL.
        return Host.start(ModuleIntent.of("48").putExtra(LocationInfoActivity.LOCATION_CONFIG_URL, "https://app-backend.example/content/modules/" + configPath));
    }

    @Test
    public void aLoadThatFailsLeavesAnEmptyMap() throws Exception {
        LocationInfoActivity screen = openWith("no-such-locations.json");
        // Taken right after start, so this is the loading dialog; the wait passes once it is
        // dismissed.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Host.waitFor(() -> !loading.isShowing()));
        assertEquals(0, markers(screen, 0).size());
    }

    @Test
    public void aBodyThatStopsComingAsksToTryAgainLater() throws Exception {
        Backend.route("app-backend.example", "/content/modules/locations-stalled.json", ex -> {
            // In the HttpExchange API a length of 0 means a chunked body of any length, so the
            // client cannot tell when the body should end.
            ex.sendResponseHeaders(200, 0);
            // Only the opening of the JSON is written and flushed, so the client receives part of
            // a body and then nothing more while the handler sleeps.
            ex.getResponseBody().write("{\"result\": {\"items\": [".getBytes(StandardCharsets.UTF_8));
            ex.getResponseBody().flush();
            try {
                Thread.sleep(12000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread can still see it.
                Thread.currentThread().interrupt();
            }
        });
        openWith("locations-stalled.json");
        // Waits for a dialog that is not the ProgressDialog, meaning the error alert has replaced
        // the loading dialog.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertEquals("We're having trouble connecting. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
