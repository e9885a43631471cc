package com.renbera.modules.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.renbera.general.ModuleIntent;
import com.renbera.general.R;

import host.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.CheckinService;

@RunWith(host.AppTestRunner.class)
public class CheckinActivityTest {

    private static EditText field(CheckinActivity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    /** The form, once the end user's prefill and the campuses have come. */
    private static CheckinActivity open() throws Exception {
        CheckinActivity screen = Host.start(ModuleIntent.of("49"));
        Spinner campuses = (Spinner) screen.findViewById(R.id.checkin_campus_input);
        assertTrue(Host.waitFor(() -> campuses.getCount() == 2 && field(screen, R.id.checkin_first_name).length() > 0));
        return screen;
    }

    @Test
    public void aCheckinWithTheCampusPickedReachesTheService() throws Exception {
        CheckinActivity screen = open();
        assertEquals("Jane", field(screen, R.id.checkin_first_name).getText().toString());
        assertEquals("(555) 123-4567", field(screen, R.id.checkin_phone_number).getText().toString());
        ((Spinner) screen.findViewById(R.id.checkin_campus_input)).setSelection(1);
        field(screen, R.id.checkin_adult_count).setText("2");
        int before = CheckinService.checkins().size();

        screen.findViewById(R.id.checkin_send_button).performClick();
        assertTrue(Host.waitFor(() -> CheckinService.checkins().size() == before + 1
                && screen.findViewById(R.id.checkin_form_area).getVisibility() == View.GONE));
        Map<String, String> posted = CheckinService.checkins().get(before);
        assertEquals("Miller", posted.get("last_name"));
        assertEquals("12", posted.get("campus_id"));
        assertEquals("2", posted.get("count_adult"));
        assertEquals("1001", posted.get("app_id"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checkin_confirm_view).getVisibility());
    }

    @Test
    public void anEmptyNameOrABadEmailStopsTheCheckin() throws Exception {
        CheckinActivity screen = open();
        int before = CheckinService.checkins().size();
        EditText first = field(screen, R.id.checkin_first_name);
        first.setText("");
        screen.findViewById(R.id.checkin_send_button).performClick();
        assertEquals("Required", first.getHint().toString());
        assertEquals(Color.RED, first.getCurrentHintTextColor());

        first.setText("Jane");
        field(screen, R.id.checkin_email_input).setText("jane.example.org");
        screen.findViewById(R.id.checkin_send_button).performClick();
        assertEquals("Please enter a valid email address.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Host.settle(300);
        assertEquals(before, CheckinService.checkins().size());
    }
}
