/*
 * Lists one month of CCB calendar events at a time and, when an event is tapped, shows its profile
 * in a dialog. Both the month list and the profile are fetched through CCBLoader. Each uses a
 * loader id equal to its request type's ordinal, and onLoadFinished tells the two answers apart by
 * that id. The month field is the only navigation state: the previous and next buttons move it and
 * reload, and the events list it yields is what tap positions index into.
 */
package com.renbera.modules.ccb.calendar;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.ccb.CCBDialogHandler;
import com.renbera.modules.ccb.ModuleActivity;
import com.renbera.modules.ccb.model.events.Event;
import com.renbera.modules.ccb.model.messages.EventsRestMessage;
import com.renbera.modules.ccb.model.messages.RestMessage;
import com.renbera.modules.ccb.service.CCBLoader;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The CCB calendar: the events of one month, a month back or ahead at a time; a tapped event shows
 * its profile.
 */
public class CCBCalendarActivity extends ModuleActivity implements LoaderManager.LoaderCallbacks<RestMessage>, View.OnClickListener, AdapterView.OnItemClickListener {

    public final static String TAG = CCBCalendarActivity.class.getName();

    /**
     * Always the first day of a month in the device's time zone; loadMonth sends its month and
     * year.
     */
    private DateTime month = DateTime.today(TimeZone.getDefault()).getStartOfMonth();
    private List<Event> events = new ArrayList<Event>();

    private CCBDialogHandler dialogHandler = new CCBDialogHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ccb_calendar_activity);
        setModId(getIntent().getStringExtra(EXTRA_MODULE_ID));

        findViewById(R.id.ccb_calendar_previous).setOnClickListener(this);
        findViewById(R.id.ccb_calendar_next).setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.ccb_calendar_list);
        list.setOnItemClickListener(this);
        list.setEmptyView(findViewById(R.id.ccb_calendar_empty));

        loadMonth();
    }

    /////////////////////////
    // Loader Callbacks
    ////

    @Override
    public Loader<RestMessage> onCreateLoader(int id, Bundle args) {
        return new CCBLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<RestMessage> loader, RestMessage message) {
        closeProgressDialog();

        EventsRestMessage msg = (EventsRestMessage) message;
        // A missing message or response, or any errors element, counts as failure for both request
        // types.
        if (msg == null || msg.response == null || msg.response.errors != null) {
            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_FAILURE);
        } else if (loader.getId() == CCBLoader.RequestType.CALENDAR_LIST.ordinal()) {
            // Replaces events so that later tap positions match the rows built here. Each row is
            // the date, then the start time if there is one, then the event name, joined by two
            // spaces.
            events = msg.response.items == null ? new ArrayList<Event>() : msg.response.items;
            List<String> lines = new ArrayList<String>();
            for (Event event : events) {
                lines.add(event.date + "  " + (event.start_time == null ? "" : event.start_time + "  ") + event.event_name.value);
            }
            ((ListView) findViewById(R.id.ccb_calendar_list)).setAdapter(
                    new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
        } else if (msg.response.events != null && !msg.response.events.isEmpty()) {
            // A profile request shows only the first event; an answer without events shows
            // nothing.
            showProfile(msg.response.events.get(0));
        }
    }

    @Override
    public void onLoaderReset(Loader<RestMessage> loader) {

    }

    //////////////////////////
    // User Interface Callbacks
    ////

    @Override
    public void onClick(View view) {
        // Any click other than next moves back. The month stays on day one, so the FirstDay
        // overflow rule never comes into play; going back from January lands on December of the
        // year before.
        month = view.getId() == R.id.ccb_calendar_next ? month.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay)
                : month.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);
        loadMonth();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = getAuthenticatedBundle(getIntent());
        bundle.putInt(CCBLoader.BUNDLE_REQUEST_TYPE, CCBLoader.RequestType.EVENT_PROFILE.ordinal());
        // The event's ccb_id attribute must be a whole number, or Integer.valueOf throws.
        bundle.putInt("EventId", Integer.valueOf(events.get(position).event_name.ccb_id));
        openProgressDialog();
        // restartLoader drops any earlier profile request still running, so only the last tap's
        // answer arrives.
        getSupportLoaderManager().restartLoader(CCBLoader.RequestType.EVENT_PROFILE.ordinal(), bundle, this);
    }

    //////////////
    // Private Methods
    ////

    private void loadMonth() {
        ((TextView) findViewById(R.id.ccb_calendar_month)).setText(month.format("MMMM YYYY", Locale.getDefault()));

        // date4j's getMonth counts January as 1, and getYear gives the full year.
        Bundle bundle = getAuthenticatedBundle(getIntent());
        bundle.putInt(CCBLoader.BUNDLE_REQUEST_TYPE, CCBLoader.RequestType.CALENDAR_LIST.ordinal());
        bundle.putInt("MonthExtra", month.getMonth());
        bundle.putInt("YearExtra", month.getYear());
        openProgressDialog();
        // Reusing the CALENDAR_LIST id means a quick second month change replaces the pending
        // request for the first.
        getSupportLoaderManager().restartLoader(CCBLoader.RequestType.CALENDAR_LIST.ordinal(), bundle, this);
    }

    private void showProfile(Event event) {
        StringBuilder text = new StringBuilder();
        // The dialog text is the description and a blank line if present, then the start, then " -
        // " and the end, and then the location on its own line when each is present.
        if (event.description != null) {
            text.append(event.description).append("\n\n");
        }
        text.append(event.start_datetime);
        if (event.end_datetime != null) {
            text.append(" - ").append(event.end_datetime);
        }
        if (event.location != null) {
            text.append('\n').append(event.location);
        }

        new AlertDialog.Builder(this)
                .setTitle(event.name)
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
