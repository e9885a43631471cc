/*
 * Covers the CCB modules reached through their module intents: module 20 for login, check-in,
 * account creation and password reset, module 21 for the group finder, and module 22 for the
 * calendar. The helpers type into fields, read list adapters as strings, and tap rows using views
 * built by the adapter. nextDialog takes the newest alert dialog that is not a progress dialog,
 * then resets ShadowAlertDialog so that the next wait only sees dialogs shown after that.
 */
package com.renbera.modules.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.ccb.calendar.CCBCalendarActivity;
import com.renbera.modules.ccb.events.CCBCheckInActivity;
import com.renbera.modules.ccb.login.CCBCreateAccountActivity;
import com.renbera.modules.ccb.login.CCBForgotPasswordActivity;
import com.renbera.modules.ccb.login.CCBLoginActivity;
import com.renbera.modules.ccb.smallgroups.CCBGroupQueryChooserActivity;

import com.renbera.general.ModuleIntent;

import host.Host;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(host.AppTestRunner.class)
public class CCBModulesTest {

    /** Opens the content file's module the way the app does, through pairModuleIntent. */
    private static <T extends Activity> T open(String moduleId) throws Exception {
        // T is inferred from the assignment at the call site. A module that opens a different
        // activity fails there with a ClassCastException.
        return Host.start(ModuleIntent.of(moduleId));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for the next dialog other than the progress dialog, and takes it. */
    private static ShadowAlertDialog nextDialog() {
        // ProgressDialog is itself an AlertDialog, so it is excluded here; otherwise the loading
        // dialog would be returned.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Without the reset, a second call could return the same dialog again instead of waiting
        // for a new one.
        ShadowAlertDialog.reset();
        return dialog;
    }

    private static String dialog() {
        return nextDialog().getMessage().toString();
    }

    /** Waits for the list to be filled and returns its lines. */
    private static List<String> lines(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        // Waits until the adapter exists and has items. A list that stays empty times out and
        // fails the test.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each line is the item's toString, which is what the tests match with startsWith and
            // endsWith.
            lines.add(list.getAdapter().getItem(i).toString());
        }
        return lines;
    }

    private static void tap(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The row view comes from the adapter, so positions that are not laid out can be tapped
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Clicks log in and returns without waiting. Callers wait through lines() or dialog().
     */
    private static CCBLoginActivity logIn(String password) throws Exception {
        CCBLoginActivity login = open("20");
        type(login, R.id.email, "anna.kovacs@members.test");
        type(login, R.id.password, password);
        login.findViewById(R.id.ccb_login_button).performClick();
        return login;
    }

    @Test
    public void memberLogsInAndChecksInToTodaysEvent() throws Exception {
        CCBLoginActivity login = logIn("grace2024");
        assertTrue(lines(login, R.id.ccb_login_events).get(0).startsWith("Morning Prayer"));

        tap(login, R.id.ccb_login_events, 0);
        // peek leaves the intent queued for Host.next. The saved copy is what receiveResult needs
        // later to match this request.
        Intent started = shadowOf(login).peekNextStartedActivity();
        CCBCheckInActivity checkIn = (CCBCheckInActivity) Host.next(login);
        assertEquals("Morning Prayer", ((TextView) checkIn.findViewById(R.id.eventname)).getText().toString());
        assertEquals("Anna Kovacs", ((TextView) checkIn.findViewById(R.id.name)).getText().toString());
        ((Spinner) checkIn.findViewById(R.id.adults)).setSelection(1);
        checkIn.findViewById(R.id.checkin_button).performClick();
        assertTrue(Host.waitFor(checkIn::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(checkIn).getResultCode());

        // Hands the check-in result back to the login screen, which then shows its checked-in
        // dialog.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(login.getString(R.string.ccb_dialog_checked_in), dialog());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        CCBLoginActivity login = logIn("wrong");
        assertEquals(login.getString(R.string.ccb_dialog_login_failed), dialog());
    }

    @Test
    public void checkInNeedsAnEmail() throws Exception {
        CCBLoginActivity login = logIn("grace2024");
        // Called only to wait for the events to load before tapping.
        lines(login, R.id.ccb_login_events);
        tap(login, R.id.ccb_login_events, 0);
        CCBCheckInActivity checkIn = (CCBCheckInActivity) Host.next(login);
        // With the email cleared, check-in shows the validation dialog and the activity stays
        // open.
        type(checkIn, R.id.email, "");
        checkIn.findViewById(R.id.checkin_button).performClick();
        assertEquals(checkIn.getString(R.string.ccb_validation_email), dialog());
        assertFalse(checkIn.isFinishing());
    }

    @Test
    public void checkInWithoutAnEventSendsTheTypedEvent() throws Exception {
        // The module 20 intent is pointed at CCBCheckInActivity, so check-in opens without a
        // chosen event and every field is typed in.
        CCBCheckInActivity checkIn = Host.start(ModuleIntent.of("20").setClassName(RuntimeEnvironment.getApplication(), CCBCheckInActivity.class.getName()));
        type(checkIn, R.id.eventname, "Youth Night");
        type(checkIn, R.id.name, "Cleo Park");
        type(checkIn, R.id.email, "cleo.park@members.test");
        checkIn.findViewById(R.id.checkin_button).performClick();
        assertTrue(Host.waitFor(checkIn::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(checkIn).getResultCode());
    }

    private static CCBCreateAccountActivity createAccount(String first, String last, String email) throws Exception {
        CCBLoginActivity login = open("20");
        login.findViewById(R.id.ccb_create_account_button).performClick();
        CCBCreateAccountActivity create = (CCBCreateAccountActivity) Host.next(login);
        type(create, R.id.first_name, first);
        type(create, R.id.last_name, last);
        type(create, R.id.email, email);
        type(create, R.id.contact_phone, "615-555-0100");
        // The button with id reset_password is the submit button on this form.
        create.findViewById(R.id.reset_password).performClick();
        return create;
    }

    @Test
    public void newAccountIsRequestedOnceAndThenExists() throws Exception {
        CCBCreateAccountActivity create = createAccount("Cleo", "Park", "cleo.park@members.test");
        // A new member's email gets the account-requested dialog.
        assertEquals(create.getString(R.string.ccb_dialog_account_requested), dialog());

        create = createAccount("Ben", "Okafor", "ben.okafor@members.test");
        // ben.okafor's email, which the password reset test treats as a member, gets the
        // account-exists dialog.
        assertEquals(create.getString(R.string.ccb_dialog_account_exists), dialog());
    }

    @Test
    public void accountFormNeedsNameAndEmail() throws Exception {
        CCBCreateAccountActivity create = createAccount("", "Park", "cleo.park@members.test");
        // Form validation reports through a toast rather than a dialog.
        assertEquals(create.getString(R.string.ccb_validation_name_first), ShadowToast.getTextOfLatestToast());

        // An email without a domain is refused.
        create = createAccount("Cleo", "Park", "cleo.park");
        assertEquals(create.getString(R.string.ccb_validation_email), ShadowToast.getTextOfLatestToast());
    }

    private static String resetPassword(String email) throws Exception {
        CCBLoginActivity login = open("20");
        login.findViewById(R.id.ccb_forgot_password_button).performClick();
        CCBForgotPasswordActivity forgot = (CCBForgotPasswordActivity) Host.next(login);
        type(forgot, R.id.email, email);
        forgot.findViewById(R.id.reset_password).performClick();
        return dialog();
    }

    @Test
    public void passwordResetIsSentOnlyForAMembersEmail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.ccb_dialog_password_reset_sent), resetPassword("ben.okafor@members.test"));
        assertEquals(app.getString(R.string.ccb_dialog_email_not_found), resetPassword("nobody@members.test"));
    }

