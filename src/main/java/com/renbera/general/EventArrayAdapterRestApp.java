/*
 * Binds restaurant rows. Each row shows an optional decoded picture, the name with HTML converted
 * by AppSupport, a line built from "type" and "area" details, and the city. getView recycles rows
 * and caches child lookups in a ViewHolder kept as the row's tag. decodeImage scales Base64
 * pictures to the screen density. The event list given to the constructor backs the adapter
 * directly.
 */
package com.renbera.general;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.api.Detail;
import com.renbera.general.api.Event;

import hu.evmetia.Base64Encoder;

import java.util.ArrayList;

public class EventArrayAdapterRestApp extends ArrayAdapter<Event> {

	public EventArrayAdapterRestApp(Context context, int textViewResourceId,
			ArrayList<Event> i) {
		super(context, textViewResourceId, i);

	}

	/**
	 * Finds each child view on first use and keeps it for later binds of the same recycled row.
	 */
	private class ViewHolder {

		ImageView restIcon;
		TextView restName;
		TextView area;
		TextView city;
		View baseView;

		public ViewHolder(View v) {
			baseView = v;
		}

		public ImageView getIV() {
			if (restIcon == null) {
				restIcon = (ImageView) baseView
						.findViewById(R.id.event_list_item_restapp_img);
			}
			return restIcon;
		}

		public TextView getRestName() {
			if (restName == null) {
				restName = (TextView) baseView
						.findViewById(R.id.event_list_item_name);
			}
			return restName;
		}

		public TextView getAreaText() {
			if (area == null) {
				area = (TextView) baseView
						.findViewById(R.id.event_list_item_area);
			}
			return area;
		}

		public TextView getCityText() {
			if (city == null) {
				city = (TextView) baseView
						.findViewById(R.id.event_list_item_city);
			}
			return city;
		}

	}

	/**
	 * Every position must hold a non-null event, because its fields are read without a check.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.event_list_item_restapp, null);
			ViewHolder vh = new ViewHolder(v);
			v.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) v.getTag();
		Event e = getItem(position);

		// Without picture data, the image view becomes INVISIBLE rather than GONE, so the row
		// keeps the picture's space.
		if (e.getEventImage() != null) {
			if (e.getEventImage().getImgData() != null) {
				if (vh.getIV().getVisibility() != View.VISIBLE) {
					vh.getIV().setVisibility(View.VISIBLE);
				}
				vh.getIV().setImageBitmap(
						decodeImage(e.getEventImage().getImgData()));
			} else {
				if (vh.getIV().getVisibility() != View.INVISIBLE) {
					vh.getIV().setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (vh.getIV().getVisibility() != View.INVISIBLE) {
				vh.getIV().setVisibility(View.INVISIBLE);
			}
		}

		vh.getRestName().setText(
				AppSupport.parseHTMLToString(e.getEventName()));

		// Joins the first value of every "type" and "area" detail, in detail order, with " - ".
		// For example, "Italian" then "Old Town" build "Italian - Old Town - ", and the deletion
		// below trims that to "Italian - Old Town". Each such detail must carry at least one
		// value.
		StringBuilder sb = new StringBuilder();
		if(e.getEventDetails() != null){
			for (Detail d : e.getEventDetails().getItem()) {
				if (d.getDetailType().contentEquals("type")) {
					sb.append(d.getDetailValues().getItem().get(0)
							+ " - ");
	
				} else if (d.getDetailType().contentEquals("area")) {
					sb.append(d.getDetailValues().getItem().get(0)
							+ " - ");
				}
			}
			// Drop the trailing " - " separator
			if(sb.length() > 0){
				sb.delete(sb.length() - 3, sb.length());}
			// If details exist but none match, the area line stays visible with empty text. With
			// no detail holder at all, the line is removed with GONE.
			vh.getAreaText().setVisibility(View.VISIBLE);
			vh.getAreaText().setText(sb.toString());
		} else {
			vh.getAreaText().setVisibility(View.GONE);
		}

		vh.getCityText().setText(e.getEventLocCity());

		return v;
	}

	/**
	 * Base64 picture data is scaled from 240 dpi to the screen density, which requires the context
	 * to be an Activity.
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

}
