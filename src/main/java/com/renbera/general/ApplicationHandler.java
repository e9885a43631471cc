/*
 * Reads the GCM sender ID at startup and runs push registration and unregistration on background
 * AsyncTasks. Each task records its result in the app's package-named private SharedPreferences
 * under GCM_PREFS_ID. gcmRegistrationState reads that same key back into one of three state
 * strings. The class also hands out one lazily created static InternalMediaPlayer and holds a
 * shouldRefresh flag for other code to set and read.
 */
package com.renbera.general;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renbera.modules.audio.InternalMediaPlayer;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ApplicationHandler extends Application {


	private static String TAG = "ApplicationHandler";
	/**
	 * Static, so one player is shared across the process; getMediaPlayer creates it on first use.
	 */
	private static InternalMediaPlayer player;
	
	public static String GCM_PREFS_ID = "gcm_registration_id";
	public static String GCM_IS_NULL = "gcm_is_null";
	public static String GCM_IS_REGISTERED = "gcm_is_registered";
	public static String GCM_IS_UNREGISTERED = "gcm_is_unregistered";

	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	private boolean shouldRefresh;
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
	
	public static InternalMediaPlayer getMediaPlayer() {
		if (player == null) {
			player = new InternalMediaPlayer();
		}
		
		return player;
	}

	GoogleCloudMessaging gcm;
	String projectNumber;
	String regId;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must run before gcmRegistration, which passes projectNumber to gcm.register.
		projectNumber = getString(R.string.GCM_SENDER_ID);
	}
	
	public void gcmRegistration() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null)
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				
					// This is a blocking network call, which is why it runs in doInBackground. The
					// returned ID is also kept in regId for a later gcmUnregistration.
					regId = gcm.register(projectNumber);
					msg = "Device registered, registration ID = " + regId;
				
					ServerUtilities.register(getApplicationContext(), regId);
					
					// Reached only after both registration calls return without an IOException, so
					// a failure leaves any earlier stored ID as it was.
					SharedPreferences prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(GCM_PREFS_ID, regId);
					editor.apply();
				} catch (IOException ex) { 
					msg = "Error :" + ex.getMessage();
				}
				
				return msg;
			}
			
			@Override
			protected void onPostExecute(String msg) {
				Log.i(CommonUtilities.TAG, "Finished GCM registration");
			}
			
		}.execute(null, null, null);
	}
	
	public void gcmUnregistration() {
		// regId is assigned only by gcmRegistration, so this does nothing unless registration ran
		// earlier in this process.
		if (regId != null) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String msg = "";
					try {
						if (gcm == null)
							gcm = GoogleCloudMessaging.getInstance(getApplicationContext());

						gcm.unregister();
						msg = "Device unregistered";
						
						ServerUtilities.unregister(getApplicationContext(), regId);
						 
						SharedPreferences prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// The key is removed, not blanked, so gcmRegistrationState afterwards reports
						// GCM_IS_NULL rather than GCM_IS_UNREGISTERED.
						editor.remove(GCM_PREFS_ID);
						editor.apply();
					} catch (IOException ex) { 
						msg = "Error :" + ex.getMessage();
					}
					
					return msg;
		    	}
		    	
		    	@Override
		    	protected void onPostExecute(String msg) {
		    		Log.i(CommonUtilities.TAG, "Finished GCM unregistration");
		    	}
		    	
			}.execute(null, null, null);
		}
	}
	
	/**
	 * Reads the key written by the two background tasks. An absent key gives GCM_IS_NULL, an empty
	 * string gives GCM_IS_UNREGISTERED, and any other value gives GCM_IS_REGISTERED.
	 */
	public String gcmRegistrationState() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		String currentID = prefs.getString(GCM_PREFS_ID, null);
		
		String ret;
		if (currentID == null) {
			ret = GCM_IS_NULL;
		} else if (currentID.equals("")) {
			ret = GCM_IS_UNREGISTERED;
		} else {
			ret = GCM_IS_REGISTERED;
		}
		
		return ret;
	}

	public boolean getShouldRefresh() {
		return shouldRefresh;
	}

	public void setShouldRefresh(boolean shouldRefresh) {
		this.shouldRefresh = shouldRefresh;
	}
}