    @Test
    public void groupFinderFindsTheChosenTypesGroups() throws Exception {
        CCBGroupQueryChooserActivity finder = open("21");
        Spinner type = (Spinner) finder.findViewById(R.id.ccb_group_type);
        assertTrue(Host.waitFor(() -> type.getAdapter() != null));
        Adapter types = type.getAdapter();
        for (int i = 0; i < types.getCount(); i++) {
            // Selects the type whose name matches. If nothing matches, the spinner keeps its
            // default selection.
            if (types.getItem(i).equals("Bible Study")) {
                type.setSelection(i);
            }
        }
        finder.findViewById(R.id.ccb_group_search).performClick();
        List<String> groups = lines(finder, R.id.ccb_group_results);
        // Only the Bible Study groups come back, in this order.
        assertEquals(List.of("North Side Bible Study", "West Hills Bible Study"), groups);

        tap(finder, R.id.ccb_group_results, 1);
        // Tapping a group shows a profile dialog with the group's name as the title and its
        // meeting day in the message.
        ShadowAlertDialog profile = nextDialog();
        assertEquals("West Hills Bible Study", profile.getTitle().toString());
        assertTrue(profile.getMessage().toString().contains("Thursday"));
    }

    @Test
    public void calendarListsTheMonthsEvents() throws Exception {
        CCBCalendarActivity calendar = open("22");
        List<String> events = lines(calendar, R.id.ccb_calendar_list);
        // Expected counts come from the current month. For example, March 2025 has 31 days and
        // five Sundays (2, 9, 16, 23, 30), so 31 Morning Prayer lines and 5 Sunday Worship lines.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // the daily prayer on every day of the month, the weekly service on its Sundays
        long sundays = first.datesUntil(first.plusMonths(1)).filter(d -> d.getDayOfWeek().getValue() == 7).count();
        assertEquals(first.lengthOfMonth(), events.stream().filter(e -> e.endsWith("Morning Prayer")).count());
        assertEquals(sundays, events.stream().filter(e -> e.endsWith("Sunday Worship")).count());
        // The first line begins with the month's first day in ISO form, such as 2025-03-01.
        assertTrue(events.get(0).startsWith(first.toString()));

        tap(calendar, R.id.ccb_calendar_list, 0);
        // Tapping an event opens a dialog titled with the event's name.
        assertEquals("Morning Prayer", nextDialog().getTitle().toString());
    }
}
