/*
 * Renders a mixed list of VideoFeedItem and VideoFeedContainer objects as rows with a title, a
 * date and a thumbnail. It keeps its own reference to the list passed in, so the count and item
 * lookups follow changes to that list, as VideoFeedActivity makes when it clears and refills it in
 * place.
 */
package com.renbera.modules.videofeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoFeedArrayAdapter extends ArrayAdapter<Object>{

    private Context context;

    private final ArrayList<Object> items;

    public VideoFeedArrayAdapter(Context context, int videoFeedListItem, ArrayList<Object> items) {
        super(context, videoFeedListItem, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public Object getItem(int position){
        // Walks the list up to the position instead of indexing it; a position past the end
        // returns null.
        int i = 0;
        for (Object item: items){
            if (i == position) return item;
            i++;
        }
        return null;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        View rowView = convertView;

        if (rowView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.video_feed_list_item, parent, false);
        }

        if (rowView == null){
            return null;
        }

        TextView videoItemTitleView = (TextView) rowView.findViewById(R.id.videoFeedTitleLabel);
        TextView videoItemDateView = (TextView) rowView.findViewById(R.id.videoFeedDateLabel);
        ImageView videoItemThumbnailView = (ImageView) rowView.findViewById(R.id.thumbnailImageView);

        Object feedObject = getItem(position);

        // Both branches fill the same three views, so a recycled row is fully overwritten for
        // either type.
        if (feedObject instanceof VideoFeedItem) {
            VideoFeedItem videoFeedItem = (VideoFeedItem) feedObject;
            videoItemTitleView.setText(videoFeedItem.getTitle());

            // Dates show as month/day/year, e.g. 03/07/2015; a missing or unreadable date is blank.
            videoItemDateView.setText(videoFeedItem.getCreatedDate() != null ? videoFeedItem.getCreatedDate().toString("MM/dd/yyyy") : "");

            ImageLoader loader = ImageLoader.getInstance();
            // The large thumbnail URL is used for both kinds of row.
            loader.displayImage(videoFeedItem.getThumbnailLarge(), videoItemThumbnailView);
        } else if (feedObject instanceof VideoFeedContainer){
            VideoFeedContainer videoFeedContainer = (VideoFeedContainer) feedObject;
            videoItemTitleView.setText(videoFeedContainer.getTitle());

            videoItemDateView.setText(videoFeedContainer.getCreatedDate() != null ? videoFeedContainer.getCreatedDate().toString("MM/dd/yyyy") : "");

            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(videoFeedContainer.getThumbnailLarge(), videoItemThumbnailView);
        }

        return rowView;
    }
}
