/*
 * Binds RSSItem objects to list rows that show a title, a formatted date and a summary, each row
 * with a share button. getView inflates a row once, keeps its child views in a ViewHolder stored
 * as the row's tag, and rebinds recycled rows from that tag. The share button's listener calls
 * shareRssItem with the row's position, which builds a plain-text send intent.
 */
package com.renbera.modules.rss;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renbera.general.R;

import java.util.ArrayList;

public class RSSArrayAdapter extends ArrayAdapter<RSSItem>{

	public static final String CONFIG_SHARING_STRING = "com.renbera.modules.calendarfeed.item.sharingstring";

	private Context context;

	public RSSArrayAdapter(Context context, int textViewResourceId,
			ArrayList<RSSItem> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;

	}

	/**
	 * Overwritten on every getView call.
	 */
	private RSSItem rssItem;

	static class ViewHolder{

		public TextView titleText;
		public TextView dateText;
		public TextView summaryText;
		public ImageButton shareButton;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.rss_list_item, null);

			ViewHolder viewHolder = new RSSArrayAdapter.ViewHolder();

			viewHolder.titleText = (TextView) rowView.findViewById(R.id.rss_list_item_title);
			viewHolder.dateText = (TextView) rowView.findViewById(R.id.rss_list_item_date);
			viewHolder.summaryText = (TextView) rowView.findViewById(R.id.rss_list_item_summary);
			viewHolder.shareButton = (ImageButton) rowView.findViewById(R.id.rss_list_item_share_button);

			rowView.setTag(viewHolder);

		}

		rssItem = getItem(position);

		// New and recycled rows both carry a ViewHolder tag here, set when the row was inflated.
		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.titleText.setText(rssItem.getTitle());

		// publishedString and summaryString are the preformatted texts that the activity's parser
		// stores; a null value leaves the view empty.
		holder.dateText.setText(rssItem.getPublishedString());

		holder.summaryText.setText(rssItem.getSummaryString());

		// Each bind sets a new listener in place of the old one, so a recycled row shares the item
		// now at its position.
		holder.shareButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				shareRssItem(position);
			}
			
		});
		
		return rowView;

	}
	
	/**
	 * Sends the item's text as "title - link", and the chooser lets the user pick the app that
	 * sends it.
	 */
	private void shareRssItem(int position){
		
		RSSItem selectedRSSItem = getItem(position);
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, selectedRSSItem.getTitle() + " - " + selectedRSSItem.getLink());
		
		// Started from the adapter's context, which is the activity that created the adapter.
		context.startActivity(Intent.createChooser(shareIntent, "Share with"));
		
	}

}
