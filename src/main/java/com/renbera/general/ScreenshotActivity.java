/*
 * Shows the boot screen layout and fills its footer with the powered-by text, adding a bullet and
 * a version from DotVersion when that version is non-empty.
 */
package com.renbera.general;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renbera.helpers.DotVersion;

public class ScreenshotActivity extends Activity
{

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bootscreen_layout);

        setVersionFooter();
    }

    private void setVersionFooter() {
        try {
            DotVersion dv = new DotVersion("180200");

            TextView tv = (TextView)findViewById(R.id.poweredByVersion);
            if(!dv.getVersion().equals("")) {
                tv.setText(getString(R.string.poweredByAware3NoVersion) + "  \u2022 " + dv.getVersion());
            } else {
                tv.setText(getString(R.string.poweredByAware3NoVersion));
            }
        } catch (Exception e) {
            // Any failure while building or showing the footer is printed and ignored, so the
            // screen still opens.
            e.printStackTrace();
        }
    }
}
