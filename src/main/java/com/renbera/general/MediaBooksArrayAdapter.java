package com.renbera.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbera.general.api.MediaBook;

import java.util.ArrayList;

//PROTOTYPE: Whenever you use a list, you need a list adapter. Create a new one by
// extending the generic array adapter.
public class MediaBooksArrayAdapter extends ArrayAdapter<MediaBook> {

	ArrayList<MediaBook> items;
	Context con;

	public MediaBooksArrayAdapter(Context context, int textViewResourceId,
			ArrayList<MediaBook> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		//PROTOTYPE: You are placing the data from the custom object into the custom layout for the adapter. 
		if (v == null) {
			// Inflates only when there is no recycled row; a reused row keeps its views and gets
			// its text and tag replaced.
			LayoutInflater vi = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.media_books_list_item, null);
		}

		if (items != null && !items.isEmpty()) {
			MediaBook mb = items.get(position);
			TextView author = (TextView) v
					.findViewById(R.id.media_books_item_author_space);
			TextView title = (TextView) v
					.findViewById(R.id.media_books_item_title_space);
			author.setText(AppSupport.parseHTMLToString(mb.getBookAuthor()));
			title.setText(AppSupport.parseHTMLToString(mb.getBookTitle()));
			// The click listener in MediaBooksActivity reads this URL back from the tag.
			v.setTag(mb.getBookUrl());
		}
		return v;
	}
}
