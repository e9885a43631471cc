package com.renbera.general;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.renbera.amp_kcrw.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     * <p>
     * This method is defined in the common helper because it's used both by
     * the UI and the background service.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Receivers registered for DISPLAY_MESSAGE_ACTION read the text from the EXTRA_MESSAGE
        // extra.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The broadcast carries no permission, so any receiver registered for the action gets it.
        context.sendBroadcast(intent);
    }

	public static String getBaseUrl(Context context) {
		// Chosen on each call from the inDev resource, the same flag AppStorage reads. Development
		// builds get the staging host, others the production host.
		boolean dev = context.getResources().getBoolean(R.bool.inDev);
		String baseUrl = new String();
		
		if (dev) {
			// Both URLs end in a slash, so callers append paths without a leading one.
			baseUrl = "https://stage.app-backend.example/";
		} else {
			baseUrl = "https://app-backend.example/";
		}
		
		return baseUrl;
	}
}
