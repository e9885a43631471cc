/*
 * Fills one audio_list_item row per visible position. A row is inflated only when the list offers
 * none to recycle, and its two text views are looked up once and kept in a ViewHolder stored as
 * the row's tag. The title is shown as given and the date is formatted.
 */
package com.renbera.modules.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbera.general.R;

import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;

/**
 * Rows show the title and date of each AudioItem; a missing date leaves the date empty.
 */
public class AudioArrayAdapter extends ArrayAdapter<AudioItem> {

    /**
     * Kept to reach the layout inflater service in getView.
     */
    private Context context;

    public AudioArrayAdapter(Context context, int textViewResourceId, ArrayList<AudioItem> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        private TextView title;
        private TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with false takes its layout params without attaching the row, since
            // the list attaches it itself.
            rowView = inflater.inflate(R.layout.audio_list_item, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.audio_list_item_title);
            holder.date = (TextView) rowView.findViewById(R.id.audio_list_item_date);

            rowView.setTag(holder);
        } else {
            // A recycled row was built by the branch above, so its tag holds that row's
            // ViewHolder.
            holder = (ViewHolder) rowView.getTag();
        }

        AudioItem item = getItem(position);

        holder.title.setText(item.getTitle());
        // Month spelled out, day without a leading zero, four-digit year, in the default locale;
        // setting "" instead of skipping clears a date that a recycled row showed before.
        holder.date.setText(item.getDate() != null ? item.getDate().toString(DateTimeFormat.forPattern("MMMM d, yyyy")) : "");

        return rowView;
    }
}
