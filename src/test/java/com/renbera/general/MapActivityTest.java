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

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(host.AppTestRunner.class)
public class MapActivityTest {

    /** Taps the map just above the point, where a pin stands. */
    private static void tap(MapView map, GeoPoint point) {
        int x = 0;
        int y = 0;
        for (int step = 1024; step > 0; step /= 2) {
            if (map.getProjection().fromPixels(x + step, 0).getLongitudeE6() <= point.getLongitudeE6()) {
                x += step;
            }
        }
        for (int step = 1024; step > 0; step /= 2) {
            if (map.getProjection().fromPixels(x, y + step).getLatitudeE6() >= point.getLatitudeE6()) {
                y += step;
            }
        }
        Point at = new Point(x, y);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
    }

    @Test
    public void showsTheBackendsMarkersAndAMarkersDetails() throws Exception {
        MapActivity screen = Host.start(ModuleIntent.of("47"));
        MapView map = (MapView) screen.findViewById(R.id.map_view);
        assertTrue(Host.waitFor(() -> map.getOverlays().size() == 2));

        tap(map, new GeoPoint(36162700, -86781600));
        Host.settle(100);
        View popup = map.getChildAt(map.getChildCount() - 1);
        assertEquals("Main Campus", ((TextView) popup.findViewById(R.id.map_overlayout_title)).getText().toString());
        assertEquals("Sundays 10am", ((TextView) popup.findViewById(R.id.map_overlayout_subtitle)).getText().toString());

        popup.performClick();
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.map_activity_viewflipper)).getDisplayedChild());
        assertEquals("Main Campus", ((TextView) screen.findViewById(R.id.map_detail_title)).getText().toString());
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.map_detail_button_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("100 Main St\nNashville, 37201, US ",
                ((TextView) rows.getChildAt(1).findViewById(R.id.map_detail_map_content)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals("tel:615-555-0100", dial.getDataString());
    }
}
