/*
 * Binds event rows for a list. Each row shows an optional decoded picture, a formatted start time,
 * the event name and an icon for the recurrence pattern. getView inflates or recycles a row,
 * caches its child views in a ViewHolder stored as the row's tag, and fills them through the
 * private helpers for time, image and recurrence. Filtering works from a copy of the full event
 * list taken on first use. It matches name prefixes on a worker thread, then rewrites the
 * adapter's own rows in publishResults. A shared preference flag turns the time text off for
 * restaurant builds.
 */
package com.renbera.general;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.api.Detail;
import com.renbera.general.api.Event;

import hu.evmetia.Base64Encoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public class EventArrayAdapter extends ArrayAdapter<Event> implements
		Filterable {

	/**
	 * The list handed to the constructor. ArrayAdapter is built on this same list, so clear and
	 * add in publishResults change its contents.
	 */
	private ArrayList<Event> items;
	/**
	 * Copy of every event, made on the first filter pass. Each search runs against this copy, and
	 * a search with no match restores the rows from it.
	 */
	private ArrayList<Event> mItems;
	/**
	 * Guards creating and reading the copy, since performFiltering runs on a worker thread.
	 */
	private final Object mLock = new Object();
	/**
	 * Created on the first getFilter call and reused after that.
	 */
	private ItemsFilter mFilter;
	/**
	 * Context used to reach the layout inflater in getView.
	 */
	private Context con;

	public EventArrayAdapter(Context context, int textViewResourceId,
			ArrayList<Event> i) {
		super(context, textViewResourceId, i);

		this.items = i;
		con = context;
	}

	/**
	 * Returns true at the first detail whose type is "recurring". A null detail holder, a null
	 * item list or an empty item list gives false.
	 */
	private boolean doesEventRecurr(Event evt) {

		boolean toReturn = false;
		if (evt.getEventDetails() != null
				&& evt.getEventDetails().getItem() != null
				&& !evt.getEventDetails().getItem().isEmpty()) {
			Iterator<Detail> iter = evt.getEventDetails().getItem().iterator();
			Detail d_tmp;

			while (iter.hasNext()) {
				d_tmp = iter.next();
				if (d_tmp.getDetailType().contentEquals("recurring")) {
					toReturn = true;
					break;
				}
			}
		}
		return toReturn;
	}

	/**
	 * Picks the icon from the first value of the first "recurring" detail that has values. A
	 * recurring detail with no values is skipped and the next one is tried. "onetime" or an
	 * unrecognised value gives 0, which getView treats as no icon. It reads the detail list
	 * without a null check, so it is called only after doesEventRecurr has returned true.
	 */
	private int decideReccuringImage(Event evt) {
		int buttonID = 0;

		for (Detail d : evt.getEventDetails().getItem()) {
			if (d.getDetailType().contentEquals("recurring")) {
				if (d.getDetailValues() != null
						&& !d.getDetailValues().getItem().isEmpty()) {
					String recurrancePattern = d.getDetailValues()
							.getItem().get(0);
					if (recurrancePattern.contentEquals("onetime")) {
						buttonID = 0;
					} else if (recurrancePattern.contentEquals("weekly")) {
						buttonID = R.drawable.event_recurring_weekly;
					} else if (recurrancePattern.contentEquals("monthly")) {
						buttonID = R.drawable.event_recurring_monthly;
					} else if (recurrancePattern.contentEquals("daily")) {
						buttonID = R.drawable.event_recurring_daily;
					} else if (recurrancePattern.contentEquals("yearly")) {
						buttonID = R.drawable.event_recurring_yearly;
					}
					break;
				}
			}
		}
		return buttonID;
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string as UTC and formats it as "Weekday, Month day, year
	 * h:mm AM/PM". Calendar.getInstance uses the device's default zone, so the fields printed are
	 * local time.
	 */
	private String decodeTime(String eventStart) {
		Calendar cal = null;

		try {

			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal = Calendar.getInstance();

			cal.setTime(dateFormatter.parse(eventStart));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Calendar.MONTH is zero-based, so January is index 0.
		String[] monthsNames = { "January", "February", "March", "April",
				"May", "June", "July", "August", "September", "October",
				"November", "December" };
		String month = monthsNames[cal.get(Calendar.MONTH)];
		// Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		String[] dayNames = { "", "Sunday", "Monday", "Tuesday", "Wednesday",
				"Thursday", "Friday", "Saturday" };
		String day = dayNames[cal.get(Calendar.DAY_OF_WEEK)];
		int date = cal.get(Calendar.DAY_OF_MONTH);
		int year = cal.get(Calendar.YEAR);
		String dateString = Integer.toString(date);
		if (date < 10) {
			dateString = "0" + dateString;
		}
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		Log.d("EEA", hour + "");
		// Converts to a twelve-hour clock: hour 15 becomes 3 PM, hour 12 becomes 12 PM, and hour 0
		// becomes 12 AM through the check below.
		String amOrPm = "AM";
		if (hour >= 12) {
			hour -= 12;
			amOrPm = "PM";
		}
		if (hour == 0) {
			hour = 12;
		}
		// Minutes are padded to two digits, so minute 5 prints as "05".
		int min = cal.get(Calendar.MINUTE);
		String minutes = Integer.toString(min);
		if (min < 10) {
			minutes = "0" + min;
		}
		return day + ", " + month + " " + date + ", " + year + " " + hour + ":"
				+ minutes + " " + amOrPm;
	}

	/**
	 * Decodes Base64 image data and scales it as if it were drawn for a 240 dpi (high-density)
	 * screen. On a 480 dpi display, a 100-pixel-wide image comes out 200 pixels wide. The context
	 * must be an Activity, because the window manager is reached through a cast.
	 */
	private Bitmap decodeImage(String encodedStuff) {
		byte[] data = Base64Encoder.decode(encodedStuff);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = false;
		o.inPurgeable = true;
		DisplayMetrics dm = new DisplayMetrics();

		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		o.inTargetDensity = dm.densityDpi;
		o.inDensity = DisplayMetrics.DENSITY_HIGH;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	/**
	 * Every row that reaches the binding code has a holder, because new rows get one as their tag
	 * when they are inflated. A null event leaves the row as it was.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.event_list_item, null);
			ViewHolder vh = new ViewHolder(v);
			v.setTag(vh);
		}
		Event evt = getItem(position);
		ViewHolder vh = (ViewHolder) v.getTag();

		if (evt != null) {

			// Rows without a picture hide the image view with GONE, so it takes no space.
			// Visibility is changed only when it differs from the wanted value.
			if (evt.getEventImage() != null) {
				if (vh.getEventImageView().getVisibility() != View.VISIBLE) {
					vh.getEventImageView().setVisibility(View.VISIBLE);
				}

				vh.getEventImageView().setImageBitmap(
						decodeImage(evt.getEventImage().getImgData()));

			} else {
				if (vh.getEventImageView().getVisibility() != View.GONE) {
					vh.getEventImageView().setVisibility(View.GONE);
				}
			}
			// The flag is read on every bind. When it is true, the time text is not set at all.
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getContext());

			// Restaurant apps show no start time
			if (!sp.getBoolean("isRestApp", false)) {
				vh.getEventTimeTextView()
						.setText(decodeTime(evt.getEventStart()));
			}

			vh.getEventNameTextView().setText(
					AppSupport.parseHTMLToString(evt.getEventName()));

			// Events that do not recur, and "onetime" or unknown patterns, hide the icon with
			// INVISIBLE, which keeps its space in the layout.
			if (doesEventRecurr(evt)) {
				int recur = decideReccuringImage(evt);
				if (recur == 0) {
					vh.getReoccurImageView().setVisibility(View.INVISIBLE);
				} else {
					vh.getReoccurImageView().setVisibility(View.VISIBLE);
					vh.getReoccurImageView().setImageResource(recur);
				}
			} else {
				vh.getReoccurImageView().setVisibility(View.INVISIBLE);
			}

		}
		return v;
	}

	/**
	 * Looks up each child view on first request and keeps it, so a recycled row calls findViewById
	 * only once per view.
	 */
	private class ViewHolder {
		View baseView;
		TextView name;
		TextView time;
		ImageView eventImg;
		ImageView reoccur;

		public ViewHolder(View v) {
			baseView = v;
		}

		public ImageView getEventImageView() {
			if (eventImg == null)
				eventImg = (ImageView) baseView
						.findViewById(R.id.event_list_item_img);
			return eventImg;
		}

		public TextView getEventNameTextView() {
			if (name == null) {
				name = (TextView) baseView.findViewById(R.id.NameSpace);
			}
			return name;
		}

		public TextView getEventTimeTextView() {
			if (time == null) {
				time = (TextView) baseView.findViewById(R.id.TimeSpace);
			}
			return time;
		}

		public ImageView getReoccurImageView() {
			if (reoccur == null) {
				reoccur = (ImageView) baseView
						.findViewById(R.id.reoccuringImageSpace);
			}
			return reoccur;
		}

	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ItemsFilter();
		}

		return mFilter;
	}

	private class ItemsFilter extends Filter {

		/**
		 * Runs on the Filter's worker thread. A null or empty prefix, or an adapter with no rows,
		 * returns the whole copy. Otherwise it collects events whose raw name starts with the
		 * prefix, ignoring case: "jazz" matches "Jazz Night" but not "Late Jazz".
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			Log.d("if", "Searching for: " + prefix);
			if (mItems == null) {
				synchronized (mLock) {
					mItems = new ArrayList<Event>(items);
				}
			}

			if (prefix == null || prefix.length() == 0
					|| isEmpty()) {
				synchronized (mLock) {
					results.values = mItems;
					results.count = mItems.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();

				// Matches against the snapshot of all events, which only this filter reads, so a
				// changed prefix searches the whole list and not the rows shown now.
				final ArrayList<Event> localItems = mItems;
				final int count = localItems.size();
				final ArrayList<Event> newItems = new ArrayList<Event>(count);

				Event item;
				String itemName;
				for (int i = 0; i < count; i++) {
					item = localItems.get(i);
					itemName = item.getEventName().toLowerCase();
					Log.d("if", "testing: " + itemName);
					if (itemName.startsWith(prefixString)) {

						newItems.add(item);
					}
				}

				results.values = newItems;
				results.count = newItems.size();
			}

			return results;
		}

		/**
		 * Runs on the UI thread and replaces the adapter's rows with the results. A count of zero
		 * puts the full copy back, so a search with no match shows every event. Each add notifies
		 * the list again, because ArrayAdapter notifies on change by default.
		 */
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {

			Log.d("eaa", "items: " + items.size() + " mitems: "
					+ mItems.size() + "results: " + results.count);
			if (results.count > 0) {
				notifyDataSetChanged();
				clear();
				for (Event e : (ArrayList<Event>) results.values) {
					add(e);
				}
			} else {
				Log.d("eaa", "original list");
				notifyDataSetChanged();
				clear();
				for (Event e : mItems) {

					add(e);
				}

			}

		}

	}

}
