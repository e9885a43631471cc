/*
 * A bare LinearLayout; the event passed to its constructor is never read.
 */
package com.renbera.general;

import android.content.Context;
import android.widget.LinearLayout;

import com.renbera.general.api.Event;

public class EventCustomListItem extends LinearLayout {

	public EventCustomListItem(Context con, Event e) {
		super(con);
	}
}
