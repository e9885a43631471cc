/*
 * List adapter that shows each participating restaurant with its name, an HTML description and an
 * image. Tapping a row opens KLWRestaurantDetailsActivity. The context passed in serves three
 * roles: it supplies the layout inflater, it is the activity that starts the details screen, and
 * it is the AMPModule whose module id is forwarded along with the tapped participant. Data is
 * replaced as a whole through setData, and a null list shows no rows.
 */
package com.renbera.modules.kidslivewell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.BaseModule;
import com.renbera.general.R;
import com.renbera.modules.kidslivewell.model.KLWParticipant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class KLWRestaurantAdapter extends BaseAdapter {

    private List<KLWParticipant> restaurants = null;
    private Context context;
    private LayoutInflater inflater;
    private Boolean isEnabled = true;


    public KLWRestaurantAdapter(Context context) {

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setData(List<KLWParticipant> details) {
        this.restaurants = details;
    }

    @Override
    public int getCount() {

        return restaurants == null ? 0 : restaurants.size();

    }

    @Override
    public Object getItem(int position) {

        return (restaurants == null || restaurants.get(position) == null) ? null : restaurants.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = inflater.inflate(R.layout.klw_restaurant_listitem, parent, false);

        // An out-of-range position throws from List.get.
        final KLWParticipant item = this.restaurants.get(position);

        if (item == null) {
            v = null;
        } else {

                /*set the restaurant name*/
            if (item.client_name != null) {
                // The name is trimmed before display; a null name leaves the layout's default text
                // in place.
                TextView tv = (TextView) v.findViewById(R.id.restaurant_name);
                tv.setText(item.client_name.trim());
            }

                /*set the restaurant description*/
            if (item.kidsContent != null) {
                TextView tv = (TextView) v.findViewById(R.id.restaurant_description);
                // kidsContent is treated as HTML, so its markup is rendered instead of shown as
                // raw tags.
                tv.setText(Html.fromHtml(item.kidsContent.trim()));
            }


            // Images are kept in the image loader's memory cache, so rows scrolled back into view
            // do not need to fetch them again.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();

            String imgLnk = null;
            // The main image is preferred and the logo is the fallback. For example, a participant
            // with only a logo link shows its logo.
            if (item.mainImageLink == null) imgLnk = item.logoLink;
            else imgLnk = item.mainImageLink;

               /*icon should be part of the item*/
            ImageLoader.getInstance().displayImage(imgLnk, (ImageView) v.findViewById(R.id.restaurant_icon), options, null);

            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The context must be an Activity that also implements AMPModule, such as
                    // KLWAllRestaurantsActivity, or these casts throw ClassCastException on tap.
                    Intent intent = new Intent((Activity) context, KLWRestaurantDetailsActivity.class);
                    intent.putExtra(KLWRestaurantDetailsActivity.PARTICIPANT, item);
                    intent.putExtra(BaseModule.MODULE_ID_KEY, ((AMPModule) context).getModId());
                    ((Activity) context).startActivity(intent);
                }
            });
        }
        return v;
    }


}
