/*
 * Builds each row of the call list from a CallNumber, showing its title parsed from HTML and its
 * number formatted by length. It keeps the unformatted number as the row's tag, so the click
 * handler dials the raw digits rather than the display text.
 */
package com.renbera.modules.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbera.general.AppSupport;
import com.renbera.general.R;
import com.renbera.general.api.CallNumber;

import java.util.ArrayList;

/**
* This prepares the list whenever a number list is shown. 
*/
public class CallArrayAdapter extends ArrayAdapter<CallNumber> {
	
	public CallArrayAdapter(Context context, int textViewResourceId, ArrayList<CallNumber> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// A recycled row is reused as it is, and a new one is inflated only when none is offered.
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.call_list_item, null);
		}
		
		CallNumber cn = getItem(position);
		
		TextView callTitle = (TextView) v.findViewById(R.id.call_list_item_title);
		callTitle.setText(AppSupport.parseHTMLToString(cn.getNumberTitle()));
		// The raw value goes on the tag, not the formatted text, because the click handler builds
		// the tel: URI from this tag.
		v.setTag(cn.getNumberValue()); 
		
		String toShow;
		
		// Ten or more characters take the form (XXX) XXX-XXXX from the first ten: "5551234567"
		// becomes "(555) 123-4567", and any characters after the tenth are not shown.
		if(cn.getNumberValue().length() >= 10) {
			toShow = "(" + cn.getNumberValue().substring(0, 3) + ") " + cn.getNumberValue().substring(3, 6) + "-" + cn.getNumberValue().substring(6, 10);
		} else if(cn.getNumberValue().length() == 7) {
			// Exactly seven characters are split three and four: "5551234" becomes "555-1234".
			toShow = cn.getNumberValue().substring(0, 3) + "-" + cn.getNumberValue().substring(3, 7);
		} else {
			// lengths without a known format are shown as they are
			toShow = cn.getNumberValue();
		}
		
		TextView callNum = (TextView) v.findViewById(R.id.call_list_item_value);
		callNum.setText(toShow);
		
		return v;
	}
}
