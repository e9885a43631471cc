package com.renbera.general;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbera.configuration.ConfigurationFetchCompletion;
import com.renbera.configuration.ConfigurationManager;
import com.renbera.configuration.HomeInfo;
import com.flurry.android.FlurryAgent;

import hu.evmetia.android.androidsoap.HttpTransport;
import hu.evmetia.android.androidsoap.Transport;
import hu.evmetia.android.androidsoap.soap.Envelope;
import hu.evmetia.android.androidsoap.soap.impl.SimpleBody;
import hu.evmetia.android.androidsoap.soap.impl.SimpleEnvelope;
import hu.evmetia.android.androidsoap.soap.impl.SimpleHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class should be the base for all modules downloaded and created. The goal of this base module is to take care of several different
 * resources to help new modules be made without copying an unnecessary amount of code from older modules. This is reached by this class taking
 * care of parsing objects, throwing up dialogs for loading and network problems, and other base purposes. You should use the available resources
 * in this class to help automate your module.
 * 
 * Important! When executing an AsyncTask based off of the BaseAsyncTask, be sure that the task is started on the main UI thread. If this is not
 * done, the AsyncTask may think it is on another ExecutorService and may cause the Dialog for loading to not be removed properly.
 */
public class BaseModule extends A3BannerNotificationActivity {
	/**
	 * These keys can be used to access values from intents launched from this package. These can be used to debug what module is giving off certain content. 
	 */
	public static String MODULE_ID_KEY = "com.aware3.module.id", MODULE_NAME_KEY = "com.aware3.module.name";

	public static boolean hasAndroidFlurry = true;
	
    /**
     * Resolved while the activity object is constructed, before onCreate runs.
     */
    protected ConfigurationManager configurationManager = ConfigurationManager.getInstance(getBaseContext());
    /**
     * Dialog id for the push opt-in prompt. It is kept apart from ids 1 to 4 and handled by
     * onCreateDialog(int), not by the Bundle variant.
     */
    protected final int SHOW_PUSH_OPTIN_DIALOG = 64184;
	
	/**
	 * This intent identifier is used to redirect the user to a module handled by Project AWARE. This module could be in any form, ranging from an RSS Feed, weather radar, or even content from Twitter.
	 * This intent shall invoke a specific module inside of this package with the Extra information {@link INTENT_REDIRECT_TO_MODULE_EXTRA_MODULEID} in mind. The {@link INTENT_REDIRECT_TO_MODULE_EXTRA_QUERY} can be sent along with the intent
	 * for modules like Google News or YouTube, where content could be parsed. More information is available in {@link INTENT_REDIRECT_TO_MODULE_EXTRA_MODULEID} or {@link INTENT_REDIRECT_TO_MODULE_EXTRA_QUERY}.
	 */
	public static final String INTENT_REDIRECT_TO_MODULE = "com.renbera.amp.redirectToModule";
	/**
	 * This string key is assigned to Strings which are used to identify Project AWARE modules in the backend. These can be accessed using the {@link INTENT_REDIRECT_TO_MODULE} inside of the {@link INTENT_REDIRECT_TO_MODULE_EXTRA_MODULEID} extra.
	 */
	public static final String INTENT_REDIRECT_TO_MODULE_EXTRA_MODULEID = "moduleID";
	
	/**
	 * Query String associated with {@link INTENT_REDIRECT_TO_MODULE_EXTRA_MODULEID}. These only can be used with modules which use a query like search string to further parse data. Several examples are YouTube and Google News modules.
	 */
	public static final String INTENT_REDIRECT_TO_MODULE_EXTRA_QUERY = "query";
	
	/**
	 * Requests caller to show a dialog expressing that there is a loading process happening until manually dismissed.
	 * 
	 * No data must be supplied or to be returned for this dialog.
	 */
	protected static final int INTERNET_LOADING_DIALOG = 1;
	
	/**
	 * Requests caller to show a dialog telling the user that the internet connection failed
	 * 
	 * No data must be supplied or returned for this dialog.
	 */
	protected static final int INTERNET_ERROR_DIALOG = 2;
	
