package hu.evmetia.commons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection checks made before a screen needs the network.
 */
public class InternetCheckClass {

	/**
	 * True when the device has a connected network to reach the backend through.
	 */
	public static boolean checkWIFI(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, so the null check makes that case false instead of
		// throwing.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A dialog telling the user that the network is needed; the caller shows it.
	 */
	public static Dialog noConnectivity(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Connection Error");
		builder.setMessage(message);
		// The only button, and it just dismisses; the dialog offers no retry.
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

}
