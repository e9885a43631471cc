/*
 * Shows a generic module screen built in code: a vertical layout with a banner image above the
 * module name. Both values come from the launching intent's extras under BaseModule keys. The
 * banner is loaded through AppSupport only when a module id is present.
 */
package com.renbera.general;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GeneralModule extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        ImageView iv = new ImageView(this);
        TextView tv = new TextView(this);

	// The launching intent must carry extras, because getExtras is read without a null check.
	String modName = getIntent().getExtras().getString(BaseModule.MODULE_NAME_KEY);
	String id = getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY);
        if (id != null)
            AppSupport.setBanner(id, iv, this);
        tv.setText(modName);
       
        lay.addView(iv);
        lay.addView(tv);
        
        setContentView(lay);
    }
}