	/**
	 * Requests caller to show a dialog telling the user that there was a problem with the data.
	 * 
	 * The data must be supplied in a {@link Bundle} in the form of a String and the key must be the final static String {@link EMPTY_DIALOG_MESSAGE_KEY}.
	 */
	protected static final int EMPTY_DIALOG = 3;
	
	/**
	 * (Optional) Bundle key which should be used to get a message for display to the user for the {@link EMPTY_DIALOG} call.
	 * 
	 * This is not a required key in which case the caller can just skip the {@link Bundle} and no info is needed. {@link EMPTY_DIALOG} will be set to a default message but can still be overriden using this key and setting the information on the {@link Bundle}.
	 */
	protected static final String EMPTY_DIALOG_MESSAGE_KEY = "empty_message";

	/**
	 * Requests caller to show a {@link AlertDialog} which will change according to data sent in the {@link Bundle} parameter. The following Strings contained within the parameter need to be set for the dialog to function correctly:
	 * 
	 * {@link BASIC_TEXT_DIALOG_TITLE_BUNDLE_KEY} - A key set to a string value used to set the title of the message.
	 * {@link BASIC_TEXT_DIALOG_MESSAGE_BUNDLE_KEY} - A key set to a string value used to set the message which is displayed for the dialog.
	 */
	protected static final int BASIC_TEXT_DIALOG = 4;
	
	/**
	 * Key to access {@link String} value which should be placed in the parameter when calling {@link BASIC_TEXT_DIALOG}. This key should be used to change the title value of the dialog. See {@link BASIC_TEXT_DIALOG} for details.
	 */
	protected static final String BASIC_TEXT_DIALOG_TITLE_BUNDLE_KEY = "dialog_title";
	
	/**
	 * Key to access {@link String} value which should be placed in the parameter when calling {@link BASIC_TEXT_DIALOG}. This key should be used to change the message value of the dialog. See {@link BASIC_TEXT_DIALOG} for details.
	 */
	protected static final String BASIC_TEXT_DIALOG_MESSAGE_BUNDLE_KEY = "dialog_message";
	
	/**
	 * This AsyncTask takes care of the low level background threading responsibilities.
	 */
	protected BaseAsyncTask baseAsyncTask;

	AppSupport.BannerDownloader bannerDownloader;

