/*
 * Shows the title and description of the location passed in the "item details" extra, together
 * with the hunt's banner. The scan button opens HuntCheckInActivity with that same location and
 * module id.
 */
package com.renbera.modules.hunt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.hunt.model.HuntDetails;

/**
 * One location of the hunt, from HuntLocationAdapter, with the button that scans its code
 */
public class HuntLocationDetailsActivity extends FragmentActivity {

	public static final String TAG = HuntLocationDetailsActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hunt_location_details_activity);

		// The caller must pass this extra, because item is dereferenced just below.
		final HuntDetails item = (HuntDetails) getIntent().getSerializableExtra("item details");
		final String moduleId = getIntent().getStringExtra("com.renbera.modules.hunt.id");
		// Applies the hunt's banner to this screen through the shared configuration.
		HuntConfiguration.getInstance(this).setBanner(this);

		((TextView) findViewById(R.id.hunt_location_title)).setText(item.title);
		((TextView) findViewById(R.id.hunt_location_description)).setText(item.description);

		findViewById(R.id.hunt_location_scan_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuntLocationDetailsActivity.this, HuntCheckInActivity.class);
				// Both values are forwarded under the same keys this screen read them from.
				intent.putExtra("item details", item);
				intent.putExtra("com.renbera.modules.hunt.id", moduleId);
				startActivity(intent);
			}
		});
	}
}
