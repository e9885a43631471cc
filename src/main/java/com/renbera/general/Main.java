package com.renbera.general;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renbera.configuration.ConfigurationFetchCompletion;
import com.renbera.configuration.ConfigurationManager;
import com.renbera.configuration.HomeInfo;
import com.renbera.helpers.ActivityMonitor;
import com.renbera.helpers.DotVersion;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The main code loaded after the splash screen for the app
 */

public class Main extends A3BannerNotificationActivity {

	/**
	 * Filled from the package manager in setVersionCodes; stays null if the lookup fails.
	 */
	public static String VERSION_NAME;
	public static Integer VERSION_CODE;
	public String packageName;

	// Dialog ids
	public static final int APP_STATUS_TRIGGERED = 1;
	public static final int APP_UPDATE_NEEDED = 2;

	/**
	 * Ids for the managed dialog API; each must differ from every other id passed to showDialog
	 * here.
	 */
	public static final int DIALOG_INTERNET_LOADING = 314;
	public static final int DIALOG_INTERNET_ERROR = 561;
	public static final int DIALOG_REINSTALL_APP = 721;

	/**
	 * A hook for any homescreen shortcuts clicked on. Does a direct passthrough
	 * to the selected home screen shortcut
	 */
	public String initial_module_id;

	private ConfigurationFetchCompletion configurationFetchCompletion;
	private ConfigurationManager configurationManager;
	private View setupTimedOutView;
	private Timer setupTimer;
    
