/*
 * Adapts a list of hunt items to rows that show each item's title. While enabled, tapping a row
 * opens HuntLocationDetailsActivity with the item and the module id. Data comes in through
 * setData, and a null list shows as zero rows.
 */
package com.renbera.modules.hunt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.hunt.model.HuntDetails;

import java.util.List;

public class HuntLocationAdapter extends BaseAdapter {

    private List<HuntDetails> huntDetails = null;
    private Context context = null;
    private LayoutInflater inflater = null;
	/**
	 * Static, so every adapter shares it and the most recently constructed adapter's id wins.
	 */
	public static String moduleId = null;
	
	private Boolean isEnabled = true;

    /**
     * The context must be an Activity, because the row click casts it to start the details screen.
     */
    public HuntLocationAdapter(Context context, String id) {
        this.context = context;
		HuntLocationAdapter.moduleId = id;
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<HuntDetails> data) {
    	huntDetails = data;
    }

	@Override
	public int getCount() {
		return (huntDetails == null) ? 0 : huntDetails.size();
	}

	@Override
    public Object getItem(int position) {
        // A null entry gives null; an index outside the list still throws from the list.
        return (huntDetails == null || huntDetails.get(position) == null) ? 
    			null : huntDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new row is inflated on every call and convertView is never reused.
    	View v = inflater.inflate(R.layout.hunt_location_item, parent, false);
    	
    	final HuntDetails item = huntDetails.get(position);
		TextView locationTitle = (TextView)v.findViewById(R.id.hunt_location);
		locationTitle.setText(item.title);
		
    	// The flag is read only when a row is bound, so setEnabled changes only rows bound after
    	// it.
    	if (isEnabled) {
	    	v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	    			Intent intent = new Intent((Activity) context, HuntLocationDetailsActivity.class);
	    			intent.putExtra("com.renbera.modules.hunt.id", moduleId);
	    			intent.putExtra("item details", item);
	    			((Activity) context).startActivity(intent);
				}

			});
    	} else {
    		// Removes any listener, so a tap on this row does nothing.
    		v.setOnClickListener(null);
    	}
    	
        return v;
    }

	public void setEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
}
