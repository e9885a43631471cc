/*
 * Shows an alert with the given title and message whose single button both dismisses the dialog
 * and finishes the host activity, so closing it also closes the screen behind it.
 */
package com.renbera.modules.hunt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renbera.general.R;

@SuppressLint("ValidFragment")
/**
 * Simple dialog with a title and a message; dismissing it finishes the activity
 */
public class HuntBasicDialogFragment extends DialogFragment {

	public static final String TAG = HuntBasicDialogFragment.class.getName();

	private String title = null;
	private String message = null;
	
	public HuntBasicDialogFragment() {
	}
	
	/**
	 * These fields are set only here; the no-argument constructor leaves both null, which gives a
	 * dialog with no title or message.
	 */
	public HuntBasicDialogFragment(String title, String message) {
		this.title = title;
		this.message = message;
	}
	
	public static HuntBasicDialogFragment newInstance(String title, String message) {
		return new HuntBasicDialogFragment(title, message);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(this.title)
			.setMessage(this.message)
			.setPositiveButton(R.string.hunt_complete_popup_dismiss,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int whichButton) {
							dismiss();
							// Dismiss runs first, then the host activity is finished; for example,
							// after a camera failure the scan screen closes instead of showing an
							// empty preview.
							getActivity().finish();
					 }
					}
    		)
    	.create(); 
	}
}