    /**
     * Runs on the UI thread when the setup timer fires: reveals the retry view and drops the
     * loading dialog. dismissDialog throws IllegalArgumentException if that dialog was never
     * shown, which is caught here.
     */
    private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			if (setupTimedOutView != null) {
				setupTimedOutView.setVisibility(View.VISIBLE);
			}
			try{
				dismissDialog(DIALOG_INTERNET_LOADING);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Open hook location
		Intent intent = getIntent();
		// Flags this activity as the main one before super.onCreate runs.
		setmIsMain(true);
		// A shortcut launch carries the module to open; it is forwarded to the home screen as
		// "moduleID".
		if (intent.hasExtra("module_id")) {
			initial_module_id = intent.getStringExtra("module_id");
		}

		ActivityMonitor activityMonitor = new ActivityMonitor(this);

		configurationManager = new ConfigurationManager(getApplicationContext());
		// Success and failure both lead to checkAppStatus, so the app status and version checks
		// run even when the fetch fails.
		configurationFetchCompletion = new ConfigurationFetchCompletion() {
			public void configurationFetchSuccessful() {
				setupTimer.cancel();
				checkAppStatus();
			}

			public void configurationFetchFailed() {
				checkAppStatus();
			}

			public void configurationFetchPresentDialog(int id) {
				try {
					dismissDialog(id);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			};
		};

		// Assigning packagename to application
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			packageName = pi.packageName;
			configurationManager.setPackageName(pi.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Needs the package name set above, so it must come after that block.
		configurationManager.configureLoginInfo(getContentResolver(),
				activityMonitor.getIdentifier());

		setVersionCodes();

		// Sets the content view before super.onCreate, which runs last in this method.
		showLoadingScreen();
		gcmRegistration();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Keep the drawer locked closed
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Check the connection only once the window has user focus
		if (hasFocus) {
			// Passes the application context so the check does not hold on to this activity.
			connectivityMonitor
					.checkInternetConnection(getApplicationContext(), true);
		}
	}

	@Override
	public void displayConnectionLostBanner() {
		connectionView.backgroundView.setBackgroundColor(Color
				.parseColor("#E60A00"));
		connectionView.messageText.setText("You're not connected to the internet");
		// A poor-connection banner is taken down first so the no-connection banner can replace it.
		if (bannerState == BannerState.POOR_CONNECTION_SHOWN) {
			dismissBanner(animateView, getApplicationContext(), 50);
		}
		// Only presents when nothing is showing, so repeated calls do not stack banners.
		if(bannerIsVisible == false){
			presentBanner(animateView, getApplicationContext(), 250);
			bannerState = BannerState.NO_CONNECTION_SHOWN;
			bannerIsVisible = true;
		}
	}

	/**
	 * This method just takes the version name and version code out of the apps
	 * package manager
	 */
	private void setVersionCodes() {
		try {
			PackageManager pm = this.getPackageManager();
			if (pm != null) {
				PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
				VERSION_CODE = pi.versionCode;
				VERSION_NAME = pi.versionName;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method runs every time the user restarts this activity, ensuring
	 * that they can't get to the screen without the application setup being
	 * complete.
	 */
	@Override
	protected void onResume() {
		// Runs on every resume, so each return to this screen shows the loading dialog and starts
		// a new fetch and timer.
		retrieveSetup();
		gcmRegistration();

		super.onResume();
	}

	/**
	 * Shows the loading dialog, starts fetching the configuration and
	 * schedules the setup timeout.
	 */
	private void retrieveSetup() {
		showDialog(DIALOG_INTERNET_LOADING);
		configurationManager.fetchConfiguration(configurationFetchCompletion);
		// A new Timer replaces the pending one, and a successful fetch cancels it, so the timeout
		// fires 15 seconds, 15 * 1000 = 15000 ms, after the latest call only while it is unanswered.
		if (setupTimer != null) {
			setupTimer.cancel();
		}
		setupTimer = new Timer();
		setupTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				setupTimedOut();
			}
		}, 15 * 1000);
	}

	private void setupTimedOut() {
		// TimerTask runs on a background thread; view and dialog changes have to go through the UI
		// thread.
		runOnUiThread(retryRunnable);

	}

	/**
	 * Starts GCM registration when the registration state is null or
	 * registered.
	 */
	private void gcmRegistration() {
		ApplicationHandler appHandlers = (ApplicationHandler) getApplication();

		// Registers when the state is null or registered; any other state skips registration.
		if (appHandlers.gcmRegistrationState().equals(
				ApplicationHandler.GCM_IS_NULL)
				|| appHandlers.gcmRegistrationState().equals(
						ApplicationHandler.GCM_IS_REGISTERED)) {

			appHandlers.gcmRegistration();

		}

	}

	/**
	 * Method to run to set the loading screen.
	 */
	private void showLoadingScreen() {
		Bundle b = getIntent().getExtras();
		// The "appID" extra picks the app-swapping layout. That layout sets up no retry button, so
		// setupTimedOutView stays null, which retryRunnable checks for.
		if (b != null && b.containsKey("appID")) {
			this.setContentView(R.layout.app_swapping_setup_layout);
		} else {
			this.setContentView(R.layout.bootscreen_layout);
			setupTimedOutView = findViewById(R.id.setup_timeout_container);
			ImageButton retryButton = (ImageButton) findViewById(R.id.setup_timeout_retry_button);
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					retrieveSetup();
					// retrieveSetup already shows the loading dialog; the showDialog call below
					// shows the same managed dialog again.
					setupTimedOutView.setVisibility(View.INVISIBLE);
					showDialog(DIALOG_INTERNET_LOADING);
				}
			});
			// Sets the version footer for the screen
			setVersionFooter();
			//Displays banner if this app is for development
			showDevelopmentBannerIfDev();
		}
	}

	private void showDevelopmentBannerIfDev(){
		boolean inDev = getResources().getBoolean(R.bool.inDev);
		if (inDev) {
			View developmentBannerBackground = findViewById(R.id.developmentBannerBG);
			TextView developmentBannerTopTextView = (TextView) findViewById(R.id.developmentBannerTop);
			TextView developmentBannerBottomTextView = (TextView) findViewById(R.id.developmentBannerBottom);
			developmentBannerBackground.setVisibility(View.VISIBLE);
			developmentBannerTopTextView.setVisibility(View.VISIBLE);
			developmentBannerBottomTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * This method displays the version of the code that was built.
	 */
	private void setVersionFooter() {
		try {
			// The built version is fixed in the code here and in checkVersionNumber; the two must
			// be kept the same.
			DotVersion footerVersion = new DotVersion("180200");
			TextView poweredByTv = (TextView) findViewById(R.id.poweredByVersion);
			// An empty version string leaves the footer as the plain text with no bullet.
			if (!footerVersion.getVersion().equals("")) {
				poweredByTv.setText(getString(R.string.poweredByAware3NoVersion)
						+ "  \u2022 " + footerVersion.getVersion());
			} else {
				poweredByTv
						.setText(getString(R.string.poweredByAware3NoVersion));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check the app status from the configuration. If one is set then the
	 * disabled dialog is shown to the user, otherwise the version is checked.
	 */
	private void checkAppStatus() {

		HomeInfo homeInfo = null;
		String appStatus = null;

		homeInfo = ConfigurationManager.getInstance(this).getHomeInfo();

		if (homeInfo != null) {
			if (homeInfo.getPrefAppStatus() != null) {
				appStatus = homeInfo.getPrefAppStatus();
			}
		}

		// A status that is null, empty or the literal "Empty" counts as no status, and the check
		// goes on to the version.
		if (appStatus != null) {

			if (appStatus.isEmpty() == false && appStatus.contentEquals("Empty") == false) {
				showDialog(APP_STATUS_TRIGGERED);
			} else {
				// Check the 'supported number' and see if the app needs to be
				// updated
				checkVersionNumber();
			}

		} else {
			// No app status is needed to continue this
			checkVersionNumber();
		}

	}

	/**
	 * Comparison method to check if current version is the same as the one on
	 * the server
	 */
	private void checkVersionNumber() {

		DotVersion serverVersionNumber = null;
		DotVersion appVersionNumber = null;
		// With no home info nothing is launched and the loading dialog stays up until the timeout.
		if (ConfigurationManager.getInstance(this).getHomeInfo() != null) {
			serverVersionNumber = new DotVersion(
					ConfigurationManager.getInstance(this).getHomeInfo()
							.getPrefSupportedVersion());
			appVersionNumber = new DotVersion("180200");

			// Only an exact result of 1, server newer than the app, asks for an update; equal or
			// older lets the app load.
			if (serverVersionNumber.compareTo(appVersionNumber) == 1) {

				// We need to update, the other will just go ahead and load, the
				// version is either the same or newer
				showDialog(APP_UPDATE_NEEDED, null);

			} else {

				/*
				 * Creates new intent objects and launches the main app.
				 */

				Class layoutClass = null;
				HomeInfo homeInfo = ConfigurationManager.getInstance(this).getHomeInfo();
				
				// "tile" picks the grid home screen; any other style, including an unknown one,
				// picks the horizontal layout.
				if (homeInfo.getPrefLayoutStyle().equals("tile")) {
					layoutClass = HomeActivity.class;
				} else {
					layoutClass = HomeHorizontalActivity.class;
				}

				// Launches the home screen, passing on the selected module if any
				Intent openHomeActivity = new Intent(this, layoutClass);

				if (initial_module_id != null) {
					openHomeActivity.putExtra("moduleID", initial_module_id);
				}
				startActivity(openHomeActivity);

			}
		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		MyProgressDialog progressDialog = null;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert;
		switch (id) {
		case DIALOG_INTERNET_LOADING:
			// loading dialog
			progressDialog = MyProgressDialog.show(this, "", "", false, false);
			dialog = progressDialog;
			break;
		case DIALOG_INTERNET_ERROR:

			builder.setTitle("Connection Error");
			builder.setMessage("Please check your network connection and try again.");
			builder.setNegativeButton(R.string.error_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finish();
						}
					});
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
			});
			alert = builder.create();
			dialog = alert;
			break;

		case APP_STATUS_TRIGGERED:

			builder.setMessage("This app has been disabled. Please check back soon!");
			builder.setTitle("App Disabled");
			// alter settings of alert dialog
			builder.setCancelable(false);

			// define positive button listener
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Kills the process outright instead of finishing the activity, so the
							// user cannot get past a disabled app.
							System.exit(0);
						}
					});

			alert = builder.create();
			dialog = alert;
			break;
		case APP_UPDATE_NEEDED:

			builder.setMessage("This app is out of date. Please update it in the Marketplace.");
			builder.setTitle("Update Needed");
			// alter settings of alert dialog
			builder.setCancelable(false);

			// define negative button listener
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							System.exit(0);
						}
					});

			// define positive button listener
			builder.setPositiveButton("Update",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Launch market place
							Intent marketIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
							startActivity(marketIntent);
							startActivity(marketIntent);
							dialog.dismiss();
							System.exit(0);
						}
					});

			alert = builder.create();
			dialog = alert;
			break;
		default:
			break;

		}

		return dialog;
	}

}
