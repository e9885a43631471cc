/*
 * Draws each day cell of a Caldroid month grid: the day number, a dot when a displayed
 * CalendarItem starts that day, gray text for days outside the shown month, and backgrounds for
 * selected dates and today. Events come from extraData under CalendarFeedActivity.ITEMS_KEY, so
 * the dots only change when that map entry changes. Backgrounds are set in order: a selected date
 * gets the selection background first, today then replaces it with a border, and any other cell
 * gets the plain cell background.
 */
package com.renbera.modules.calendarfeed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarCaldroidGridAdapter extends CaldroidGridAdapter {

    public CalendarCaldroidGridAdapter(Context context, int month, int year,
                                   HashMap<String, Object> caldroidData,
                                   HashMap<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If the key is absent, events is null and no cell shows a dot.
        ArrayList<CalendarItem> events = (ArrayList<CalendarItem>) extraData.get(CalendarFeedActivity.ITEMS_KEY);

        // For reuse
        View cellView = convertView;

        // Inflate custom layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            cellView = inflater.inflate(R.layout.calendar_feed_cell, null);
        }

        if (cellView == null) return null;

        // Padding is saved here because setting a background drawable can replace a view's padding
        // with the drawable's. It is restored at the end.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();

        // Get dateTime of this cell
        DateTime dateTime = this.datetimeList.get(position);
        Resources resources = context.getResources();

        // Default text color for the date
        TextView tv = (TextView) cellView.findViewById(R.id.tv1);
        tv.setTextColor(Color.BLACK);

        // Only day of year and year are compared, so the time of day of an item's start does not
        // matter. The loop keeps scanning after a match, and the result is the same either way.
        Boolean eventsForDate = false;
        if (events != null) {
            // Mark the cell if any displayed event starts on this date
            for (CalendarItem item : events) {
                if (item.isDisplayed() &&
                        item.getStart().getDayOfYear() == dateTime.getDayOfYear() &&
                                item.getStart().getYear() == dateTime.getYear()) {
                    eventsForDate = true;
                }
            }
        }

        // The dot view is optional; without it the cell just shows no marker.
        ImageView dot = (ImageView)(cellView != null ? cellView.findViewById(R.id.calendar_cell_dot) : null);
        if (dot != null) {
            dot.setVisibility(eventsForDate ? View.VISIBLE : View.INVISIBLE);
        }

        // Set text
        tv.setText(dateTime.getDay().toString());

        // Dates in previous / next month
        if (dateTime.getMonth() != month) {
            // month is the grid's displayed month, so leading and trailing days from neighbouring
            // months are grayed.
            tv.setTextColor(resources
                    .getColor(R.color.caldroid_darker_gray));
        }

        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1
                && cellView != null) {
            // A value of -1 means no selected drawable is configured, so a plain color is used
            // instead.
            if (CaldroidFragment.selectedBackgroundDrawable != -1) {
                cellView.setBackgroundResource(CaldroidFragment.selectedBackgroundDrawable);
            } else {
                cellView.setBackgroundColor(resources
                        .getColor(R.color.caldroid_sky_blue));
            }
            // The selected text color overrides both the black default and the gray for days
            // outside the month.
            tv.setTextColor(CaldroidFragment.selectedTextColor);
        }

        // Customize for today; any other date keeps the selected background set above
        if (dateTime.equals(getToday())) {
            if (cellView != null) {
                // Today's border replaces a selection background set above, but a selected today
                // keeps the selected text color.
                cellView.setBackgroundResource(R.drawable.red_border);
            }
        } else if (selectedDates == null || selectedDates.indexOf(dateTime) == -1) {
            if (cellView != null) {
                cellView.setBackgroundResource(R.drawable.cell_bg);
            }
        }

        if (cellView != null) {
            // Restores the padding saved before any background was applied.
            cellView.setPadding(leftPadding, topPadding, rightPadding,
                    bottomPadding);
        }

        return cellView;
    }
}
