package com.renbera.general.api.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbera.general.api.model.Campus;

import java.util.ArrayList;

/**
 * Shows each campus by its name in the check-in's campus spinner; the items stay Campus objects,
 * so getSelectedItem gives the campus and its id.
 */
public class CampusSpinnerAdapter extends ArrayAdapter<Campus> {

	public CampusSpinnerAdapter(Context context, ArrayList<Campus> campuses) {
		// The root of simple_spinner_item is a TextView, which the cast in withName relies on.
		super(context, android.R.layout.simple_spinner_item, campuses);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return withName(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return withName(super.getDropDownView(position, convertView, parent), position);
	}

	private View withName(View view, int position) {
		((TextView) view).setText(getItem(position).getCampusName());
		return view;
	}
}
