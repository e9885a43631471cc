/*
 * List adapter that shows one row per dish name. When a row is tapped, it hands that dish to the
 * KLWMenuPickerPopupFragment set through setDialogFragment. Data comes in through setData, and a
 * null list counts as empty.
 */
package com.renbera.modules.kidslivewell;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.kidslivewell.model.KLWDish;

import java.util.List;

public class KLWDishesAdapter extends BaseAdapter {

	private List<KLWDish> dishes = null;
	private Context context;
	private LayoutInflater inflater;
	private DialogFragment dialogFragment = null;
	private Boolean isEnabled = true;
	
	public KLWDishesAdapter(Context context) { 

		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setData(List<KLWDish> details) {
		this.dishes = details;
	}
	
	@Override
	public int getCount() {

		return dishes == null ? 0 : dishes.size();
		
	}

	@Override
	public Object getItem(int position) {
				
		// This only guards against a null list; an out-of-range position still throws from
		// List.get.
		return (dishes == null || dishes.get(position) == null) ? null : dishes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused.
		View v = inflater.inflate(R.layout.klw_dishes_listitem, parent, false);
		final KLWDish item = this.dishes.get(position);
		
    	TextView dName = (TextView)v.findViewById(R.id.dish_name);
		// dishName is treated as HTML, so its tags and entities are rendered rather than shown
		// literally.
		dName.setText(Html.fromHtml(item.dishName));

		// The listener casts the stored fragment, so setDialogFragment must receive a
		// KLWMenuPickerPopupFragment before any row is tapped.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((KLWMenuPickerPopupFragment)dialogFragment).showItem(item);
			}
		});
		
		return v;
	}

	public void setDialogFragment(DialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	
}
