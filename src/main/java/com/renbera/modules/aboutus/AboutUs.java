package com.renbera.modules.aboutus;

import android.os.Bundle;
import android.widget.TextView;

import com.renbera.configuration.ConfigurationManager;
import com.renbera.configuration.HomeInfo;
import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.AppSupport;
import com.renbera.general.R;

/**
 * The about_us module: the module's title and header from the extras pairModuleIntent puts, over
 * the app's about-us text that the configuration stored from the backend's info.
 */
public class AboutUs extends A3BannerNotificationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate comes first, as Activity requires, before the layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		setTitle();
		setHeaderImage();

		HomeInfo homeInfo = ConfigurationManager.getInstance(this).getHomeInfo();
		// Without stored info or about-us text, the text view keeps its layout default.
		if (homeInfo != null && homeInfo.getPrefAboutUs() != null) {
			TextView text = (TextView) findViewById(R.id.about_us_text);
			text.setText(AppSupport.parseHTMLToString(homeInfo.getPrefAboutUs()));
		}
	}
}
