/*
 * Merges several adapters into one list, showing each section as a header row followed by its
 * adapter's rows. Every lookup walks the sections in order, subtracting each section's size (rows
 * plus one header) until the position falls inside one. Subclasses supply the header views. Rows,
 * items and view types come from the section adapters, whose items must be Events.
 */
package com.renbera.general;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.renbera.general.api.Event;

import java.util.ArrayList;

public abstract class EventListSectioned extends BaseAdapter{
	 private static int TYPE_SECTION_HEADER = 0;
	private ArrayList<Section> sections = new ArrayList<Section>();
	/**
	 * Index of the section being walked in getView. It is reset at the start of each call and
	 * passed to getHeaderView.
	 */
	int sectionIndex=0;
	
	public void addSection(String caption, Adapter adapter){
		sections.add(new Section(caption, adapter));
	}
	
	/**
	 * Take sections of 2 and 3 rows: position 4 passes the first section (size 3), becomes 1 in
	 * the second, and returns that adapter's item 0. Header positions and positions past the end
	 * give null.
	 */
	@Override
	public Event getItem(int position) {
		int sum = 0;
		for(Section s:sections)
			sum+=s.adapter.getCount();
		Log.d("eef", "sum: "+ sum);
		for(Section section:this.sections){
			// A header row holds no event.
			if(position == 0)
				return null;
			int size = section.adapter.getCount() + 1;
			if(position < size)
				return (Event)section.adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}
	
	@Override
	public int getCount() {
		int total = 0;
		for(Section section:this.sections){
			total +=section.adapter.getCount() + 1;
		}
		return total;
	}

	/**
	 * One type for headers plus every type of every section, which matches the offsets
	 * getItemViewType adds.
	 */
	@Override
	public int getViewTypeCount() {
		int total=1;
		for(Section section:this.sections)
			total += section.adapter.getViewTypeCount() ;
		return total;
	}
	
	public boolean areAllItemsSelectable() {
		return false;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Headers are type 0; each section's own types follow, after those of the sections before it.
		int type = TYPE_SECTION_HEADER + 1;
		for(Section section:this.sections){
			if(position == 0)
				return TYPE_SECTION_HEADER;
			int size = section.adapter.getCount() + 1;
			if(position < size)
				return type + section.adapter.getItemViewType(position - 1);
			position -= size;
			type += section.adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	/**
	 * Header rows cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		sectionIndex = 0;
		for(Section section:this.sections){
			if(position == 0){
				convertView = getHeaderView(section.caption, sectionIndex, convertView, parent);
				break;
			}
			// The section's rows follow its header row.
			int size = section.adapter.getCount() + 1;
			if(position < size){
				convertView = section.adapter.getView(position - 1, convertView, parent);
				break;
			}
			position -= size;
			sectionIndex++;
		}
		return convertView;
	}

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);
	
	/**
	 * Ids are flat list positions, not tied to any event.
	 */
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
