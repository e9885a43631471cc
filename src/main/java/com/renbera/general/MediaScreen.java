package com.renbera.general;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabHost;

/**
 * 
 * This class will allow for the tab creation for showing the two primary
 * sections for Media - Streaming Audio - Books
 * 
 */
public class MediaScreen extends TabActivity {

	private static ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediatabhost);
		generateTabs();
	}

	private void generateTabs() {

		TabHost tabHost = getTabHost();
		// set the intent to the class the books tab opens
		Intent intent = new Intent().setClass(this, MediaBooksActivity.class);
		intent.putExtra(BaseModule.MODULE_ID_KEY, getIntent().getStringExtra(BaseModule.MODULE_ID_KEY));

		addTabToHost(intent, tabHost, "Books");
		addTabToHost(new Intent(intent).setClass(this, MediaMusic.class), tabHost, "Streaming Audio");

		tabHost.setCurrentTab(0);
	}

	private void addTabToHost(Intent intent, TabHost host, String tag) {

		// The lower-cased label is the tab tag, so labels must stay unique when lower-cased.
		TabHost.TabSpec spec = host.newTabSpec(tag.toLowerCase()).setIndicator(tag).setContent(intent);
		host.addTab(spec);
		
	}

}
