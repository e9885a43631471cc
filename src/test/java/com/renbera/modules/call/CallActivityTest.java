/*
 * Opens the call module and checks that its two rows show their titles and numbers, and that
 * tapping the first row starts ACTION_DIAL with digits only: "(555) 123-4567" becomes
 * tel:5551234567.
 */
package com.renbera.modules.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.ModuleIntent;
import com.renbera.general.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(host.AppTestRunner.class)
public class CallActivityTest {

    @Test
    public void listsTheModulesNumbersAndDialsTheOneTapped() throws Exception {
        CallActivity screen = Host.start(ModuleIntent.of("43"));
        ListView list = (ListView) screen.findViewById(R.id.call_list);
        // The result of waitFor is not asserted. A timeout shows up in the assertions below as a
        // missing row.
        Host.waitFor(() -> list.getChildCount() == 2);

        assertEquals("Prayer Line", ((TextView) list.getChildAt(1).findViewById(R.id.call_list_item_title)).getText().toString());
        assertEquals("555-7654", ((TextView) list.getChildAt(1).findViewById(R.id.call_list_item_value)).getText().toString());
        assertEquals("(555) 123-4567", ((TextView) list.getChildAt(0).findViewById(R.id.call_list_item_value)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234567", dial.getDataString());
    }
}
