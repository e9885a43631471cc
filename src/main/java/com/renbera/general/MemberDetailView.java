/*
 * Shows one member's name, email and HTML bio, taken from the "memberData" bundle in the launching
 * intent, with a module banner above them. onCreate sets the layout before calling setBanner and
 * setupGUI, because both look up views inside it. Each of the three fields is hidden instead of
 * filled when its key is missing from the bundle.
 */
package com.renbera.general;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * Simple proof of concept module
 * 
 */
public class MemberDetailView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//PROTOTYPE: Overriding basic activity flow
		super.onCreate(savedInstanceState);
		setContentView(R.layout.members_detail_layout);
		// Take bundled variables to change header
		setBanner();
		// The intent must carry extras holding a "memberData" bundle, because setupGUI reads its
		// keys without a null check.
		setupGUI(getIntent().getExtras().getBundle("memberData"));
	}

	private void setupGUI(Bundle b) {
		TextView nameSpace = (TextView) findViewById(R.id.members_detail_name_space);
		TextView emailSpace = (TextView) findViewById(R.id.members_detail_email_space);
		WebView bioSpace = (WebView) findViewById(R.id.members_detail_bio_space);
		if (b.containsKey("name")) {
			nameSpace.setText(b.getString("name"));
		} else {
			// INVISIBLE keeps the view's space in the layout, so the other fields stay in place.
			nameSpace.setVisibility(View.INVISIBLE);
		}
		if (b.containsKey("email")) {
			emailSpace.setText(b.getString("email"));
		} else {
			emailSpace.setVisibility(View.INVISIBLE);
		}
		if (b.containsKey("bio")) {
			bioSpace.getSettings().setJavaScriptEnabled(false);
			bioSpace.loadData(b.getString("bio"), "text/html", "utf-8");
		} else {
			bioSpace.setVisibility(View.INVISIBLE);
		}
	}

	// PROTOTYPE: Placing and grabbing banner information
	private void setBanner() {
		ImageView iv = (ImageView) findViewById(R.id.members_detail_banner_space);
		String id = getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY);
		if (id != null) {
			AppSupport.setBanner(id, iv, this);
		}
	}

}
