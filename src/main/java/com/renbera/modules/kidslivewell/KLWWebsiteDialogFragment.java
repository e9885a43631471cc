/*
 * Shows a web page in an alert dialog whose only content is a WebView. newInstance stores the URI
 * both in a field and in the arguments bundle. onCreateDialog reloads the field from the
 * arguments, then inflates the view and loads the URI into it.
 */
package com.renbera.modules.kidslivewell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;

import com.renbera.general.R;

public class KLWWebsiteDialogFragment extends DialogFragment {

	public static final String TAG = KLWWebsiteDialogFragment.class.getName();

	/**
	 * Kept in the arguments bundle too, so a fragment recreated after a configuration change reads
	 * it back from there.
	 */
	private String websiteUri = null;	
	
	public static KLWWebsiteDialogFragment newInstance(String uri) {
		KLWWebsiteDialogFragment frag = new KLWWebsiteDialogFragment();
		
		frag.setWebsiteUri(uri);
		Bundle args = new Bundle();
		args.putString("website_uri", uri);
		frag.setArguments(args);
				
		return frag;
	}

	public KLWWebsiteDialogFragment() {
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		websiteUri = getArguments().getString("website_uri");
		return new AlertDialog.Builder(getActivity())
				.setView(getDialogView())
				.create();
	}
	
	private View getDialogView() {
		// Inflated without attaching to a parent; the dialog builder's setView places the view
		// instead.
		View v = getActivity().getLayoutInflater().inflate(R.layout.klw_website_fragment, null, false);
		
		// setup the website link
		((WebView)v.findViewById(R.id.website)).loadUrl(this.websiteUri); 
		
		return v;
	}
	
	public void setWebsiteUri(String websiteUri) {
		this.websiteUri = websiteUri;		
	}
}
