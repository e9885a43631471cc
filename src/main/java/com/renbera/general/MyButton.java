package com.renbera.general;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

//PROTOTYPE: Additional methods allowing a custom object to be used in the module structure
// (Button is a view, a custom view, if you wanted to place into the gui)

public class MyButton extends Button {
	private Intent i;

	public MyButton(Context context) {
		super(context);
	}

	/**
	 * Holds an Intent for the button to hand over later; this class never starts it.
	 */
	public void storeIntent(Intent i) {
		this.i = i;
	}

	public Intent getIntent() {
		return i;
	}

}
