package com.renbera.modules.hunt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renbera.modules.hunt.model.HuntDetails;

/**
 * Dialog that prompts the user once the hunt is complete
 */
public class HuntCompleteFormDialogFragment extends DialogFragment {

	public static final String TAG = HuntCompleteFormDialogFragment.class.getName();

	public static HuntDetails itemDetails;
	public static String moduleId;
	
	public HuntCompleteFormDialogFragment() {
	}
	
	public static HuntCompleteFormDialogFragment newInstance(HuntDetails itemDetails, String moduleId) {
		// Arguments go into static fields, so a later newInstance call replaces them for every
		// existing instance, and they are not kept in the fragment's arguments.
		HuntCompleteFormDialogFragment.itemDetails = itemDetails;
		HuntCompleteFormDialogFragment.moduleId = moduleId;

		HuntCompleteFormDialogFragment frag = new HuntCompleteFormDialogFragment();
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        HuntConfiguration config = HuntConfiguration.getInstance(getActivity());

        // Hidden text field added next to the web view as a keyboard workaround
       	final EditText editText = new EditText(getActivity());
        // Hidden but still added to the layout, so the dialog has an EditText in it, which lets
        // the soft keyboard open for fields in the web view.
        editText.setVisibility(View.GONE);

		// Throws if the config has not been loaded yet or itemDetails is null. The success uri
		// must already hold a query string, since parameters are joined with "&".
		String url = config.getConfig().success_uri + "&location=" + itemDetails.id + "&module=" + moduleId;

		WebView webView = new WebView(getActivity());
		webView.loadUrl(url);

		LinearLayout mainLayout = new LinearLayout(getActivity());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainLayout.addView(editText, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        builder.setView(mainLayout);
        return builder.create();
	}
}
