package com.roomorama.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * Stand-in for Caldroid's CaldroidFragment (not app code; Caldroid's served aar needs a support
 * library no registry here serves): a month view as a support Fragment, built in code: the month
 * and year with buttons to the previous and next month, the weekday names, and a row of cells per
 * week. The cells come from the adapter that the subclass's getNewDatesGridAdapter makes (pass it
 * getCaldroidData() and extraData). Arguments "month" (1 to 12) and "year" pick the first
 * month shown, this month by default. A tapped cell goes to the listener's onSelectDate; each
 * month shown, the first one too, to its onChangeMonth. Selected dates show after refreshView().
 */
public abstract class CaldroidFragment extends Fragment {

    public static int selectedBackgroundDrawable = -1;
    public static int selectedTextColor = Color.BLACK;
    public static int disabledBackgroundDrawable = -1;
    public static int disabledTextColor = Color.GRAY;

    private final ArrayList<DateTime> selectedDates = new ArrayList<>();
    /** The app's own data for its adapters; what is put here shows after refreshView(). */
    protected final HashMap<String, Object> extraData = new HashMap<>();
    private int month;
    private int year;
    private CaldroidListener caldroidListener;
    private CaldroidGridAdapter adapter;
    private TextView monthTitle;
    private LinearLayout weeks;

    /** The adapter of the cells of this month (1 to 12) of this year. */
    public abstract CaldroidGridAdapter getNewDatesGridAdapter(int month, int year);

    /** The fragment's settings, for the adapter: the selected dates. */
    public HashMap<String, Object> getCaldroidData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put(CaldroidGridAdapter.SELECTED_DATES, selectedDates);
        return data;
    }

    public HashMap<String, Object> getExtraData() {
        return extraData;
    }

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DateTime today = DateTime.today(TimeZone.getDefault());
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        month = args.getInt("month", today.getMonth());
        year = args.getInt("year", today.getYear());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(getActivity());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(arrow("<", -1));
        monthTitle = new TextView(getActivity());
        monthTitle.setGravity(Gravity.CENTER);
        header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(">", 1));
        view.addView(header);

        LinearLayout weekdays = new LinearLayout(getActivity());
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int day = 1; day <= 7; day++) {
            TextView name = new TextView(getActivity());
            name.setText(names[day].toUpperCase());
            name.setGravity(Gravity.CENTER);
            weekdays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        view.addView(weekdays);

        weeks = new LinearLayout(getActivity());
        weeks.setOrientation(LinearLayout.VERTICAL);
        view.addView(weeks);
        showMonth(month, year);
        return view;
    }

    private Button arrow(String text, final int months) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonths(months);
            }
        });
        return button;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        weeks = null;
    }

    public void prevMonth() {
        moveMonths(-1);
    }

    public void nextMonth() {
        moveMonths(1);
    }

    private void moveMonths(int months) {
        int index = year * 12 + month - 1 + months;
        showMonth(index % 12 + 1, index / 12);
    }

    /** Shows the month of this date, if another month is shown. */
    public void moveToDateTime(DateTime dateTime) {
        if (dateTime.getMonth() != month || dateTime.getYear() != year) {
            showMonth(dateTime.getMonth(), dateTime.getYear());
        }
    }

    /** Selects the days from one date to another, both included. */
    public void setSelectedDates(Date fromDate, Date toDate) {
        selectedDates.clear();
        DateTime last = day(toDate);
        for (DateTime date = day(fromDate); date.lteq(last); date = date.plusDays(1)) {
            selectedDates.add(date);
        }
    }

    public void clearSelectedDates() {
        selectedDates.clear();
    }

    /** Makes the cells again from the adapter, with the present selection and extra data. */
    public void refreshView() {
        if (weeks != null) {
            fillCells();
        }
    }

    private static DateTime day(Date date) {
        return DateTime.forInstant(date.getTime(), TimeZone.getDefault()).truncate(DateTime.Unit.DAY);
    }

    private void showMonth(int month, int year) {
        this.month = month;
        this.year = year;
        if (weeks == null) {
            return;
        }
        adapter = getNewDatesGridAdapter(month, year);
        monthTitle.setText(new DateFormatSymbols().getMonths()[month - 1] + " " + year);
        weeks.removeAllViews();
        fillCells();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    private void fillCells() {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (weeks.getChildCount() <= i / 7) {
                weeks.addView(new LinearLayout(getActivity()));
            }
            LinearLayout week = (LinearLayout) weeks.getChildAt(i / 7);
            View old = week.getChildAt(i % 7);
            View cell = adapter.getView(i, old, week);
            if (cell != old) {
                if (old != null) {
                    week.removeView(old);
                }
                week.addView(cell, i % 7, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            final DateTime date = (DateTime) adapter.getItem(i);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (caldroidListener != null) {
                        caldroidListener.onSelectDate(new Date(date.getMilliseconds(TimeZone.getDefault())), v);
                    }
                }
            });
        }
    }
}
