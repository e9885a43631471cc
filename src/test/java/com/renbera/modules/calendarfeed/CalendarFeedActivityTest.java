/*
 * Opens the calendar feed module and checks the events in list and month views, the details screen
 * with its add-to-calendar and share intents, an unreachable feed, and an all-day event's
 * description. open() keeps the module's own feed when given null, otherwise it overrides it with
 * the CONFIG_RAW_URL extra. cell() walks the month fragment's views depth first to find a day's
 * cell, so the fragment must already show the wanted month.
 */
package com.renbera.modules.calendarfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.general.WebViewPage;
import com.roomorama.caldroid.CaldroidFragment;

import hirondelle.date4j.DateTime;

import com.renbera.general.ModuleIntent;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(host.AppTestRunner.class)
public class CalendarFeedActivityTest {

    /** Opens module 64 through pairModuleIntent, its feed replaced when one is given. */
    private static CalendarFeedActivity open(String feed) throws Exception {
        Intent intent = ModuleIntent.of("64");
        // Without the extra, the feed configured for module 64 is used.
        if (feed != null) {
            intent.putExtra(CalendarFeedActivity.CONFIG_RAW_URL, feed);
        }
        return Host.start(intent);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The cell of the month showing this day number. */
    private static View cell(View view, String day) {
        // A day cell is found by its tv1 text, and the cell is that text view's parent. The search
        // returns the first match, so the test only looks up days that appear once in the shown
        // grid.
        if (view.getId() == R.id.tv1 && day.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        // The instanceof check sits in the loop condition, so leaf views end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheEventsAsListAndMonthAndOpensTheOneTapped() throws Exception {
        CalendarFeedActivity calendar = open(null);
        assertEquals("Calendar", text(calendar.getWindow().getDecorView(), R.id.feature_title));
        ListView list = (ListView) calendar.findViewById(R.id.calendarfeed_list_view);
        assertTrue(Host.waitFor(() -> list.getChildCount() > 0));
        // the event with no start is skipped
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Community dinner", text(list.getChildAt(0), R.id.calendar_item_title));
        assertTrue(text(list.getChildAt(0), R.id.calendar_item_timing).startsWith("3/14, 6:00"));
        assertEquals("Main hall", text(list.getChildAt(0), R.id.calendar_item_location));
        // getView(1, null, list) builds the second row fresh, whether or not it is on screen.
        assertEquals("3/22, All Day", text(list.getAdapter().getView(1, null, list), R.id.calendar_item_timing));

        CaldroidFragment month = (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendarfeed_month_view);
        // Moves the month view to March 2025, where both events fall.
        month.moveToDateTime(DateTime.forDateOnly(2025, 3, 1));
        View grid = month.getView();
        assertEquals(View.VISIBLE, cell(grid, "14").findViewById(R.id.calendar_cell_dot).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, "22").findViewById(R.id.calendar_cell_dot).getVisibility());
        // Day 15 has no event, so its dot stays invisible.
        assertEquals(View.INVISIBLE, cell(grid, "15").findViewById(R.id.calendar_cell_dot).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        CalendarDetailsActivity details = (CalendarDetailsActivity) Host.next(calendar);
        View screen = details.getWindow().getDecorView();
        assertEquals("Community dinner", text(screen, R.id.calendarfeed_detail_title));
        assertEquals("Friday, March 14, 2025", text(screen, R.id.calendarfeed_detail_date));
        assertEquals("events@app-backend.example", text(screen, R.id.calendarfeed_detail_email));
        assertEquals("https://app-backend.example/events/dinner", text(screen, R.id.calendarfeed_detail_website));

        details.findViewById(R.id.calendarfeed_detail_add_to_calendar).performClick();
        Intent add = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        assertEquals("Community dinner", add.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Main hall", add.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // End minus begin must be 2 × 3600 × 1000 = 7200000 ms, which is two hours.
        assertEquals(2 * 3600 * 1000L, add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        details.findViewById(R.id.calendarfeed_detail_share_event).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Community dinner: March 14, 2025 - 6:00"));
    }

    @Test
    public void anUnreachableFeedShowsNoEvents() throws Exception {
        CalendarFeedActivity calendar = open("https://app-backend.example/feeds/missing.json");
        ListView list = (ListView) calendar.findViewById(R.id.calendarfeed_list_view);
        // An unreachable feed only leaves the loading dialog closed; after that the adapter must
        // be empty.
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anAllDayEventShowsItsWholeDescription() throws Exception {
        CalendarFeedActivity calendar = open(null);
        ListView list = (ListView) calendar.findViewById(R.id.calendarfeed_list_view);
        assertTrue(Host.waitFor(() -> list.getChildCount() > 0));
        // Clicks position 1 with a freshly built row, because that row need not be laid out.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        CalendarDetailsActivity details = (CalendarDetailsActivity) Host.next(calendar);
        assertEquals("Spring retreat", text(details.getWindow().getDecorView(), R.id.calendarfeed_detail_title));
        // The description has '#' and '%', so WebViewPage's decoding is needed for it to match.
        assertTrue(WebViewPage.of((WebView) details.findViewById(R.id.calendarfeed_detail_description))
                .contains("<p>Cabins are 100% booked: see the <a href='#waitlist'>waiting list</a>.</p>"));
    }
}
