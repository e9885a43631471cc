package com.renbera.modules.locations;

import android.os.Bundle;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.R;

/**
 * Shows one place of the location-info module, handed over by LocationInfoActivity from a map
 * marker's info window or from the location list.
 */
public class LocationDetailActivity extends A3BannerNotificationActivity {

    /**
     * Key of the intent extra; every sender must put a LocationDetails under it.
     */
    public static final String LOCATION_DETAILS = "com.renbera.modules.locationdetailview.locationdetails";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail_layout);

        // Without the extra, details is null and the next line throws, so every launching intent
        // must carry it.
        LocationDetails details = (LocationDetails) getIntent().getSerializableExtra(LOCATION_DETAILS);
        setTitle(details.getTitle());
        ((TextView) findViewById(R.id.location_detail_address)).setText(details.getAddress());
        ((TextView) findViewById(R.id.location_detail_phone)).setText(details.getPhone());
        ((TextView) findViewById(R.id.location_detail_description)).setText(details.getDescription());
    }
}
