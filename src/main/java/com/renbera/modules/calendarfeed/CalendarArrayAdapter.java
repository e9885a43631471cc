/*
 * Lists calendar items in a ListView while hiding any item whose isDisplayed() is false, without
 * removing it from the backing list. getCount and getItem both walk the whole list and count only
 * displayed items. A list position therefore maps to the n-th displayed item, and getView fills a
 * row with that item's title, timing and location.
 */
package com.renbera.modules.calendarfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbera.general.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CalendarArrayAdapter extends ArrayAdapter<CalendarItem> {
    private Context context;
    /**
     * The same list the superclass holds, so changes to an item's displayed flag show up on the
     * next count.
     */
    private final ArrayList<CalendarItem> items;

    public CalendarArrayAdapter(Context context, int textViewResourceId, ArrayList<CalendarItem> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (CalendarItem item : items) {
            if (item.isDisplayed()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public CalendarItem getItem(int position) {
        // x counts only displayed items. For example, with [A shown, B hidden, C shown], position
        // 1 skips B and returns C. A position at or past the displayed count returns null.
        int x = 0;
        for (CalendarItem item : items) {
            if (item.isDisplayed()) {
                if (x == position) {
                    return item;
                }
                x++;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused, and a new one is inflated only when none is given.
        // attachToRoot is false because the ListView adds the row itself.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendar_feed_item, parent, false);
        }

        CalendarItem i = null;

        if (v != null) {
            i = getItem(position);
            TextView title = (TextView)v.findViewById(R.id.calendar_item_title);
            TextView timing = (TextView)v.findViewById(R.id.calendar_item_timing);
            TextView location = (TextView)v.findViewById(R.id.calendar_item_location);

            title.setText(i.getTitle() != null ? i.getTitle() : null);
            // All-day items show only month/day of the start plus a label, for example "3/7, All
            // Day". Other items use the item's own start-end text.
            if (i.isAllDay()) {
                timing.setText(new SimpleDateFormat("M/d").format(i.getStart().toDate()) + ", All Day");
            } else {
                timing.setText(i.getStartEndStringWithDate() != null ? i.getStartEndStringWithDate() : null);
            }
            location.setText(i.getLocation() != null ? i.getLocation() : null);

        }
        return v;
    }
}
