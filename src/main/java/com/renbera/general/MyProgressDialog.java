/*
 * Builds and shows a dialog whose only content is a spinning ProgressBar; of the options passed to
 * show, only cancelable is applied.
 */
package com.renbera.general;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's loading dialog: a spinner alone (every caller passes empty title and message).
 */
public class MyProgressDialog extends Dialog {

	/**
	 * Private, so a dialog is only obtained already shown through show.
	 */
	private MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		// Has to come before addContentView, because Android refuses a window feature request once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		ProgressBar spinner = new ProgressBar(context);
		dialog.addContentView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}

}
