/*
 * Drives MapActivity from its module intent. It waits for the map's two overlays, centres the map
 * on a known point and taps just above it to open that pin's popup. It then checks the popup, the
 * detail page the popup flips to when clicked, and the dial intent sent from the page's first row.
 * The second test rewrites the contacts of the first marker in the shared AppBackend app object
 * before starting the screen, and restores them in finally so that later tests get the original
 * data.
 */
package com.renbera.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.backend.AppBackend;

@RunWith(host.AppTestRunner.class)
public class MapActivityTest {

    /** Taps the map just above the point, where a pin stands. */
    private static void tap(MapView map, GeoPoint point) {
        // Finds the pixel for the point by binary search, x first and then y. Each search starts
        // at 0 and tries steps from 1024 down to 1, so it can reach 0 to 2047.
        int x = 0;
        int y = 0;
        // A step is kept while the longitude at x+step is still at or west of the point's, so x
        // ends as the last such column. For a point at column 300, the steps kept are 256, 32, 8
        // and 4, and x becomes 300. This relies on longitude growing as x grows.
        for (int step = 1024; step > 0; step /= 2) {
            if (map.getProjection().fromPixels(x + step, 0).getLongitudeE6() <= point.getLongitudeE6()) {
                x += step;
            }
        }
        // Latitude shrinks as y grows, so the test is >= here. The search runs at the column
        // already found, and y ends as the last row still at or north of the point.
        for (int step = 1024; step > 0; step /= 2) {
            if (map.getProjection().fromPixels(x, y + step).getLatitudeE6() >= point.getLatitudeE6()) {
                y += step;
            }
        }
        Point at = new Point(x, y);
        long now = SystemClock.uptimeMillis();
        // Both events land 5 pixels above the point, where the pin image sits. The down event at
        // now and the up event at now+50 at the same spot form a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
    }

    /** Taps the Main Campus pin, moved to the middle of the map away from its edges; its popup. */
    private static View mainCampusPopup(MapActivity screen) {
        MapView map = (MapView) screen.findViewById(R.id.map_view);
        // Tapping before both overlays exist would hit no pin. If waitFor gives up, assertTrue
        // fails the test.
        assertTrue(Host.waitFor(() -> map.getOverlays().size() == 2));
        // The map is centred before tap() runs. tap() reads the projection after the move, so the
        // pixel it finds matches what is now on screen.
        map.getController().animateTo(new GeoPoint(36162700, -86781600));
        tap(map, new GeoPoint(36162700, -86781600));
        Host.settle(100);
        // The popup is taken to be the view the map added last.
        return map.getChildAt(map.getChildCount() - 1);
    }

    @Test
    public void showsTheBackendsMarkersAndAMarkersDetails() throws Exception {
        MapActivity screen = Host.start(ModuleIntent.of("47"));
        View popup = mainCampusPopup(screen);
        assertEquals("Main Campus", ((TextView) popup.findViewById(R.id.map_overlayout_title)).getText().toString());
        assertEquals("Sundays 10am", ((TextView) popup.findViewById(R.id.map_overlayout_subtitle)).getText().toString());

        popup.performClick();
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.map_activity_viewflipper)).getDisplayedChild());
        assertEquals("Main Campus", ((TextView) screen.findViewById(R.id.map_detail_title)).getText().toString());
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.map_detail_button_container);
        assertEquals(2, rows.getChildCount());
        // Row 0 is the phone row and row 1 is the address. The address text keeps its trailing
        // space.
        assertEquals("100 Main St\nNashville, 37201, US ",
                ((TextView) rows.getChildAt(1).findViewById(R.id.map_detail_map_content)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals("tel:615-555-0100", dial.getDataString());
    }

    @Test
    public void phoneNumbersOfOtherLengthsShowOnTheDetailPage() throws Exception {
        // The object from AppBackend.app is shared, so editing it changes what the screen receives
        // on its next fetch.
        JsonObject marker = AppBackend.app("1001").getAsJsonObject("maps").getAsJsonArray("item").get(0).getAsJsonObject()
                .getAsJsonObject("markers").getAsJsonArray("item").get(0).getAsJsonObject();
        // The original contacts are kept so that finally can put them back even when an assertion
        // fails.
        JsonElement contacts = marker.get("contacts");
        JsonArray phones = new JsonArray();
        for (String value : new String[] {"5550100", "55501000", "555010000", "615-555-0100"}) {
            JsonObject phone = new JsonObject();
            phone.addProperty("contactType", "phone");
            phone.addProperty("contactTitle", "Office");
            phone.addProperty("contactValue", value);
            phones.add(phone);
        }
        // The contacts become an object whose "item" array holds four phone entries, one for each
        // length being tested.
        marker.add("contacts", new JsonObject());
        marker.getAsJsonObject("contacts").add("item", phones);
        try {
            MapActivity screen = Host.start(ModuleIntent.of("47"));
            mainCampusPopup(screen).performClick();
            LinearLayout rows = (LinearLayout) screen.findViewById(R.id.map_detail_button_container);
            String shown = "";
            // Reads the first four rows, each followed by "|", so the whole sequence is checked
            // with one string comparison.
            for (int i = 0; i < 4; i++) {
                shown += ((TextView) rows.getChildAt(i).findViewById(R.id.map_detail_phone_content)).getText() + "|";
            }
            // The 7-digit, 9-digit and already dashed numbers show unchanged. The 8-digit number
            // gets a dash after its fourth digit.
            assertEquals("5550100|5550-1000|555010000|615-555-0100|", shown);
        } finally {
            marker.add("contacts", contacts);
        }
    }
}
