/*
 * Turns PodcastItem objects into list rows that show the episode name, the day of the month and
 * the short month name over alternating grey backgrounds. getView inflates a row once, caches its
 * child views in a ViewHolder stored as the row's tag, and reuses a recycled row by reading that
 * tag back.
 */
package com.renbera.modules.podcast;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbera.general.R;

import java.util.ArrayList;

public class PodcastArrayAdapter extends ArrayAdapter<PodcastItem> {

	private Context context;

	public PodcastArrayAdapter(Context context, int textViewResourceId,
			ArrayList<PodcastItem> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;

	}

	/**
	 * Caches the looked-up child views so recycled rows skip findViewById.
	 */
	static class ViewHolder{

		private TextView title;
		private TextView day;
		private TextView month;
		private View background;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		
		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.podcast_list_item, parent, false);

			holder = new ViewHolder();

			holder.title = (TextView) rowView.findViewById(R.id.podcast_list_item_title);
			holder.day = (TextView) rowView.findViewById(R.id.podcast_list_item_date_day);
			holder.month = (TextView) rowView.findViewById(R.id.podcast_list_item_date_month);
			// The root of the row's view tree, so the stripe colour covers the whole row.
			holder.background = rowView.findViewById(R.id.podcast_list_item_title).getRootView();

			rowView.setTag(holder);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}

		PodcastItem item = getItem(position);

		// An item without a name or a date gets no row.
		if(item.getName() == null || item.getDate() == null){
			rowView = null;
		}else{
		
			holder.title.setText(item.getName());
			// "d" prints the day of the month without padding and "MMM" prints the short month
			// name, both from the item's DateTime.
			holder.day.setText(item.getDate().toString("d"));
			holder.month.setText(item.getDate().toString("MMM"));

			// Even positions get the lighter grey and odd positions the darker one; for example,
			// position 3 gives 3 % 2 = 1, so the row is #E6E6E6.
			holder.background.setBackgroundColor(position % 2 == 0 ? Color.parseColor("#F5F5F5") : Color.parseColor("#E6E6E6"));

		}

		return rowView;
	}
}
