package com.renbera.general;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.renbera.general.api.Event;

import java.util.ArrayList;

/**
 * Adapter that lists sections, each one header row followed by the rows of its own adapter.
 */
public abstract class EventListSectioned extends BaseAdapter{
	 private static int TYPE_SECTION_HEADER = 1;
	private ArrayList<Section> sections = new ArrayList<Section>();
	int sectionIndex=0;
	
	public void addSection(String caption, Adapter adapter){
		sections.add(new Section(caption, adapter));
	}
	
	@Override
	public Event getItem(int position) {
		int sum = 0;
		for(Section s:sections)
			sum+=s.adapter.getCount();
		Log.d("eef", "sum: "+ sum);
		return (Event)sections.get(position).adapter.getItem(position);
	}
	
	@Override
	public int getCount() {
		int total = 0;
		for(Section section:this.sections){
			// Adds one per section for its header row.
			total +=section.adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 to count the header view type.
		int total=1;
		for(Section section:this.sections)
			total += section.adapter.getViewTypeCount() ;
		return total;
	}
	
	public boolean areAllItemsSelectable() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for(Section section:this.sections){
			// Position 0 within the remaining range is this section's header.
			if(position == 0){
				convertView = getHeaderView(section.caption, sectionIndex, convertView, parent);
				break;
			}
			int size = section.adapter.getCount();
			if(position < size){
				convertView = section.adapter.getView(position - 1, convertView, parent);
				break;
			}
			// sectionIndex is a field, so its count carries over between getView calls.
			position -= size;
			sectionIndex++;
		}
		return convertView;
	}

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	class Section{
		String caption;
		Adapter adapter;
		
		Section(String caption, Adapter adapter){
			this.caption = caption;
			this.adapter = adapter;
		}
		
	}
	
}
