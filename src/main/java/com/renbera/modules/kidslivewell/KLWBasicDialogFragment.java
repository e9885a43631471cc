/*
 * Alert dialog with a title, a message and a single button that dismisses it.
 */
package com.renbera.modules.kidslivewell;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renbera.general.R;

@SuppressLint("ValidFragment")
public class KLWBasicDialogFragment extends DialogFragment {

	public static final String TAG = KLWBasicDialogFragment.class.getName();
	
	/**
	 * The framework uses this constructor when it recreates the fragment, and the fields are then
	 * refilled from the arguments bundle.
	 */
	public KLWBasicDialogFragment(){
		
	}
	
	private String title = null;
	private String message = null;

	
	public KLWBasicDialogFragment(String title, String message){
		this.title = title;
		this.message = message;
	}
	
	/**
	 * Title and message are stored both in the fields and in the arguments bundle. The bundle copy
	 * is what onCreateDialog reads, so it survives the fragment being recreated through the
	 * no-argument constructor.
	 */
	public static KLWBasicDialogFragment newInstance(String title, String message) {
		KLWBasicDialogFragment frag = new KLWBasicDialogFragment(title, message);
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);
	    return frag;
	}

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the arguments set by newInstance; getArguments returns null for a fragment
        // built through a constructor alone.
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.klw_complete_popup_dismiss,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismiss();
                        }
                    }
                )
                .create();
    }
}
