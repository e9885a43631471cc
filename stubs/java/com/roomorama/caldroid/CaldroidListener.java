package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for Caldroid's CaldroidListener (not app code; Caldroid is not served with a support
 * library here): hears of a tapped date and of the month shown changing (also when the month view
 * first shows).
 */
public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);

    /** The month (1 to 12) and year now shown. */
    public void onChangeMonth(int month, int year) {
    }
}
