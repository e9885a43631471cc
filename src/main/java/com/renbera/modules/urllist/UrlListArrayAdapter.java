/*
 * Turns each Url into a list row with a title and an optional image. A Url's title may be a JSON
 * object with title and image keys, or plain text. getView parses it and hides the image view when
 * no valid image URL is found. It also stores the link parsed by JsonUrlParser as the title view's
 * tag, so a click handler can read it back.
 */
package com.renbera.modules.urllist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.AppSupport;
import com.renbera.general.R;
import com.renbera.general.api.Url;
import com.renbera.helpers.JsonUrlParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlListArrayAdapter extends ArrayAdapter<Url> {

    private Context context;
    
    public UrlListArrayAdapter(Context context, int textViewResourceId, ArrayList<Url> items) {
        super(context, textViewResourceId, items);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        // Reuses a recycled row when the list passes one; otherwise it inflates a fresh row.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.url_list_item, parent, false);
        }

        // Get Url
        Url url = getItem(position);
        String title = null;
        URL imageURL = null;
        // An empty title skips parsing, so title stays null and the row has no image.
        if (!url.getUrlTitle().isEmpty())
        {
            try {
                // A title such as {"title":"News"} gives the title News and no image; a title that
                // is not JSON throws and falls to the catch below, which shows it as plain text.
                JSONObject jsonTitle = new JSONObject(url.getUrlTitle());
                if (jsonTitle.has("title"))
                    title = jsonTitle.getString("title");
                if (jsonTitle.has("image"))
                {
                    try 
                    {
                        imageURL = new URL(jsonTitle.getString("image"));
                    }
                    catch (MalformedURLException e) 
                    {
                        // A malformed image URL is only logged; imageURL stays null, so the row
                        // shows no image but keeps the parsed title.
                        e.printStackTrace();
                    }
                }   
            } 
            catch (JSONException e) 
            {
                // probably a string
                title = url.getUrlTitle();
            }
        }
        String uri = JsonUrlParser.uriFromJsonString(url.getUrlLink());

        // Setup title
        TextView urlTitle = (TextView)v.findViewById(R.id.url_list_item_URL_title);
        urlTitle.setText(AppSupport.parseHTMLToString(title));
        // The tag carries the link to UrlListView's item click handler, which reads it back from
        // this same view.
        urlTitle.setTag(uri);

        // Setup image
        ImageView image = (ImageView)v.findViewById(R.id.url_list_item_image);
        if (imageURL != null)
            image.setVisibility(View.VISIBLE);
        else
            image.setVisibility(View.INVISIBLE);
        
        if (imageURL != null)
        {
            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(imageURL.toString(), image);
        }

        // This final check replaces the earlier INVISIBLE with GONE, so a row without an image
        // also gives up the image's space.
        if (imageURL == null)
            image.setVisibility(View.GONE);
        else
            image.setVisibility(View.VISIBLE);

        return v;
    }
}
