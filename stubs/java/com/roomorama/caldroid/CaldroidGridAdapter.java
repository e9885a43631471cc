package com.roomorama.caldroid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * Stand-in for Caldroid's CaldroidGridAdapter (not app code): the cells of one month, whole weeks
 * from Sunday to Saturday around the month's days, as date4j dates without time. The app's
 * subclasses make each cell's view; the fragment's selected dates come in caldroidData, and the
 * app's own data in extraData.
 */
public abstract class CaldroidGridAdapter extends BaseAdapter {

    static final String SELECTED_DATES = "selectedDates";

    protected Context context;
    protected int month;
    protected int year;
    protected ArrayList<DateTime> datetimeList = new ArrayList<>();
    protected ArrayList<DateTime> selectedDates;
    /** The app sets no disabled dates and no min or max date, so these stay null. */
    protected ArrayList<DateTime> disableDates;
    protected DateTime minDateTime;
    protected DateTime maxDateTime;
    protected HashMap<String, Object> extraData;

    @SuppressWarnings("unchecked")
    public CaldroidGridAdapter(Context context, int month, int year,
                               HashMap<String, Object> caldroidData,
                               HashMap<String, Object> extraData) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.extraData = extraData;
        selectedDates = (ArrayList<DateTime>) caldroidData.get(SELECTED_DATES);

        DateTime first = DateTime.forDateOnly(year, month, 1);
        DateTime last = first.getEndOfMonth().truncate(DateTime.Unit.DAY);
        for (DateTime day = first.minusDays(first.getWeekDay() - 1); day.lteq(last) || day.getWeekDay() != 1;
                day = day.plusDays(1)) {
            datetimeList.add(day);
        }
    }

    public ArrayList<DateTime> getSelectedDates() {
        return selectedDates;
    }

    protected DateTime getToday() {
        return DateTime.today(TimeZone.getDefault());
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return datetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
