/*
 * Opens the About Us module from its module intent and checks the feature title, the about text
 * and that the header image becomes visible.
 */
package com.renbera.modules.aboutus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.renbera.general.ModuleIntent;
import com.renbera.general.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(host.AppTestRunner.class)
public class AboutUsTest {

    @Test
    public void showsTheTitleTheHeaderAndTheAppsAboutText() throws Exception {
        AboutUs screen = Host.start(ModuleIntent.of("44"));
        assertEquals("About Us", ((TextView) screen.findViewById(R.id.feature_title)).getText().toString());
        assertEquals("Renbera Community brings our events, places and news to your phone.",
                ((TextView) screen.findViewById(R.id.about_us_text)).getText().toString());
        View header = screen.findViewById(R.id.header_image);
        // The result of waitFor is not asserted. The assertEquals that follows does the check, so
        // a timeout shows up as a failed visibility comparison.
        Host.waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, header.getVisibility());
    }
}
