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

	public HuntCompleteFormDialogFragment() {
	}
	
	public static HuntCompleteFormDialogFragment newInstance(HuntDetails itemDetails, String moduleId) {
		// Kept in the fragment's arguments, so each instance has its own and a recreated one gets
		// them back.
		Bundle args = new Bundle();
		args.putSerializable("item details", itemDetails);
		args.putString("com.renbera.modules.hunt.id", moduleId);

		HuntCompleteFormDialogFragment frag = new HuntCompleteFormDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        HuntConfiguration config = HuntConfiguration.getInstance(getActivity());
        HuntDetails itemDetails = (HuntDetails) getArguments().getSerializable("item details");
        String moduleId = getArguments().getString("com.renbera.modules.hunt.id");

        // Hidden text field added next to the web view as a keyboard workaround
       	final EditText editText = new EditText(getActivity());
        // Hidden but still added to the layout, so the dialog has an EditText in it, which lets
        // the soft keyboard open for fields in the web view.
        editText.setVisibility(View.GONE);

		// The overview parses the config before this runs, and a hunt whose config does not parse
		// fails to load. The success uri must already hold a query string, since parameters are
		// joined with "&".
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
