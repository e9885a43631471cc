/*
 * Checks the screen that lists push-message groups with this device's subscriptions, and that
 * tapping a row subscribes or unsubscribes it. open saves a push token in the app's preferences
 * before starting the screen, so the backend answers for that token; each case uses its own token,
 * so subscriptions made in one case do not show in another. A row's state is read from the
 * resource id of its check drawable: gray for out of a group, green for in it. Reopening after a
 * toggle shows whether the backend kept the change, not just the row.
 */
package com.renbera.modules.notifications.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(host.AppTestRunner.class)
public class GroupMessageSettingsActivityTest {

    /** The drawer's "My Push Messages" screen of a device whose push token is this one. */
    private static ListView open(String token) {
        Host.startBackend();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the token is stored before the activity reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("gcm_registration_id", token).commit();
        GroupMessageSettingsActivity screen = Host.start(new Intent(app, GroupMessageSettingsActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.group_message_list_view);
        // Each token's screen lists two groups.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
        return list;
    }

    private static int check(ListView list, int row) {
        ImageView image = (ImageView) list.getChildAt(row).findViewById(R.id.selected_image);
        // Returns the resource id the drawable was created from, which tells gray from green.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Taps the row and waits for its request to end. */
    private static void toggle(ListView list, int row) {
        View item = list.getChildAt(row);
        item.performClick();
        // The request has ended only when both hold: the row is enabled again and its loading
        // indicator is INVISIBLE.
        assertTrue(Host.waitFor(() -> item.isEnabled()
                && item.findViewById(R.id.loading_indicator).getVisibility() == View.INVISIBLE));
    }

    @Test
    public void listsTheGroupsWithThisDevicesSubscriptionsAndTogglesTheOneTapped() {
        ListView list = open("token-groups-a");
        assertEquals("Youth", ((TextView) list.getChildAt(0).findViewById(R.id.group_title)).getText().toString());
        // Row 0 starts out of the group for this token.
        assertEquals(R.drawable.check_clean_gray, check(list, 0));

        toggle(list, 0);
        assertEquals(R.drawable.check_clean_green, check(list, 0));
        list = open("token-groups-a");
        assertEquals(R.drawable.check_clean_green, check(list, 0));
        // Toggling row 0 leaves row 1 as it was.
        assertEquals(R.drawable.check_clean_gray, check(list, 1));

        toggle(list, 0);
        assertEquals(R.drawable.check_clean_gray, check(list, 0));
        assertEquals(R.drawable.check_clean_gray, check(open("token-groups-a"), 0));
    }

    @Test
    public void aFailedSubscribeLeavesTheRowUncheckedAndTheDeviceOutOfTheGroup() {
        ListView list = open("token-groups-b");
        // the group is gone from the server by the time it is tapped
        ((GroupMessageItem) list.getItemAtPosition(1)).setGroupID("99");
        toggle(list, 1);
        assertEquals(R.drawable.check_clean_gray, check(list, 1));
        assertEquals(R.drawable.check_clean_gray, check(open("token-groups-b"), 1));
    }

    @Test
    public void aFailedUnsubscribeLeavesTheRowCheckedAndTheDeviceInTheGroup() {
        ListView list = open("token-groups-c");
        // The first toggle subscribes row 1, which the last checks show as green.
        toggle(list, 1);
        list = open("token-groups-c");
        ((GroupMessageItem) list.getItemAtPosition(1)).setGroupID("99");
        toggle(list, 1);
        assertEquals(R.drawable.check_clean_green, check(list, 1));
        assertEquals(R.drawable.check_clean_green, check(open("token-groups-c"), 1));
    }
}