	protected ConfigurationFetchCompletion configurationFetchCompletion;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
				
	}

	@Override
	public void setContentView(int layoutResID){
		
		super.setContentView(layoutResID);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);
	}
	
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Prompt user for push notification opt in
        HomeInfo mHomeInfo = configurationManager.getHomeInfo();

        // The seen flag is saved before the dialog is shown. The prompt therefore appears at most
        // once, even if the user leaves without answering.
        if (!mHomeInfo.getPrefPushOptInSeen()) {
        	mHomeInfo.setPrefPushOptInSeen(true);
        	mHomeInfo.saveToPreferences(getApplicationContext());
        	showDialog(SHOW_PUSH_OPTIN_DIALOG);
        }
        
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// The Flurry session is ended here only when hasAndroidFlurry is set.
		if (hasAndroidFlurry)FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// Running tasks are cancelled on pause, and their references are cleared. A resumed
		// activity must start new tasks.
		if(baseAsyncTask != null && baseAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			baseAsyncTask.cancel(true);
			baseAsyncTask = null;
		}
		
		if ( bannerDownloader != null && bannerDownloader.getStatus() == AsyncTask.Status.RUNNING ) {
			bannerDownloader.cancel ( true );
			bannerDownloader = null;
		}
	}
	
	/**
	 * Provides creation for dialogs added as display methods to this base module. This is similar to any other method of creating a dialog and either needs to be overridden
	 * or ignored using {@link super} when building on to this class. Several defaults are available for downloaded modules to use to make error handling simple.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle arguments) {
		// Builds the shared dialogs for ids 1 to 4. BASIC_TEXT_DIALOG reads from arguments, so for
		// that id the Bundle must be non-null; EMPTY_DIALOG may come without one.
		Dialog dialogToReturn = null;

		switch (id) {
			case INTERNET_LOADING_DIALOG:

				MyProgressDialog loadingDialog = MyProgressDialog.show (this, "", "", false, true);
				dialogToReturn = loadingDialog;
				break;
				
			case INTERNET_ERROR_DIALOG:
				AlertDialog dialog = AppSupport.generateInternetErrorDialog (this);
				dialogToReturn = dialog;
				break;
			case EMPTY_DIALOG:
				// A message of exactly "Empty" is treated like a missing message and gets the
				// default text.
				if(arguments != null && arguments.containsKey(EMPTY_DIALOG_MESSAGE_KEY) && !(arguments.getString(EMPTY_DIALOG_MESSAGE_KEY).contentEquals("Empty")))
					dialogToReturn = AppSupport.generateEmptyDataDialog(this, arguments.getString(EMPTY_DIALOG_MESSAGE_KEY));
				else {
					dialogToReturn = AppSupport.generateEmptyDataDialog(this);
				}
				break;
			case BASIC_TEXT_DIALOG:
				AlertDialog.Builder basicTextDialogBuilder = new AlertDialog.Builder ( this );
				basicTextDialogBuilder.setMessage ( arguments.getString ( BASIC_TEXT_DIALOG_MESSAGE_BUNDLE_KEY ) );
				basicTextDialogBuilder.setTitle ( arguments.getString ( BASIC_TEXT_DIALOG_TITLE_BUNDLE_KEY ) );
				basicTextDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						dialog.dismiss();
					}
				});
				AlertDialog basicTextDialog = basicTextDialogBuilder.create();
				dialogToReturn = basicTextDialog;
				break;
			default:
				// Ids not listed here go to the superclass.
				dialogToReturn = super.onCreateDialog(id, arguments);
		}
		
		return dialogToReturn;
	}
	
	/**
	 * Looks up this activity's module by the id in the launch intent, so it fails the same way
	 * getModuleID does.
	 */
	protected MyModule getThisMod(){
		return ConfigurationManager.getInstance(this).getSingleModule(getModuleID());
	}
	
	protected String getEmptyCallMessage(){
		return getThisMod().getEmptyQueryMessage();
	}
	
	protected void openEmailSelector(String[] receipients){
		Intent openEmailApp = new Intent(android.content.Intent.ACTION_SEND);
		openEmailApp.setType("message/rfc822");
		openEmailApp.putExtra(android.content.Intent.EXTRA_EMAIL, receipients);
		startActivity(Intent.createChooser(openEmailApp, "Select Email Application"));
	}
	
	protected void showErrorDialog(){
		// The loading dialog is removed first so the error dialog does not appear alongside the
		// spinner.
		removeActivityDialog(INTERNET_LOADING_DIALOG);
		showDialog(INTERNET_ERROR_DIALOG);
	}
	
	protected void openPhoneApp(String phoneNumber){
		try{
			Intent callContact = new Intent (Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
			startActivity(callContact);
		} catch (ActivityNotFoundException anfe){
			Toast.makeText(this, "Please install a phone application", Toast.LENGTH_LONG).show();
		}
	}
	
	protected void openBrowser(String url){
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
		} catch (ActivityNotFoundException anfe){
			Toast.makeText(this, "Please install an internet browser application", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Reads initialTime as UTC and formats it in the device's default zone. Example: with a
	 * "HH:mm:ss" output format, a UTC time of 12:00:00 becomes 07:00:00 on a device at UTC-5.
	 */
	protected String convertAndParseTime(String initialTime, String initialTimeFormat, String finalTimeFormat) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(initialTimeFormat);

		SimpleDateFormat newFormat = new SimpleDateFormat(finalTimeFormat);

		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		newFormat.setTimeZone(TimeZone.getDefault());

		return newFormat.format(sdf.parse(initialTime));
	}

	protected String convertAndParseTime(String initialTime, String finalTimeFormat) throws ParseException{
		final String parseTime = "yyyy-MM-dd HH:mm:ss";

		// Default input pattern for the two-argument form, read as UTC.
		return convertAndParseTime(initialTime, parseTime, finalTimeFormat);

	}
	
	/**
	 * Any exception from removeDialog is swallowed, so callers can remove a dialog whether or not
	 * it was ever shown.
	 */
	protected void removeActivityDialog(int dialogID){
		try {
			removeDialog(dialogID);
		} catch (Exception e){
			
		}
	}
	
	/**
	 * Finds the ImageView with the passed in view ID inside the passed in view and sets its image to the passed in drawable resource ID. The view with the same ID
	 * in the activity layout is then made visible.
	 * @param viewID The android resource ID of the ImageView which will be grabbed from the passed in view.
	 * @param resourceID The android drawable resource ID of the image which will be set to the ImageView.
	 * @param view The view which contains the ImageView.
	 */
	
	protected void setImageViewImageWithDrawable(int viewID, int resourceID, View view){
		ImageView tempImageView = (ImageView) view.findViewById(viewID);
		tempImageView.setImageResource(resourceID);
		// The visibility is applied by id to the activity layout, not inside the passed view.
		testViewVisibility(viewID, View.VISIBLE);
	}
	
	protected void setTextViewText(int viewID, String textToSet){
		TextView view = (TextView)findViewById(viewID);
		testViewVisibility(view, View.VISIBLE);
		view.setText(textToSet);
	}
	
	protected void setWebViewHtml(int viewId, String textToSet){
		 WebView view = (WebView)findViewById(viewId); 
		 testViewVisibility(view, View.VISIBLE);
		 String mimeType = "text/html";
		 String encoding = "utf-8";
		
		 // Newlines become <br/> so line breaks survive in HTML. No other characters in the text
		 // are escaped.
		 String htmlText =  "<span style='font-family: sans; font-size:12px; '>"+textToSet.replaceAll("\n", "<br/>")+"</span>";
		view.loadDataWithBaseURL(null, htmlText, mimeType, encoding, null);
	}
	
	protected void setTextViewText(int viewID, String textToSet, View view){
		TextView tempTextView = (TextView) view.findViewById(viewID);
		tempTextView.setText(textToSet);
		testViewVisibility(tempTextView, View.VISIBLE);
	}
	
	protected void setTextViewText(TextView viewToSet, String textToSet){
		if(viewToSet != null){
			testViewVisibility(viewToSet, View.VISIBLE);
			viewToSet.setText(textToSet);
		}
	}
	
	protected void openMapsActivity(String addressToSearch){
		try{
            // The address is appended to the geo query as given, without encoding.
            Intent mapIntent = new Intent (Intent.ACTION_VIEW,Uri.parse("geo:0,0?q="+addressToSearch));
            startActivity(mapIntent);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "Please install a map application", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Checks the passed in view to ensure that the view is visible or gone depending on the int passed in. This will also prevent calling the setVisibility method if the visibilities are already set which
	 * can reduce a little bit of resources used. This does not toast or log the distinguishing of the view, so the methods which call this should assume that it can be null or give out safety messages.
	 * @param viewToTest The view which should have its visibility set.
	 * @param intendedVisibility The integer used to reset the view's visibility. This is usually View.GONE or View.VISIBLE.
	 */
	protected void testViewVisibility(View viewToTest, int intendedVisibility){
		// setVisibility is called only when the visibility changes. A null view is ignored.
		if(viewToTest != null && viewToTest.getVisibility() != intendedVisibility){
			viewToTest.setVisibility(intendedVisibility);
		} 
	}
	/**
	 * This method will wrap the functionality of finding and testing a view. If the view with the specified viewID should not be null and should have the specified
	 * visibility. Using this method can save several lines of code.
	 * @param viewID The view ID of the view to find using {@link findViewById(int)} which will be tested for visibility.
	 * @param intendedVisibility The visibility of the view which will be passed to {@link testViewVisibility(View, int)} method.
	 */
	protected void testViewVisibility(int viewID, int intendedVisibility){
		View viewToTest = findViewById(viewID);
		testViewVisibility(viewToTest, intendedVisibility);
	}
	/**
	 * This method works very similarly to {@link testViewVisibility(int, int)}, but here all views which are accessed using the this method are accessed from a parent view. 
	 * @param viewParent The parent which holds the view to test's visibility.
	 * @param viewID The ID of the view which should be tested.
	 * @param intendedVisibility The type of visibility which the view being tested should be.
	 */
	protected void testViewVisibilityWithParent(View viewParent, int viewID, int intendedVisibility){
		View viewToTest = viewParent.findViewById(viewID);
		testViewVisibility(viewToTest, intendedVisibility);
	}
	
	/**
	 * This method wraps all of the calls necessary to make a Soap call, using {@link generateEnvelope} and {@link generateTransport}. The passed in parameters are
	 * the ones placed directly inside of the &lt;soap:Body&gt;.
	 */
	protected final Object soapCall(Class classToReceive, HashMap parameters, String operationName, String soapAction) throws Exception {
		// Both endpoints come from default preferences ("envURL" and "httpTransURL"). Each is an
		// empty string when unset.
		Transport transport = generateTransport();
		HashMap<String, String> transportHeaders = new HashMap<String, String>();
		transportHeaders.put("SoapAction", soapAction);
		Envelope arrivingEnvelope = generateEnvelope(operationName, parameters);
		
		Object returnedObjectFromCall = transport.call(arrivingEnvelope, classToReceive, transportHeaders);

		
		return returnedObjectFromCall;
	}
	
	/**
	 * Generates a SimpleEnvelope instance to be used in a Soap call. This is used with an outside library, so some of the methods may be different. the advantage
	 * of simple envelope is that it provides automatic cleanness to the parameters that are passed into the request. 
	 * @return (new {@link SimpleEnvelope}) object Generated
	 */
	private final Envelope generateEnvelope(String methodName, HashMap parameters) {
		// The namespace passed to SimpleEnvelope is read from preferences on every call.
		Envelope envelopeToReturn = new SimpleEnvelope(getStringFromDefaultSharePrefs("envURL"));
		envelopeToReturn.setHeader(new SimpleHeader());
		envelopeToReturn.setBody(new SimpleBody(methodName, parameters));
		
		return envelopeToReturn;
	}
	
	/**
	 * Generates an HttpTransport object to be used in a Soap call. This will generate an oject ready to be called using an {@link Envelope} object.
	 * @return A new {@link HttpTransport} object that is ready to use.
	 */
	private final Transport generateTransport(){
		return new HttpTransport(getStringFromDefaultSharePrefs("httpTransURL"));
	}
	/**
	 * Wraps the userID specified by the caller in &lt;user&gt; tags and returns it.
	 * @param userID {@link String} user ID entered in SharedPreferences for the application.
	 * @return A new String which is ready for application reference.
	 */
	protected final String getUserParameter(String userID){
		String paramToReturn = "<user>" + userID + "</user>";
		return paramToReturn;
	}
	/**
	 * Wraps the query specified by the caller in &lt;query&gt; tags and returns it.
	 */
	protected final String getQueryParameter(String query) {
		String paramToReturn = "<query>" + query + "</query>";
		return paramToReturn;
	}
	/**
	 * @return String Concatenates the stored appID, appkey and devNum values into a single string and returns this string.
	 */
	protected final String getBasicParameters(){
		// The three values are joined with no separator. A missing key contributes "".
		return getStringFromDefaultSharePrefs("appID") + getStringFromDefaultSharePrefs("appkey")
				+ getStringFromDefaultSharePrefs("devNum");
	}
	/**
	 * @return String Returns the soap ready AppID from the default shared preferences.
	 */
	protected final String getAppIDParameter(){
		return getStringFromDefaultSharePrefs("appID");
	}
	/**
	 * @return String Returns the soap ready AppKey from the default shared preferences.
	 */
	protected final String getAppKeyParameter(){
		return getStringFromDefaultSharePrefs("appkey");
	}
	/**
	 * @return String Returns the soap ready Developer number from the default shared preferences.
	 */
	protected final String getDevParameter(){
		return getStringFromDefaultSharePrefs("devNum");
	}
	/**
	 * Gets the given string which corresponds to the String store in SharedPreferences.
	 * @param key - {@link String} value corresponding to the key by which the SharedPreference is accessed.
	 * @return The text value corresponding to the given key. If none was found, then an empty string is returned.
	 */
	private String getStringFromDefaultSharePrefs(String key){
		
		return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
	}
	
	/**
	 * This method grabs the module ID for a given module activity and returns it to the caller. This method gets the information from the activity intent which fired this activity, so
	 * this method shall work as long as the {@link MODULE_ID_KEY} was passed into the intent that fired this function.
	 * @return The module ID for the current module activity.
	 */
	protected String getModuleID() {
		// Needs MODULE_ID_KEY in the launch intent's extras. If the activity was started without
		// extras, getExtras() returns null and this call throws.
		return getIntent().getExtras().getString(MODULE_ID_KEY);
	}
	
	/**
	 * onPreExecute shows the loading dialog. Nothing here removes it on completion or on cancel,
	 * so subclasses must call removeLoadingDialog. Start the task on the main thread, as the class
	 * comment says.
	 */
	public abstract class BaseAsyncTask extends AsyncTask<String, Integer, Object> {
		
		/**
		 * This method shall provide the needed execution to stop any loading dialogs that were started in onPreExecute.
		 */
		protected void removeLoadingDialog(){
			removeActivityDialog(INTERNET_LOADING_DIALOG);
		}
		
		@Override
		protected void onPreExecute() {
			showDialog(INTERNET_LOADING_DIALOG);
		}
		
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   // The superclass handles the item first. The push menu titles are only checked when it
	   // returns false.
	   boolean ret = super.onOptionsItemSelected(item);
	   if ( !ret ) {
	      CharSequence title = item.getTitle();
			// After opting in or out, the menu is invalidated so its items can be rebuilt.
			if (title == "Enable Push Notifications" ) {
				setOptIn();
				this.supportInvalidateOptionsMenu();
				ret = true;
			} else if (title == "Disable Push Notifications") {
				setOptOut();
				this.supportInvalidateOptionsMenu();
				ret = true;
			}
	   }

	   return ret;
	}

	private void setOptOut() {
		((ApplicationHandler) this.getApplication()).gcmUnregistration();
	}

	private void setOptIn() {
		((ApplicationHandler) this.getApplication()).gcmRegistration();
	}
	
	/**
	 * Opens the module named by the redirect extra with request code 0. Nothing happens when the
	 * extra is missing or null.
	 */
	protected void openTargetedModule() {
		
		Intent intent = getIntent();
		if(intent.hasExtra(INTENT_REDIRECT_TO_MODULE_EXTRA_MODULEID)){
			String goToModule = intent.getStringExtra(INTENT_REDIRECT_TO_MODULE_EXTRA_MODULEID);
			if(goToModule!=null){
				ConfigurationManager confm = ConfigurationManager.getInstance ( this );
				MyModule newModule= confm.getSingleModule(goToModule);
				Intent newIntent = AppSupport.pairModuleIntent(newModule, this);
				startActivityForResult(newIntent,0);		
			} 
		}			
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only SHOW_PUSH_OPTIN_DIALOG is built here. Every other id gives null.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id) {
		case SHOW_PUSH_OPTIN_DIALOG:
			builder.setTitle ( "Push Notification Opt In" );
			builder.setMessage ( "This application features push notification support. Would you like to opt into this service?" );
			builder.setCancelable(true);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// "Yes" registers. "No" unregisters, which acts only if this process has
					// already registered.
					setOptIn ( );
					dialog.dismiss();	
					
				}
			});
			
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					setOptOut ( );
					dialog.dismiss();					
					
				}
			});
			dialog = builder.create();
			
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Simply uses JSONObjects put() method to add the value to the JSON object. This does not need to be used if you have created your own wrapper. This method return the same object
	 * that is passed into the parameter, and thus, will throw a JSONException if there was an error. To handle this Exception, either use a try/catch statement or throw the exception to
	 * a method that uses this method.
	 * @param jsonMessage A reference to an object which is being built to be a Json String. This JSONObject must be non null.
	 * @param tag The name of the Parameter of the value which is being put into the JSONObject. This can not be null.
	 * @param value The value which is associated to the added parameter.
	 * @return The same object that is passed into this method.
	 * @throws {@link JSONException}
	 */
	protected final JSONObject addJSONField(JSONObject jsonMessage, String tag, String value) throws JSONException{
		
		// Returns the same object so calls can be chained.
		jsonMessage.put(tag, value);
		
		
		return jsonMessage;
	}

}
