/*
 * Draws each day cell of a Caldroid month grid. Text colour and background mark days outside the
 * shown month, disabled or out-of-range days, selected days and today, and up to three dots show
 * how many things fall on that day. getView converts the grid's date to a Joda DateTime in the
 * default time zone and runs its styling steps in order, so later steps override earlier ones.
 * Event counts come from the ThingsModule and are cached in a static map keyed by the day's
 * milliseconds. That map is shared by all instances and is replaced by each new adapter.
 */
package com.renbera.modules.things;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.HashMap;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class CaldroidCustomAdapter extends CaldroidGridAdapter{
	private ThingsModule thingsModule;
	/**
	 * Static, so a count cached by one adapter is seen by every instance until a constructor
	 * replaces the map.
	 */
	public static HashMap<Long,Integer> eventCountByDay;


	public CaldroidCustomAdapter(Context context, int month, int year,
			HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData,ThingsModule thingsModule) {
		super(context, month, year, caldroidData, extraData);
		this.thingsModule=thingsModule;
		// Each new adapter starts with an empty cache, so counts are fetched again from the
		// ThingsModule.
		eventCountByDay= new HashMap<Long, Integer>();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cellView = convertView;

		boolean isInCurrentMonth = false;
		// For reuse
		if (convertView == null) {
			// A reused cell still carries the styling of its previous day, which is why text
			// colour, dot images and dot visibility are set again on every call.
			cellView = inflater.inflate(R.layout.custom_cell, null);

		}

		View internalview = cellView.findViewById(R.id.custom_cell);
		int topPadding = cellView.getPaddingTop();
		int leftPadding = cellView.getPaddingLeft();
		int bottomPadding = cellView.getPaddingBottom();
		int rightPadding = cellView.getPaddingRight();

		TextView tv1 = (TextView) cellView.findViewById(R.id.tv1);
		tv1.setTextColor(context.getResources().getColor(
				R.color.caldroid_text_in_month));

		// Converts the date4j value through its milliseconds in the default time zone, so the
		// month, day and range checks below all use Joda on the same instant.
		DateTime dateTime = new DateTime(this.datetimeList.get(position)
				.getMilliseconds(TimeZone.getDefault()));
		Resources resources = context.getResources();


		// Set color of the dates in previous / next month
		if (dateTime.getMonthOfYear() != month)  {
			tv1.setTextColor(resources
					.getColor(R.color.caldroid_darker_gray));
			internalview.setBackgroundColor(context.getResources().getColor(R.color.caldroid_gray_bg_no_in_month));
		}else{
			isInCurrentMonth=true;
		}

		boolean shouldResetDiabledView = false;
		boolean shouldResetSelectedView = false;

			// Customize for disabled dates and date outside min/max dates
			if ((minDateTime != null && dateTime.isBefore(minDateTime
					.getMilliseconds(TimeZone.getDefault())))
					|| (maxDateTime != null && dateTime.isAfter(maxDateTime
							.getMilliseconds(TimeZone.getDefault())))
							|| (disableDates != null && disableDates.indexOf(this.datetimeList.get(position)) != -1)) {

				// Disabled covers days before minDateTime, days after maxDateTime and days listed
				// in disableDates. Today keeps a red border on gray even when it is disabled.
				tv1.setTextColor(CaldroidFragment.disabledTextColor);
				if (CaldroidFragment.disabledBackgroundDrawable == -1) {
					internalview.setBackgroundResource(R.drawable.disable_cell);
				} else {
					internalview.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
				}
				if (this.datetimeList.get(position).equals(getToday())) {
					internalview.setBackgroundResource(R.drawable.red_border_gray_bg);
				}
			} else {
				shouldResetDiabledView = true;
			}

			// Customize for selected dates
			if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
				if (CaldroidFragment.selectedBackgroundDrawable != -1) {
					internalview.setBackgroundResource(CaldroidFragment.selectedBackgroundDrawable);
				} else {
					internalview.setBackgroundColor(resources
							.getColor(R.color.caldroid_sky_blue));
				}

				tv1.setTextColor(CaldroidFragment.selectedTextColor);
			} else {
				shouldResetSelectedView = true;
			}

			// A day whose milliseconds equal those of a selected date is then drawn white with the
			// selected text colour, overriding any background chosen above. The loop stops at the
			// first match.
			for (hirondelle.date4j.DateTime date : getSelectedDates() ){

				if (date.getMilliseconds(TimeZone.getDefault())==dateTime.getMillis()){

					internalview.setBackgroundColor(resources
							.getColor(com.caldroid.R.color.caldroid_white));
					tv1.setTextColor(CaldroidFragment.selectedTextColor);
					shouldResetSelectedView=false;
					break;
				}else{
					shouldResetSelectedView=true;

				}

			}

			// Only plain days in the current month are reset. Today gets a white background, and
			// every other day gets the normal cell drawable.
			if (shouldResetDiabledView && shouldResetSelectedView && isInCurrentMonth) {
				// Reset cell
				if (this.datetimeList.get(position).equals(getToday())) {
					internalview.setBackgroundColor(resources
							.getColor(com.caldroid.R.color.caldroid_white));
				}
				else {
					internalview.setBackgroundResource(R.drawable.cell_bg);
				}

			}

			// Set text
			tv1.setText("" + dateTime.getDayOfMonth());

			cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);


			/* event dots: highlighted for today and selected days, greyed for the others */
			ImageView point1=(ImageView) cellView.findViewById(R.id.point1);
			ImageView point2=(ImageView) cellView.findViewById(R.id.point2);
			ImageView point3=(ImageView) cellView.findViewById(R.id.point3);

			// Dots are drawn full for today and for any selected date, and dimmed otherwise.
			// Whether they show at all is decided separately by the event count.
			if (this.datetimeList.get(position).equals(getToday()) ) {
				point1.setImageResource(R.drawable.point);
				point2.setImageResource(R.drawable.point);
				point3.setImageResource(R.drawable.point);

			}else {
				point1.setImageResource(R.drawable.point_disable);
				point2.setImageResource(R.drawable.point_disable);
				point3.setImageResource(R.drawable.point_disable);

			}
			
			
			for (hirondelle.date4j.DateTime date : getSelectedDates() ){

				if (date.getMilliseconds(TimeZone.getDefault())==dateTime.getMillis()){

					point1.setImageResource(R.drawable.point);
					point2.setImageResource(R.drawable.point);
					point3.setImageResource(R.drawable.point);

				}
			}

			// Event counts are cached per day
			Integer numberofEvent=eventCountByDay.get(dateTime.getMillis());
			// The first request for a day asks the ThingsModule for that day's list and stores its
			// size. Later requests reuse the stored number, so things added afterwards are not
			// counted until the map is replaced.
			if(numberofEvent==null )
				{
					numberofEvent= thingsModule.getListThingInDay(dateTime.toDate()).size();
					eventCountByDay.put(dateTime.getMillis() ,numberofEvent);
				}


			// Show one dot per event, up to three
			switch (numberofEvent){
			case 0:
				 point1.setVisibility(View.GONE);
				 point2.setVisibility(View.GONE);
				 point3.setVisibility(View.GONE);
			break;
			case 1:
				 point1.setVisibility(View.VISIBLE);
				 point2.setVisibility(View.GONE);
				 point3.setVisibility(View.GONE);
			break;

			case 2:
				point1.setVisibility(View.VISIBLE);
				point2.setVisibility(View.VISIBLE);
				point3.setVisibility(View.GONE);
			break;

			default:
				point1.setVisibility(View.VISIBLE);
				point2.setVisibility(View.VISIBLE);
				point3.setVisibility(View.VISIBLE);
			break;
			}

			return cellView;
	}

}
