/*
 * A bare View that carries a URL string; the two-argument constructor delegates to the
 * one-argument one and then stores the URL.
 */
package com.renbera.general;

import android.content.Context;
import android.view.View;

public class MyMediaListItem extends View {

	/**
	 * Simple list item view that holds a URL.
	 */

	private String URL;

	public MyMediaListItem(Context context) {
		super(context);
	}

	public MyMediaListItem(Context con, String URL) {
		this(con);
		this.URL = URL;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
}
