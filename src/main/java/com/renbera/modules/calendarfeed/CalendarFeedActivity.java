/*
 * Loads a JSON calendar feed from the address in the launching intent and shows it twice: as
 * marked days on a Caldroid month and as a tappable list. Both views read the same items list. The
 * activity owns that list and refills it in place when the background CalendarRetriever finishes.
 * It then refreshes both views and dismisses the loading dialog. A tapped event is flattened into
 * string and millisecond extras for the details screen.
 */
package com.renbera.modules.calendarfeed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a calendar feed (JSON: result.items, ISO dates) as a month with a dot on each day that has
 * events, above the list of its events; tapping an event opens CalendarDetailsActivity.
 */
public class CalendarFeedActivity extends A3BannerNotificationActivity {

    /**
     * These keys are read from the launching intent for the feed address and the screen title;
     * ITEMS_KEY names the items list in the Caldroid fragment's extra data.
     */
    public static final String CONFIG_RAW_URL = "com.renbera.modules.calendarfeed.url";
    public static final String CONFIG_TITLE = "com.renbera.modules.calendarfeed.title";
    public static final String ITEMS_KEY = "com.renbera.modules.calendarfeed.itemskey";
    /**
     * Charset used to decode the feed's bytes into text before JSON parsing.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Shared by reference with the list adapter and the month fragment, so it is only cleared and
     * refilled, never replaced.
     */
    private ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
    private ProgressDialog dialog;
    private ListView listView;
    private CalendarCaldroidFragment caldroidFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_feed_listview);

        setTitle(getIntent().getStringExtra(CONFIG_TITLE));

        listView = (ListView) findViewById(R.id.calendarfeed_list_view);
        listView.setAdapter(new CalendarArrayAdapter(this, R.layout.calendar_feed_item, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetails((CalendarItem) parent.getItemAtPosition(position));
            }
        });

        // The fragment must exist before pullFeed runs, because showFeed calls refreshView on it.
        setupMonth();

        // Shown before pullFeed because a malformed address makes pullFeed call showFeed at once,
        // and showFeed dismisses this dialog; it is not cancelable, so the screen waits for the
        // feed.
        dialog = ProgressDialog.show(this, "", "Loading...", true, false);
        pullFeed();
    }

    private void setupMonth() {
        // With no month arguments Caldroid shows the present month
        caldroidFragment = new CalendarCaldroidFragment();
        // Hands the grid adapter the same list object the list view uses, so filling it later
        // reaches the month as well.
        caldroidFragment.getExtraData().put(ITEMS_KEY, items);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendarfeed_month_view, caldroidFragment);
        t.commit();
    }

    private void pullFeed() {
        try {
            new CalendarRetriever(new URL(getIntent().getStringExtra(CONFIG_RAW_URL))).execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // An unusable address still goes through showFeed, so the dialog closes and both views
            // show empty.
            showFeed(new ArrayList<CalendarItem>());
        }
    }

    private void showFeed(ArrayList<CalendarItem> newItems) {
        // Refills in place so the adapter and the fragment, which hold this same list, see the new
        // events; both are then redrawn.
        items.clear();
        items.addAll(newItems);
        ((CalendarArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
        caldroidFragment.refreshView();

        dialog.dismiss();
    }

    private void showDetails(CalendarItem item) {
        Intent intent = new Intent(this, CalendarDetailsActivity.class);

        intent.putExtra(CalendarDetailsActivity.CONFIG_TITLE, item.getTitle());
        // This pattern gives the weekday, full month name, day and year in the device's default
        // locale.
        intent.putExtra(CalendarDetailsActivity.CONFIG_DATE, new SimpleDateFormat("EEEE, MMMM d, yyyy").format(item.getStart().toDate()));
        intent.putExtra(CalendarDetailsActivity.CONFIG_TIMING, item.isAllDay() ? "All Day" : item.getStartEndString());
        intent.putExtra(CalendarDetailsActivity.CONFIG_SHARING_STRING, item.getSharingString());
        intent.putExtra(CalendarDetailsActivity.CONFIG_DATEMILLIS_START, item.getStart().getMillis());
        // The end, registration and website extras are only added when present, so the details
        // screen finds those keys absent rather than holding placeholder values.
        if (item.getEnd() != null) {
            intent.putExtra(CalendarDetailsActivity.CONFIG_DATEMILLIS_END, item.getEnd().getMillis());
        }
        intent.putExtra(CalendarDetailsActivity.CONFIG_LOCATION, item.getLocation());
        if (item.getRegistrationLink() != null) {
            intent.putExtra(CalendarDetailsActivity.CONFIG_REGISTER, item.getRegistrationLink().toString());
        }
        if (item.getWebsiteLink() != null) {
            intent.putExtra(CalendarDetailsActivity.CONFIG_WEBSITE, item.getWebsiteLink().toString());
        }
        intent.putExtra(CalendarDetailsActivity.CONFIG_EMAIL, item.getEmail());
        intent.putExtra(CalendarDetailsActivity.CONFIG_DESCRIPTION, item.getDescription());

        startActivity(intent);
    }

    /**
     * The month of this screen: its day cells come from CalendarCaldroidGridAdapter, which marks
     * the days of the events held in the extra data.
     */
    public static class CalendarCaldroidFragment extends CaldroidFragment {
        @Override
        public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
            // Called for each month Caldroid draws; extraData is the map setupMonth put the items
            // list in, so every month's grid sees the same events.
            return new CalendarCaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        }
    }

    /**
     * Reads the feed off the UI thread. An item without a title or a readable start is skipped;
     * an unreachable or unreadable feed gives an empty list.
     */
    private class CalendarRetriever extends AsyncTask<String, Void, ArrayList<CalendarItem>> {
        URL url;

        public CalendarRetriever(URL url) {
            this.url = url;
        }

        @Override
        protected ArrayList<CalendarItem> doInBackground(String... params) {
            ArrayList<CalendarItem> result = new ArrayList<CalendarItem>();

            // The stream is closed when the block ends, even on failure; the whole body is read
            // line by line before any parsing.
            try (InputStream in = url.openStream()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, DEFAULT_ENCODING));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                // A missing result or items key, or malformed JSON, throws JSONException and
                // leaves result empty; an array entry that is not an object ends the loop but
                // keeps the items parsed before it.
                JSONArray rawItems = new JSONObject(sb.toString()).getJSONObject("result").getJSONArray("items");
                for (int x = 0; x < rawItems.length(); x++) {
                    CalendarItem item = parseItem(rawItems.getJSONObject(x));
                    if (item != null) {
                        result.add(item);
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Title and start are required, since getString throws when a key is absent, and a start
         * or end that DateTime.parse rejects throws IllegalArgumentException. Any of these, or a
         * bad website or registration URL, drops the whole item by returning null.
         */
        private CalendarItem parseItem(JSONObject raw) {
            CalendarItem item = new CalendarItem();
            try {
                item.setTitle(raw.getString("title"));
                item.setStart(DateTime.parse(raw.getString("start")));
                if (raw.has("end")) {
                    item.setEnd(DateTime.parse(raw.getString("end")));
                }
                // Optional fields fall back to false or null when their key is absent.
                item.setAllDay(raw.optBoolean("all_day"));
                item.setDescription(raw.optString("description", null));
                item.setLocation(raw.optString("location", null));
                item.setEmail(raw.optString("email", null));
                if (raw.has("website")) {
                    item.setWebsiteLink(new URL(raw.getString("website")));
                }
                if (raw.has("registration")) {
                    item.setRegistrationLink(new URL(raw.getString("registration")));
                }
            } catch (JSONException | IllegalArgumentException | MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
            return item;
        }

        /**
         * Runs on the UI thread, so showFeed may touch the views.
         */
        @Override
        protected void onPostExecute(ArrayList<CalendarItem> result) {
            super.onPostExecute(result);
            showFeed(result);
        }
    }
}
