/*
 * Shows the call numbers of one configured module in a list and opens the dialer for the tapped
 * entry. onCreate sets the layout and title, and then setupList finds the module by the id in the
 * intent extras and binds its numbers through CallArrayAdapter. That adapter stores each raw
 * number as its row's tag, and onItemClick reads the tag back to build a tel: URI.
 */
package com.renbera.modules.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbera.configuration.ConfigurationManager;
import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.BaseModule;
import com.renbera.general.MyModule;
import com.renbera.general.R;

/**
 * Responsible for the logic of the call module. The views are pretty basic. Just a list view. 
 */
public class CallActivity extends A3BannerNotificationActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_activity_layout);
        setTitle();
        setupList();
    }
    
    private void setupList() {
    	final ListView lv = (ListView) findViewById(R.id.call_list);
    	lv.setOnItemClickListener(this); 
    	
    	// The launching intent must carry extras with the module id.
    	String id = getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY);
		MyModule module = ConfigurationManager.getInstance(this).getSingleModule(id);
    	
    	// When the module has no number list, no adapter is set and the list stays empty.
    	if (module.getCallNumberList() != null) {
    		CallArrayAdapter adapter = new CallArrayAdapter(this, R.layout.call_list_item, module.getCallNumberList());
        	lv.setAdapter(adapter);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ACTION_DIAL only opens the dialer with the number filled in, and it does not place the
		// call.
		Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + view.getTag()));
	    startActivity(i);
	}
}
