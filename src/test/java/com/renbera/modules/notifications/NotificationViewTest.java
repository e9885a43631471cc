/*
 * Opens notification module 46, checks that the backend's notifications are listed and that a
 * tapped one opens in a dialog, and checks how a delivery time is formatted. Rows load
 * asynchronously, so both cases wait for two list children. The time case forces UTC and restores
 * the default zone in finally, so other cases keep theirs.
 */
package com.renbera.modules.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.ModuleIntent;
import com.renbera.general.R;
import com.renbera.general.api.Notification;

import host.Host;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(host.AppTestRunner.class)
public class NotificationViewTest {

    @Test
    public void listsTheBackendsNotificationsAndOpensTheOneTapped() throws Exception {
        NotificationView screen = Host.start(ModuleIntent.of("46"));
        ListView list = (ListView) screen.findViewById(R.id.notificationsList);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
        assertEquals("Sunday Service starts at 10 tomorrow.",
                ((TextView) list.getChildAt(0).findViewById(R.id.notification_item_text)).getText().toString());
        assertEquals("Happy new year from Renbera Community!",
                ((TextView) list.getChildAt(1).findViewById(R.id.notification_item_text)).getText().toString());

        // Position 1 and id 1 select the second row, the new year notification.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        // The dialog's view holds a group whose first child is the message TextView.
        ViewGroup body = (ViewGroup) ((ViewGroup) shadowOf(shown).getView()).getChildAt(0);
        assertEquals("Happy new year from Renbera Community!", ((TextView) body.getChildAt(0)).getText().toString());
    }

    @Test
    public void aNotificationDeliveredAtNoonShowsNoon() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With UTC as the default zone, the displayed time depends only on the delivered string.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            NotificationView screen = Host.start(ModuleIntent.of("46"));
            ListView list = (ListView) screen.findViewById(R.id.notificationsList);
            assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
            ((Notification) list.getItemAtPosition(0)).setDelivered("2030-01-05 12:30:05");
            TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.notification_item_time);
            // Traced from "2030-01-05 12:30:05": the month is shown unpadded, the day padded, the
            // year in two digits and the seconds dropped, and hour 12 shows as 12 PM.
            assertEquals("1/05/30, 12:30 PM", time.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
