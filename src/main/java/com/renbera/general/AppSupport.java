/*
 * Static helpers for the rest of the app. Most network calls build a SOAP envelope whose request
 * string joins the configured appID, appKey and devNum values with XML-like tags. The envelope is
 * posted through an HttpTransport to the configured httpTransURL, and the reply is mapped onto an
 * API class. Every config value comes through getStringFromDefaultSharePrefs, which reads a field
 * of ConfigurationInfo, so each builder depends on the configuration being loaded first. The class
 * also decodes and downsamples Base64 images, caches banners in the files directory and on
 * external storage, wraps MyDBAdapter caches, builds error dialogs, and maps a module's type
 * string to a launch Intent. For banners, setBanner starts BannerDownloader, which reaches
 * getImageSingle, BitmapScaler and addImagesToSDcard in turn.
 */
package com.renbera.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.renbera.configuration.ConfigurationInfo;
import com.renbera.configuration.ConfigurationManager;
import com.renbera.general.api.Categories;
import com.renbera.general.api.Detail;
import com.renbera.general.api.DetailValues;
import com.renbera.general.api.Home;
import com.renbera.general.api.ImageSingle;
import com.renbera.general.api.ImageThumb;
import com.renbera.general.api.ItemDetails;
import com.renbera.general.api.Links;
import com.renbera.general.api.Map;
import com.renbera.general.api.Maps;
import com.renbera.general.api.Marker;
import com.renbera.general.api.MediaBooks;
import com.renbera.general.api.MediaStreaming;
import com.renbera.general.api.MediaStreamings;
import com.renbera.general.api.Notifications;
import com.renbera.general.api.PictureThumbs;
import com.renbera.general.api.PostWall;
import com.renbera.general.api.Things;
import com.renbera.general.api.WallPosts;
import com.renbera.helpers.DotVersion;
import com.renbera.helpers.JsonUrlParser;
import com.renbera.modules.aboutus.AboutUs;
import com.renbera.modules.audio.AudioActivity;
import com.renbera.modules.audio.InternalMediaPlayer;
import com.renbera.modules.calendarfeed.CalendarFeedActivity;
import com.renbera.modules.call.CallActivity;
import com.renbera.modules.ccb.ModuleActivity;
import com.renbera.modules.ccb.calendar.CCBCalendarActivity;
import com.renbera.modules.ccb.login.CCBLoginActivity;
import com.renbera.modules.ccb.smallgroups.CCBGroupQueryChooserActivity;
import com.renbera.modules.checkin.CheckinActivity;
import com.renbera.modules.hunt.HuntLocationOverviewActivity;
import com.renbera.modules.idcard.IdCard;
import com.renbera.modules.kidslivewell.KLWAllRestaurantsActivity;
import com.renbera.modules.kidslivewell.KLWSearchActivity;
import com.renbera.modules.locations.LocationInfoActivity;
import com.renbera.modules.notifications.NotificationView;
import com.renbera.modules.podcast.PodcastActivity;
import com.renbera.modules.rss.RSSActivity;
import com.renbera.modules.things.ThingsModule;
import com.renbera.modules.urllist.UrlListView;
import com.renbera.modules.videofeed.VideoFeedActivity;
import com.renbera.modules.webview.InternalWebview;

import hu.evmetia.Base64Encoder;
import hu.evmetia.android.androidsoap.HttpTransport;
import hu.evmetia.android.androidsoap.Transport;
import hu.evmetia.android.androidsoap.soap.Envelope;
import hu.evmetia.android.androidsoap.soap.impl.SimpleBody;
import hu.evmetia.android.androidsoap.soap.impl.SimpleEnvelope;
import hu.evmetia.android.androidsoap.soap.impl.SimpleHeader;
import hu.evmetia.commons.ExtranalStorage;
import hu.evmetia.commons.InternetCheckClass;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javadz.beanutils.PropertyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSupport extends Activity {

	private static InternalMediaPlayer player;



	/**
	 * Fires an ACTION_VIEW intent for the parsed URL and lets the system choose a handler;
	 * startActivity throws ActivityNotFoundException when nothing on the device can handle the
	 * URI.
	 */
	public static void openBrowser(String URL, Context con){
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setData(Uri.parse(URL)); 
		con.startActivity(intent); 
	}

	/**
	 * Blocks the calling thread until the geocoding reply has been read in full. Returns null when
	 * loc is null, when the connection or read fails, or when the body is not a JSON object. Each
	 * failure is only logged and is not rethrown.
	 */
	public static JSONObject getGeocodingJSONfromGoogle(Location loc){
		JSONObject jArray = null;
		if(loc != null){
			// build a url
			String latString = Double.toString(loc.getLatitude());
			String longString = Double.toString(loc.getLongitude());

			Log.d(AppSupport.class, "location lat: "+latString+" long: "+longString);

			// Coordinates keep Double.toString formatting, so latitude 47.5 and longitude 19.04
			// produce latlng=47.5,19.04 in the query.
			String g_url = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true", latString, longString);
			try {
				URL geocode = new URL(g_url);
				HttpURLConnection yc = (HttpURLConnection) geocode.openConnection();

				InputStream is = new BufferedInputStream(yc.getInputStream());
				// The geocoding reply is JSON, sent as UTF-8.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine strips line terminators, so a newline is added back to keep the
					// body's line structure before parsing.
					line += "\n";
					sb.append(line);
				}
				is.close();
				String result = sb.toString();

				// JSONException is caught before the general Exception, so a malformed reply logs
				// a parse error and a network failure logs a connection error; both leave jArray
				// null.
				jArray = new JSONObject(result);  

			} catch (JSONException e) {  
				Log.e("log_tag", "Error parsing data "+e.toString());  
			} catch (Exception e) {  
				Log.e("log_tag", "Error in http connection "+e.toString());
			}

		}
		return jArray;
	}

	/*
	 * Serialize any Obj into Base64 encoded String
	 */
	public static String objectToString(Serializable obj){
		// The class name is logged before any null check, so a null obj throws
		// NullPointerException here. Otherwise the object graph is Java-serialized into memory and
		// Base64-encoded with DEFAULT flags, which add line breaks; stringToObject decodes with
		// the same flags. An object holding a non-serializable field makes writeObject throw an
		// IOException subclass, and the method then returns null.
		Log.d("Serializer", "Serializing: "+obj.getClass().getSimpleName());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String encoded = null;
		try {
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			// The encoded bytes are plain Base64 characters, so turning them into a String with
			// the platform charset keeps them intact.
			encoded = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	/**
	 * Reverses objectToString: Base64-decodes the text, then reads one object back. The caller
	 * must cast the result to the expected type.
	 */
	public static Object stringToObject(String encoded){
		// Base64.decode throws IllegalArgumentException on malformed input. This call sits outside
		// the try, so that exception reaches the caller instead of producing null.
		byte[] data = Base64.decode(encoded, Base64.DEFAULT);
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object o = ois.readObject();
			ois.close();
			return o;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException or ClassNotFoundException, for example when the stored
		// class no longer exists in the app.
		return null;
	}
	
	/**
	 * Builds, but does not show, a connection-error dialog tied to act. Both the OK button and
	 * cancelling (back key or touch outside) dismiss the dialog and finish the activity, so the
	 * screen always closes once the dialog goes away.
	 */
	public static Dialog genInternetErrorDialog(Activity act){
		final Activity myAct = act;
		AlertDialog.Builder ad = new AlertDialog.Builder(act);
		ad.setTitle("Connection Error");
		ad.setMessage("Please check your network connection and try again.");
		ad.setNegativeButton(R.string.error_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				myAct.finish();
			}
		});
		// Cancelable is on, so the cancel listener below is the path taken by the back key and
		// must finish the activity just as the button does.
		ad.setCancelable(true);
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				myAct.finish();
			}
		});

		return ad.create();
	}

	/**
	 * Html.fromHtml drops the markup and resolves entities; toString then discards the styling
	 * spans, so only plain text remains, e.g. "<b>Tom &amp; Ann</b>" becomes "Tom & Ann".
	 */
	public static String parseHTMLToString(String text){
		String toReturn;
		Spanned span = Html.fromHtml(text);
		toReturn = span.toString();
		return toReturn;
	}

	/*
	 * Reflectively returns the contents of a field of the configuration info.
	 */
	public static String getStringFromDefaultSharePrefs(Context con, String prefID){
		// Reads the named field of the current ConfigurationInfo and returns it as a String.
		// getDeclaredField only finds fields declared on info's own runtime class, not inherited
		// ones. An unknown name makes it throw, which is printed and leaves receivedField null, so
		// the property read is skipped. The value itself is read through PropertyUtils by the same
		// name, and a non-String value fails the cast inside the try. Every failure, and a missing
		// configuration, yields null.
		String returnValue = null;
		com.renbera.configuration.ConfigurationInfo info = ConfigurationManager.getInstance(con).getConfigurationInfo();
		if (info != null){
			Field receivedField = null;
			try {
				receivedField = info.getClass().getDeclaredField(prefID);
				receivedField.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The field lookup serves as an existence check; only names that match a declared
			// field reach PropertyUtils.
			if (receivedField != null){
				try {
					returnValue = (String)PropertyUtils.getProperty(info, prefID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return returnValue;
	}


	/**
	 * Synchronous login: builds a request with the escaped user name and password and posts it as
	 * operation urn:home. The reply is mapped onto Home, the same type getHome returns. Transport
	 * exceptions propagate to the caller.
	 */
	public static Home userLogin(Context con, String user, String pass) throws Exception{
		Home home = null;
		String operation = "urn:home";
		Envelope env = generateUserLoginEnvelope(con,user,pass, operation);
		HashMap<String,String> headers = new HashMap<String, String>();
		headers.put("Soapaction", "urn:amp#home");

		// The transport endpoint (httpTransURL) and the envelope namespace (envURL) are separate
		// configuration fields; every call in this class reads both.
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		trans.setDEBUG(true);
		home = trans.call(env, Home.class, headers);
		return home;
	}


	/*
	 * The Id of the item passed into this method is simply its position.
	 */
	public static MediaStreaming getMediaStreamingAtPosition(int position, Context con) {
		// A new adapter is created for each lookup; no adapter is kept between calls.
		MyDBAdapter db = new MyDBAdapter(con);

		MediaStreaming m = null;
		// The list position is shifted by two before the adapter lookup, so position 0 asks the
		// adapter for 2 and position 5 asks for 7.
		m = db.getMediaStreamingAtPosition(position +2);
		return m;
	}

	/*
	 * Builds the list request and hands it to the given task; the result arrives in the task.
	 */
	public static Object genericListDownload(int start, int limit, String operation, String soapAction, Class<?> className, GeneralListAsyncTask glat, Context con) {
		// Builds a paged list request, starts glat on it and returns immediately, without waiting
		// for the reply.
		Envelope env = new SimpleEnvelope(getStringFromDefaultSharePrefs(con, "envURL"));
		env.setHeader(new SimpleHeader());
		HashMap<String, Object> params = new HashMap<String, Object>();

		String requestString = defaultString(con);

		// start and limit both 0 keep the empty paging tags. Other values go through the int
		// overload of defaultStringWithStartLimit: (20, 10) produces
		// <start>20</start><limit>10</limit>, and (-1, -1) falls back to the empty tags.
		if (start == 0 && limit == 0){
			requestString = defaultString(con);
		}else{
			requestString = defaultStringWithStartLimit(start, limit, con);
		}

		params.put("request", requestString);
		env.setBody(new SimpleBody(operation, params));

		HashMap<String,String> headers = new HashMap<String, String>();
		headers.put("Soapaction", soapAction);


		Object obj = null;
		// The array order must match the casts in GeneralListAsyncTask.doInBackground: envelope,
		// reply class, header map, then Context.
		Object[] objs = {env, className, headers, con};

		try{
			// An AsyncTask instance runs only once; passing a glat that was already executed makes
			// execute throw IllegalStateException, which is printed here and not rethrown.
			glat.execute(objs);
		} catch (Exception e){
			e.printStackTrace();
		}	
		return obj;
	}

	/**
	 * Values are inserted without escaping; the callers shown pass decimal integer strings only.
	 */
	private static String generateStartTag(String start){
		String toReturn = "<start>"+start+"</start>";
		return toReturn;
	}

	private static String generateLimitTag(String limit){
		String toReturn = "<limit>"+limit+"</limit>";
		return toReturn;
	}

	/**
	 * Envelope for an operation that takes the default request: config values plus empty start and
	 * limit tags. The synchronized statics here all lock AppSupport.class, so they never run
	 * concurrently with one another.
	 */
	private synchronized static Envelope generateEnvelope(String operationName, Context con){
		Envelope env = new SimpleEnvelope(getStringFromDefaultSharePrefs(con, "envURL"));
		env.setHeader(new SimpleHeader());
		env.setBody(new SimpleBody(operationName, generateDefaultRequests(con)));
		return env;
	}

	private static Envelope generateUserLoginEnvelope(Context con, String username, String pass, String operationName){
		// The login request carries an empty app tag, the escaped credentials and devNum, but no
		// appID, appKey or paging tags.
		Envelope env = new SimpleEnvelope(getStringFromDefaultSharePrefs(con, "envURL"));
		env.setHeader(new SimpleHeader());
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The user name and password are escaped as XML text, so a '<' or '&' in either stays text.
		request.put("request", "<app></app><user>"+TextUtils.htmlEncode(username)+"</user><key>"+TextUtils.htmlEncode(pass)+"</key>"+getStringFromDefaultSharePrefs(con, "devNum"));
		HashMap<String, Object> parameters = generateHashMap();
		env.setBody(new SimpleBody(operationName, request));
		parameters.put("request", request.get("request"));
		return env;
	}

	public static Envelope generateSetupEnvelope(String operationName, String user, Context con){
		// The setup request joins appID, an empty user tag, appKey and devNum, with no paging
		// tags. getHome sends it as urn:home.
		Envelope env = new SimpleEnvelope(getStringFromDefaultSharePrefs(con, "envURL"));
		env.setHeader(new SimpleHeader());
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", getStringFromDefaultSharePrefs(con, "appID")+"<user></user>"+getStringFromDefaultSharePrefs(con, "appKey")+getStringFromDefaultSharePrefs(con, "devNum"));
		HashMap<String, Object> parameters = generateHashMap();
		env.setBody(new SimpleBody(operationName, request));
		parameters.put("request", defaultString(con));
		return env;
	}

	/**
	 * Returns a new, empty, mutable map on every call, so callers never share parameter maps.
	 */
	public static HashMap<String, Object> generateHashMap(){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		return parameters;
	}

	/**
	 * Paged query envelope. The body holds the default string with paging tags, an empty record
	 * tag and the JSON text escaped as XML, so its quotes and brackets travel as entities.
	 */
	private synchronized static Envelope generateEnvelopeWithJSONQuery(String operationName, String jsonStr, Context con, int start, int limit){
		Envelope env = new SimpleEnvelope(getStringFromDefaultSharePrefs(con, "envURL"));
		env.setHeader(new SimpleHeader());
		env.setBody(new SimpleBody(operationName, generateDefaultRequestsWithJSON(jsonStr, con, start,limit)));
		return env;
	}

	/**
	 * Unlike the paged overload, this body holds only the escaped query tag, with no app identity;
	 * the Context is used just for the envelope URL.
	 */
	private synchronized static Envelope generateEnvelopeWithJSONQuery(String operationName, String jsonStr, Context con){
		Envelope env = new SimpleEnvelope(getStringFromDefaultSharePrefs(con, "envURL"));
		env.setHeader(new SimpleHeader());
		env.setBody(new SimpleBody(operationName, generateDefaultRequestsWithJSON(jsonStr)));
		return env;
	}

	private synchronized static Envelope generateCategoriesEnvelope(String operationName, Context con){
		Envelope env = new SimpleEnvelope(getStringFromDefaultSharePrefs(con, "envURL"));
		env.setHeader(new SimpleHeader());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// This builder and generateDefaultRequestsWithRequestID put their text under the parameter
		// name requests, while the other builders use request. An operation must be sent with the
		// name its builder uses. No paging tags are added here.
		hashmap.put("requests", getStringFromDefaultSharePrefs(con, "appID") + getStringFromDefaultSharePrefs(con, "appKey") + getStringFromDefaultSharePrefs(con, "devNum"));
		env.setBody(new SimpleBody(operationName, hashmap));
		return env;
	}

	public static PostWall postToWall(Bundle data, String msg, String imgData, Context con) throws Exception{
		// The Bundle must carry id, fname and lname strings. They are escaped and placed in the
		// fn, ln and fbID tags of a synchronous urn:post_wall call.
		String id = data.getString("id");
		String fname = data.getString("fname"); 
		String lname = data.getString("lname");
		PostWall pw = null;
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		trans.setDEBUG(true);
		HashMap<String,String> headers = new HashMap<String, String>();
		Envelope env = new SimpleEnvelope(getStringFromDefaultSharePrefs(con, "envURL"));
		env.setHeader(new SimpleHeader());
		// The parameters are sent under request, after the default-style identity prefix.
		HashMap<String, Object> parameters = generateHashMap();
		// The start and limit tags stay empty, and the name, ID and post values are escaped as
		// XML text.
		parameters.put("request", getStringFromDefaultSharePrefs(con, "appID") + getStringFromDefaultSharePrefs(con, "appKey") + getStringFromDefaultSharePrefs(con, "devNum") + "<start></start><limit></limit><fn>"+TextUtils.htmlEncode(fname)+"</fn><ln>"+TextUtils.htmlEncode(lname)+"</ln><fbID>"+TextUtils.htmlEncode(id)+"</fbID>"+decidePostTag(msg)+decideImageTag(imgData));
		// The full request text, including any image payload, is written to the debug log.
		Log.d(AppSupport.class.getSimpleName(), "Data"+parameters.get("request"));
		env.setBody(new SimpleBody("urn:post_wall", parameters));
		headers.put("SoapAction", "urn:amp#post_wall");	
		pw = trans.call(env, PostWall.class, headers);
		return pw;
	}

	/**
	 * A null message still sends an empty post element. Otherwise the text is escaped, so "a & b"
	 * is sent as <post>a &amp; b</post>.
	 */
	private static String decidePostTag(String msg){
		return (msg == null) ? "<post></post>" : "<post>"+TextUtils.htmlEncode(msg)+"</post>";
	}

	/**
	 * Unlike the post text, the image data goes in unescaped; null gives an empty img element.
	 */
	private static String decideImageTag(String data){
		return (data != null) ? "<img>"+data+"</img>" : "<img></img>" ;
	}

	public static ImageSingle getImageSingle(String request, Context con) throws Exception{
		// The request id serves both as the record tag and as the cache file name.
		// retrieveImageDataFromCache, getParentImageDataFromCacheAfterDownload and
		// BannerDownloader find the downloaded image by that same id, and a later download of the
		// same id replaces the file.
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		ImageSingle sm = null;
		HashMap<String,String> headers = new HashMap<String, String>();
		Envelope env = generateEnvelopeWithRequest("urn:image", request, con);
		headers.put("Soapaction", "urn:amp#image_single");
		trans.setDEBUG(true);
		sm = trans.call(env, ImageSingle.class, headers);
		// Kept as it came, Base64, under the requested id in the files directory, where the banner
		// and map screens read it.
		FileOutputStream out = new FileOutputStream(new File(con.getFilesDir(), request));
		// US-ASCII maps each Base64 character to one byte, so the file holds exactly the
		// characters of the reply.
		out.write(sm.getImgData().getBytes("US-ASCII"));
		out.close();
		return sm;
	}

	/**
	 * Reads the PNG written by addImagesToSDcard from the Banners folder on external storage. A
	 * missing file returns null. Data that BitmapFactory cannot decode also comes back as null.
	 */
	public static Bitmap getImageBitmapFromSdCard(String imageName){
		String path = ExtranalStorage.getFilePath() +"/Banners/"+imageName;
		Bitmap myBitmap;
		try {
			String state = Environment.getExternalStorageState();
			FileInputStream fileInputStream=new FileInputStream(path);
			BufferedInputStream bufferInputStream=new BufferedInputStream(fileInputStream);
			myBitmap = BitmapFactory.decodeStream(bufferInputStream);
		} catch (FileNotFoundException e) {
			myBitmap = null;
		}
		return myBitmap;

	}

	/**
	 * Saves bitmap as Banners/imageName on external storage, replacing any file of that name, so
	 * getImageBitmapFromSdCard can find it on the next run.
	 */
	public static void addImagesToSDcard(Bitmap bitmap, String imageName) {
		OutputStream outStreamFile;
		File file = null;	

		try {
			String state = Environment.getExternalStorageState();
			// mkdirs creates any missing parents, so the first save works on a fresh install.
			File pathfile = new File(ExtranalStorage.getFilePath() + "/Banners/");
			if(!pathfile.exists()) 
				pathfile.mkdirs();
			file = new File(ExtranalStorage.getFilePath()+ "/Banners/" + imageName);
		} catch (Exception e) { }
		try {
			String state = Environment.getExternalStorageState();
			outStreamFile = new FileOutputStream(file);
			state = Environment.getExternalStorageState();
			// PNG is lossless and ignores the quality argument; the banner is read back exactly as
			// it was scaled.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStreamFile);
			outStreamFile.flush();
			outStreamFile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {}
	}


	/**
	 * Synchronous paged query against urn:things. queryString is sent as escaped JSON text, and
	 * the headers and body are logged before the call.
	 */
	public static Things getThings(Context con, int start, int limit, String queryString) throws Exception{
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		Things things = null;
		HashMap<String,String> headers = new HashMap<String, String>();
		Envelope env = generateEnvelopeWithJSONQuery("urn:things", queryString, con, start, limit);
		headers.put("Soapaction", "urn:amp#things");
		Log.d(con, "things headers: "+headers);
		Log.d(con, "Things Body: "+env.getBody().toString());
		things = trans.call(env, Things.class, headers);
		return things;
	}

	public static Categories getCategories(Context con, String moduleID) throws Exception{
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		Categories categories = null;
		HashMap<String,String> headers = new HashMap<String, String>();
		// The JSON is built by concatenation and then escaped, so moduleID 12 is sent as
		// <query>{&quot;module&quot;: &quot;12&quot;}</query>. Paging of -1,-1 leaves the start
		// and limit tags empty.
		Envelope env = generateEnvelopeWithJSONQuery("urn:categories", "{\"module\": \""+moduleID+"\"}", con, -1, -1);
		headers.put("Soapaction", "urn:amp#categories");
		categories = trans.call(env, Categories.class, headers);
		return categories;
	}

	/**
	 * Returns the null from genericListDownload; the WallPosts reply arrives as glat's
	 * doInBackground result.
	 */
	public static WallPosts getWallPosts(GeneralListAsyncTask glat, int start, int limit, Context con) throws Exception{
		return (WallPosts) genericListDownload(start, limit, "urn:wall_posts", "urn:amp#wall_posts", WallPosts.class, glat, con);
	}

	/**
	 * An empty record id gives a request ending in <record></record>. The reply is mapped onto
	 * Notifications, and exceptions propagate.
	 */
	public static Notifications getNotifications(Context con) throws Exception{
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		Notifications ns = null;
		HashMap<String,String> headers = new HashMap<String, String>();
		Envelope env = generateEnvelopeWithRequest("urn:notifications", "", con);
		headers.put("Soapaction", "urn:amp#notifications");
		ns = trans.call(env, Notifications.class, headers);
		return ns;
	}

	/**
	 * Same request shape as getNotifications, sent as urn:media_streamings.
	 */
	public static MediaStreamings getMediaStreams(Context con) throws Exception{
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		MediaStreamings ms = null;
		HashMap<String,String> headers = new HashMap<String, String>();
		Envelope env = generateEnvelopeWithRequest("urn:media_streamings", "", con);
		headers.put("Soapaction", "urn:amp#media_streamings");
		ms = trans.call(env, MediaStreamings.class, headers);
		return ms;
	}

	/**
	 * Same empty-record request, sent as urn:media_books.
	 */
	public static MediaBooks getMediaBooks(Context con) throws Exception{
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		MediaBooks mb = null;
		HashMap<String,String> headers = new HashMap<String, String>();
		Envelope env = generateEnvelopeWithRequest("urn:media_books", "", con);
		headers.put("Soapaction", "urn:amp#media_books");
		mb = trans.call(env, MediaBooks.class, headers);
		return mb;
	}

	/**
	 * Same empty-record request, sent as urn:links.
	 */
	public static Links getLinks(Context con) throws Exception{
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		Links links = null;
		HashMap<String,String> headers = new HashMap<String, String>();
		Envelope env = generateEnvelopeWithRequest("urn:links", "", con);
		headers.put("Soapaction", "urn:amp#links");
		links = trans.call(env, Links.class, headers);
		return links;
	}

	/**
	 * Fetches every map with an empty record id but keeps only the first map's markers.
	 */
	public static ArrayList<Marker> getMarkers(Context con, String record) throws Exception{
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		ArrayList<Marker> list;
		HashMap<String,String> headers = new HashMap<String, String>();
		Envelope env = generateEnvelopeWithRequest("urn:maps", "", con);
		headers.put("Soapaction", "urn:amp#maps");
		// The transport call sits outside the try, so network and mapping exceptions still reach
		// the caller.
		Maps maps = trans.call(env, Maps.class, headers);

		// An empty map list or missing markers throw inside this block and turn into a null return
		// rather than an empty list.
		try{
			Map map = maps.getItem().get(0);
			list = new ArrayList<Marker>();
			for(Marker m : map.getMarkers().getItem()){
				list.add(m);
			}
			
		} catch(Exception e){
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Synchronous urn:home call using the setup request, with no user credentials; userLogin is
	 * the credentialed form.
	 */
	public static Home getHome(Context con) throws Exception{
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		Home home = null;
		Envelope env = generateSetupEnvelope("urn:home", "", con);
		HashMap<String,String> headers = new HashMap<String, String>();
		headers.put("Soapaction", "urn:amp#home");
		home = trans.call(env, Home.class, headers);
		return home;
	}


	/**
	 * The record id is inserted unescaped after the default string. The callers shown pass an
	 * empty string or a numeric image id.
	 */
	private static Envelope generateEnvelopeWithRequest(String operationName,String request, Context con){
		Envelope env = new SimpleEnvelope(getStringFromDefaultSharePrefs(con, "envURL"));
		env.setHeader(new SimpleHeader());
		env.setBody(new SimpleBody(operationName, AppSupport.generateDefaultRequestsWithRequestID(request, con)));
		return env;
	}

	/**
	 * Paged, asynchronous form of getPictures; like getWallPosts it returns null, and the thumbs
	 * arrive in glat.
	 */
	public static PictureThumbs getPicturesAsync(GeneralListAsyncTask glat, int start, int limit, Context con) throws Exception{
		String operation = "urn:picture_thumbs";
		return (PictureThumbs) genericListDownload(start, limit, operation, "urn:amp#picture_thumbs", PictureThumbs.class, glat, con);
	}


	/**
	 * Synchronous and unpaged: the request carries empty start and limit tags.
	 */
	public static PictureThumbs getPictures(Context con) throws Exception{
		Transport trans = new HttpTransport(getStringFromDefaultSharePrefs(con, "httpTransURL"));
		PictureThumbs sm = null;
		HashMap<String,String> headers = new HashMap<String, String>();
		Envelope env = generateEnvelope("urn:picture_thumbs", con);
		headers.put("Soapaction", "urn:amp#picture_thumbs");
		sm = trans.call(env, PictureThumbs.class, headers);
		return sm;
	}

	/**
	 * The three adapter calls are scoped to modID and run in a fixed order. resetDownloadRecord
	 * runs before any thumb is stored and clearOldPics after all are stored. With an empty list
	 * the reset and the clear still run.
	 */
	public static void storePicData(java.util.List<ImageThumb> pt, Context con, String modID){
		com.renbera.general.MyDBAdapter db = new com.renbera.general.MyDBAdapter(con);
		db.resetDownloadRecord(modID);
		for(ImageThumb it : pt){
			db.storeIntoPictureTable(it, modID);
		}
		db.clearOldPics(modID);
	}

	/**
	 * Thin wrapper; opens a new adapter for the single reset call.
	 */
	public static void resetMediaDownloadState(Context con){
		com.renbera.general.MyDBAdapter db = new com.renbera.general.MyDBAdapter(con);
		db.resetMediaStreamingDownloadRecord();
	}

	/**
	 * Thin wrapper over clearOldMediaStreamingItems on a new adapter.
	 */
	public static void deleteOldMediaItems(Context con){
		com.renbera.general.MyDBAdapter db = new com.renbera.general.MyDBAdapter(con);
		db.clearOldMediaStreamingItems();
	}

	/**
	 * Clears only the picture rows stored under modID.
	 */
	public static void dumpPicCache(Context con, String modID){
		com.renbera.general.MyDBAdapter db = new com.renbera.general.MyDBAdapter(con);
		db.clearPicTable(modID);
	}


	/*
	 *	Generate an Internet Error Dialog 
	 */
	public static AlertDialog generateInternetErrorDialog(final Activity con){
		//alert dialog
		AlertDialog.Builder ad = new AlertDialog.Builder(con);
		// Same behaviour as genInternetErrorDialog, typed as AlertDialog; the final parameter lets
		// the listeners finish the activity directly.
		ad.setTitle("Connection Error");
		ad.setMessage("Please check your network connection and try again.");
		ad.setNegativeButton(R.string.error_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				con.finish();
			}
		});

		ad.setCancelable(true);
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				con.finish();
			}
		});
		return ad.create();
	}

	/**
	 * The Ok button only dismisses, so unlike the connection-error dialogs the current activity
	 * stays open.
	 */
	public static Dialog generateEmptyDataDialog(Context con, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(message);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Uses the module_default_empty_query string resource as the message.
	 */
	public static Dialog generateEmptyDataDialog(Context con){
		String msg = con.getString(R.string.module_default_empty_query);
		return generateEmptyDataDialog(con, msg);
	}

	/**
	 * The id is rendered as decimal text, so 57 becomes "57" in both the record tag and the cache
	 * file name.
	 */
	public static ImageSingle getImageSingle(int request, Context con) throws Exception{
		return getImageSingle(Integer.toString(request), con);
	}


	/**
	 * Default unpaged request body under the parameter name request.
	 */
	private static HashMap<String, Object> generateDefaultRequests(Context con){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("request", defaultString(con));
		return parameters;
	}
	
	/**
	 * Returns whatever count the adapter reports for the given id.
	 */
	public static int getPicCount(Context con, String appID){
		MyDBAdapter db = new MyDBAdapter(con);
		return db.queryPicThumbTableSize(appID);
	}


	/**
	 * Paging follows the int rules of defaultStringWithStartLimit: both values negative leave the
	 * tags empty.
	 */
	private static HashMap<String, Object> generateDefaultRequestsWithJSON(String jsonStr, Context con, int startVal, int limitVal){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("request", defaultStringWithStartLimit(startVal,limitVal, con)+"<record></record><query>"+TextUtils.htmlEncode(jsonStr)+"</query>");
		Log.d(AppSupport.class, "requests:-1- "+parameters);
		return parameters;
	}

	/**
	 * Query-only body with no app identity or paging.
	 */
	private static HashMap<String, Object> generateDefaultRequestsWithJSON(String jsonStr){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("request", "<query>"+TextUtils.htmlEncode(jsonStr)+"</query>");
		Log.d(AppSupport.class, "requests:-2- "+parameters);
		return parameters;
	}

	/**
	 * Joins the three config values. A missing value is concatenated as the text null, so the
	 * request always has this shape even when the configuration is incomplete.
	 */
	private static String defaultString( Context con){
		return getStringFromDefaultSharePrefs(con, "appID")+getStringFromDefaultSharePrefs(con, "appKey")+getStringFromDefaultSharePrefs(con, "devNum")+"<start></start><limit></limit>";
	}

	/**
	 * String form: the values are copied into the tags as given.
	 */
	private static String defaultStringWithStartLimit(String startVal, String limitVal, Context con){
		return getStringFromDefaultSharePrefs(con, "appID")+getStringFromDefaultSharePrefs(con, "appKey")+getStringFromDefaultSharePrefs(con, "devNum") + generateStartTag(startVal)+generateLimitTag(limitVal);
	}

	/**
	 * Turns int paging into tags. Both values negative means no paging. Otherwise only a start of
	 * exactly -1 becomes 0, and other values pass through: (-1, 25) gives start 0 and limit 25,
	 * and (5, -1) gives start 5 and limit -1.
	 */
	private static String defaultStringWithStartLimit(int startVal, int limitVal, Context con){
		String sval, lval;
		if (startVal < 0 && limitVal < 0){
			return defaultString(con);
		}else{
			sval = Integer.toString(startVal == -1?0:startVal);
			lval = Integer.toString(limitVal);
			return defaultStringWithStartLimit(sval, lval, con);
		}
	}

	/**
	 * The record id is not escaped.
	 */
	private static String generateRequestTag(String request){
		return "<record>"+request+"</record>";
	}

	/**
	 * Example: request 57 gives the default string followed by <record>57</record>, under the
	 * parameter name requests.
	 */
	private static HashMap<String, Object> generateDefaultRequestsWithRequestID(String request, Context con){
		HashMap<String,Object> paramaters = new HashMap<String, Object>();
		paramaters.put("requests", defaultString(con)+generateRequestTag(request));
		Log.d(AppSupport.class.getSimpleName(), "params: "+paramaters);
		return paramaters;
	}

	/***
	 * Image decoding
	 */

	private static Bitmap decodeImage(String encoded){
		// Full-size decode with no downsampling. Undecodable data makes decodeByteArray return
		// null, which the drawable helpers then wrap.
		byte[] data = Base64Encoder.decode(encoded);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap;
	}



	/***
	 * Methods to support parent child images with caching.
	 */

	public static Bitmap decodeParentImage(String encoded, int screenW, int ScreenH, Context con){
		// Only encoded and screenW reach the scaler; the scaled width follows the screen width.
		BitmapScaler scaler = new BitmapScaler(encoded, screenW);
		return scaler.getScaled();
	}


	/*
	 * Decodes a Base64 encoded cached file into a bitmap; the cached file and the temp file are deleted afterwards.
	 */
	private static Bitmap retrieveImageDataFromCache(String ID, Context con){
		// Looks for a files-directory entry whose name equals ID exactly. It decodes that entry's
		// Base64 text into a file named tmp, then decodes a bitmap from tmp. The finally block
		// deletes both files, so a cached image can be read only once; a second call for the same
		// ID returns null until it is downloaded again.
		Log.d(AppSupport.class.getSimpleName(), "Image ID: "+ID);

		int pos = -1;
		// list returns null when the directory cannot be read, which leads to the null at the end.
		String[] fileNames = con.getFilesDir().list();

		if(fileNames != null){
			for(int i = 0; i < fileNames.length; i++){
				if(fileNames[i].contentEquals(ID)){
					pos = i;
					break;
				}
			}
			if(pos == -1){
				return null;
			}
			Log.d(AppSupport.class.getSimpleName(), "Loading: "+fileNames[pos]);

			File cachedFile = new File(con.getFilesDir(), fileNames[pos]);

			// The temporary file sits beside the cache file and has a fixed name shared by all
			// calls.
			File tmp = new File(cachedFile.getParentFile(), "tmp");

			try {
				FileInputStream input = new FileInputStream(cachedFile);
				FileOutputStream output = new FileOutputStream(tmp);

				int bytesRead = 0;
				// 4096 is a multiple of 4, so a full chunk of unbroken Base64 text ends on a whole
				// four-character group and decodes on its own.
				int chunkSize = 4096;
				byte[] chunk = new byte[chunkSize];

				while((bytesRead = input.read(chunk)) > 0){
					byte[] decoded = new byte[bytesRead];
					Log.d(AppSupport.class.getSimpleName(), "bytes read: "+bytesRead+" length: "+chunk.length);
					for(int i = 0; i < bytesRead; i++){
						decoded[i] = chunk[i];
					}
					// Only the bytesRead valid bytes were copied into decoded, so stale bytes from
					// an earlier, longer read are never decoded.
					decoded = Base64.decode(decoded, Base64.DEFAULT);

					Log.d(AppSupport.class.getSimpleName(), "Read: "+new String(decoded));

					output.write(decoded,0,decoded.length);
				}
				output.flush();
				output.close();

				FileInputStream tmpInput = new FileInputStream(tmp);

				// The return value is computed before finally runs, so the bitmap is fully decoded
				// before tmp is deleted.
				return BitmapFactory.decodeStream(tmpInput);


			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on every path, including read errors, so a cache file that failed to decode
				// is removed too.
				cachedFile.delete();
				tmp.delete();
			}
		}


		return null;
	}

	public static void writeFBPicToSDCard(String id, String fbAvatarBitmap, Context con){
		File fbPics = new File(con.getExternalFilesDir(
				Environment.DIRECTORY_PICTURES).getPath()+"/FacebookCache/", id);
		try{
			fbPics.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(fbPics);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(fbAvatarBitmap);
			osw.flush();
			osw.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Like retrieveImageDataFromCache, it finds the cache entry by exact name. It hands the file
	 * to BitmapScaler at screenWidth and does not delete it, so the cache survives repeated reads.
	 * It returns null when the file is absent or scaling fails.
	 */
	public static Bitmap getParentImageDataFromCacheAfterDownload(String ID, Context con, int screenWidth){
		Bitmap bitmap = null;
		Log.d(AppSupport.class.getSimpleName(), "Image ID: "+ID);

		int pos = -1;
		String[] fileNames = con.getFilesDir().list();

		if(fileNames != null){
			for(int i = 0; i < fileNames.length; i++){
				if(fileNames[i].contentEquals(ID)){
					pos = i;
					break;
				}
			}
			if(pos == -1){
				return bitmap;
			}
			Log.d(AppSupport.class.getSimpleName(), "Loading: "+fileNames[pos]);

			File cachedFile; 
			try {
				cachedFile = new File(con.getFilesDir(), fileNames[pos]);
				// The BitmapScaler file constructor can throw FileNotFoundException or
				// IOException, which are printed here and leave bitmap null.
				BitmapScaler scaler = new BitmapScaler(cachedFile, screenWidth);
				bitmap = scaler.getScaled();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Method to retrieve banner image data
	 * - checks to see if data exists
	 *  - if not downloads
	 * - retrieves banner
	 * 
	 */
	public static Drawable getBannerImageDataFromSDCard(String ID, Context con){
		// Reads the files-directory cache, not external storage. Because a cache hit deletes the
		// cache file, the next call for the same ID downloads again.
		Bitmap data = retrieveImageDataFromCache(ID, con);
		Drawable drawable;
		if(data == null){
			Log.d(AppSupport.class.getSimpleName(), "Banner was empty");
			try {
				// A failed download only prints, and the second lookup then finds no file.
				getImageSingle(ID, con);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After a failed download the bitmap is null, and the method still returns a
			// BitmapDrawable wrapping it rather than null.
			drawable = AppSupport.drawableFromBitMap(retrieveImageDataFromCache(ID, con), con.getResources());
		}else{
			Log.d(AppSupport.class.getSimpleName(), "Banner was cached");
			drawable = AppSupport.drawableFromBitMap(data, con.getResources());
		}
		return drawable;
	}

	public static Bitmap decodeRestAppListImgs(String imageData, Context con){
		// Any failure, including bad Base64 or bitmap data, ends in a null return through the
		// catch.
		Bitmap b;
		try {
			// Decode image size only
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			o.inJustDecodeBounds = true;
			byte[] data = Base64Encoder.decode(imageData);
			BitmapFactory.decodeByteArray(data, 0, data.length,o);


			// inSampleSize is kept a power of two, doubling once per halving step.
			int scale = 1;

			//convert dp to relev. px


			final int REQUIRED_SIZE_HEIGHT = convertDpToPx(45, con);
			// The targets scale with screen density: 80x45 dp is 120x67 px at density 1.5, because
			// convertDpToPx truncates.
			final int REQUIRED_SIZE_WIDTH = convertDpToPx(80, con);

			int width_tmp = o.outWidth, height_tmp = o.outHeight;



			while(true){
				// Halving stops before either side would fall below its target, so the decoded
				// bitmap stays at least REQUIRED size in both dimensions. Example: 640x360 with
				// targets 160x90 on a density 2.0 screen gives scale 4 (160x90); one more halving
				// would make 80 < 160, so the loop stops there.
				if(width_tmp/2 < REQUIRED_SIZE_WIDTH || height_tmp/2 < REQUIRED_SIZE_HEIGHT) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			// The second decode reads the same byte array with the chosen sample size.
			b = BitmapFactory.decodeByteArray(data, 0, data.length, o2);

		}catch(Exception e){
			b = null;
			try {
				e.printStackTrace();
			}catch(Exception ex){
			}
		}

		return b;
	}

	/**
	 * Multiplies by the display density and truncates toward zero: 45 dp at density 1.5 is 67.5,
	 * which becomes 67 px.
	 */
	public static int convertDpToPx(int dip, Context con) { 
		final float scale = con.getResources().getDisplayMetrics().density;
		int px = (int) (dip * scale);
		return px; 
	}

	public static Bitmap decodeFilePath(String path) { 
		//File 
		Bitmap bitmap = null;
		// Opens the file twice, because the bounds pass consumes its stream.
		File f = new File(path);

		try {
			//Decode image size 
			BitmapFactory.Options o = new BitmapFactory.Options(); 
			o.inJustDecodeBounds = true; 
			// A missing file throws FileNotFoundException here and returns null before any decode.
			BitmapFactory.decodeStream(new FileInputStream(f), null, o); 

			//The new size we want to scale to
			final int REQUIRED_SIZE=480; 

			//Find the correct scale value. It should be the power of 2. 
			int width_tmp=o.outWidth, height_tmp=o.outHeight; 
			// Both sides must stay at least 480: 2000x1500 halves once to 1000x750, and the next
			// step would reach 375, so the scale stays at 2.
			int scale=1; 
			while(true){ 
				if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE) 
					break; 
				width_tmp/=2; 
				height_tmp/=2; 
				scale*=2; 
			} 

			//Decode with inSampleSize 
			BitmapFactory.Options o2 = new BitmapFactory.Options(); 
			o2.inSampleSize=scale; 
			// A second, fresh stream feeds the sampled decode.
			bitmap=BitmapFactory.decodeStream(new FileInputStream(f), null, o2); 
		} catch (FileNotFoundException e) {} 
		return bitmap;
	} 

	/**
	 * Same halving rule against REQUIRED_SIZE on both sides, but the sample size is never below 2,
	 * so an image is never decoded at full size.
	 */
	private static Bitmap decodeParentImage(String encoded, int REQUIRED_SIZE){
		byte[] data = Base64Encoder.decode(encoded);
		Bitmap bitmap;
		if(data != null){
			// Decode image size only
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length,o);

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;

			while(true){
				if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE) {
					break;
				}
				Log.d(AppSupport.class.getSimpleName(), "width: "+width_tmp);
				Log.d(AppSupport.class.getSimpleName(), "height: "+height_tmp);
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Example: a 300x200 image with REQUIRED_SIZE 480 never enters the halving, so its
			// scale is raised from 1 to 2 and it decodes at 150x100.
			if(scale == 1) scale++;
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o2);
		}else{
			bitmap = null;
		}
		return bitmap;
	}


	/***
	 *  Image content scalar methods
	 */
	public static Drawable drawableFromBitMap(String encoded, Resources res){
		// Decodes the Base64 text at full size and wraps the bitmap, or null, in a density-aware
		// drawable.
		BitmapDrawable btm = new BitmapDrawable(res,decodeImage(encoded));
		return btm;
	}

	public static Drawable drawableFromBitMap(Bitmap bm, Resources res){
		// Wraps an existing bitmap; a null bitmap still yields a drawable object.
		BitmapDrawable btm = new BitmapDrawable(res,bm);
		return btm;
	}

	public static Bitmap drawableFromBitmapWithBmReturn(String encoded, Resources res){
		// getBitmap returns the bitmap the drawable was built with, so this is the full-size
		// decode of encoded.
		BitmapDrawable bmDraw = new BitmapDrawable(res,decodeImage(encoded));
		Bitmap bm = bmDraw.getBitmap();
		return bm;
	}

	/***
	 * Returns the parent image data stored in the given row.
	 */
	public static String getParentDataFromThumbPos(int ID, Context con){
		// A new adapter is opened for each lookup; the result is whatever the row holds, or the
		// adapter's own value for a missing row.
		String data = null;
		MyDBAdapter db = new MyDBAdapter(con);
		data = db.queryPicParentDataFromRow(ID);
		return data;
	}

	public static int getPicRowFromPicID(int picID, Context con, String modID) {
		// The initial -1 is replaced by whatever the adapter returns for picID within modID.
		int row = -1;
		MyDBAdapter db = new MyDBAdapter(con);
		row = db.queryPicIDFindRow(picID, modID);
		return row;	
	}

	public static void storeMusicItemIntoCache(MediaStreaming ms, Context con){
		// ms must not be null; it is dereferenced for the log line before the store call.
		MyDBAdapter db = new MyDBAdapter(con);
		Log.d(AppSupport.class.getSimpleName(), "Storing: "+ms.getStreamingTitle());
		db.storeToMediaTable(ms);
	}

	public static String getFBAppID(Context con){
		// Read from the FBAppId configuration field like any other setting.
		return getStringFromDefaultSharePrefs(con, "FBAppId");
	}


	/*
	 * Clears the serialized module data stored under the given key.
	 */
	private static void resetModuleSerializedData(String key, Context con){
		// Writes an empty string rather than removing the key, so a later read gets the empty
		// string and not its default. commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(con).edit().putString(key,"").commit();
	}

	/**
	 * Runs one transport call on a background thread. params must follow the layout that
	 * genericListDownload builds.
	 */
	public static class GeneralListAsyncTask extends AsyncTask<Object, Integer, Object>{
		@Override
		protected Object doInBackground(Object... params) {
			// The placeholder is always replaced: by the reply on success, or by null on any
			// exception, including a bad cast of params.
			Object o = new Object();
			// The endpoint is read from config on the worker thread through the Context at index
			// 3.
			Transport t = new HttpTransport(getStringFromDefaultSharePrefs((Context)params[3], "httpTransURL"));


			try {
				o = t.call((Envelope)params[0], (Class<?>)params[1], (HashMap)params[2]);
			} catch (Exception e) {
				o = null;
			}
			return o;
		}

		/**
		 * Empty here, so the reply is unused unless a subclass overrides this UI-thread callback.
		 */
		@Override
		protected void onPostExecute(Object result) {
		}
	}



	public static String getDetailTypeValue(List<Detail> detailTypes, String detailTypeToSearchFor){
		// Returns the first value of the first detail whose type matches.
		for (Detail detail : detailTypes){
			if (detail.getDetailType().contentEquals(detailTypeToSearchFor)) {
				// A matching detail with an empty value list throws IndexOutOfBoundsException
				// here.
				return detail.getDetailValues().getItem().get(0);
			}
		}
		// The literal text Empty stands for no match; null is not returned on this path.
		return "Empty";
	}

	public static Drawable getHomeBackground(Resources res, Context con){
		// The stored value under HomeBackground is decoded as Base64 image text and wrapped as a
		// drawable.
		String id = "HomeBackground";
		MyDBAdapter db = new MyDBAdapter(con);
		return drawableFromBitMap(db.getFromInfoTable(id), res);
	}

	public static String getHomeLayout(Context con){
		// Returns the stored layout text under home_layout as is.
		String id = "home_layout";
		MyDBAdapter db = new MyDBAdapter(con);
		return db.getFromInfoTable(id);
	}

	/**
	 * Banner downloading Async Task
	 */
	public static class BannerDownloader extends AsyncTask<Object, Integer, Bitmap> {

		/**
		 * activity serves the WiFi check. The other fields are filled in doInBackground and read
		 * in onPostExecute; AsyncTask makes those writes visible on the UI thread.
		 */
		Activity activity;
		ImageView iv;
		Integer screenWidth;

		Integer dialogID;
		String modID;

		public BannerDownloader(Activity activity){
			this.activity = activity;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// params layout: module id, target ImageView, screen width as Integer, then an
			// optional Integer that fills dialogID.
			modID = (String)params[0];
			iv = (ImageView)params[1];
			screenWidth = (Integer)params[2];


			// setBanner passes three values, so dialogID stays null on that path.
			if(params.length > 3)
				dialogID = (Integer)params[3];

			Bitmap bitmap = null;

			// isCancelled is checked between each slow step, so cancelling stops the work before
			// the next lookup, download or decode.
			if(isCancelled()){
				return bitmap;
			}
			//return Image if exists, otherwise return image download
			MyModule mod = ConfigurationManager.getInstance(iv.getContext()).getSingleModule(modID);

			if(isCancelled())
				return bitmap;

			if (mod == null){
				return bitmap;
			}

			// The banner id becomes decimal text, the same name getImageSingle uses for the
			// files-directory cache.
			String bannerId = Integer.toString(mod.getModuleBannerId());
			// External storage is checked first; a hit skips the network entirely.
			bitmap = AppSupport.getImageBitmapFromSdCard(bannerId);
			if (bitmap == null){
				// Downloads only over WiFi; without WiFi the result stays null and the view is
				// left unchanged.
				if (InternetCheckClass.checkWIFI(activity)){
					try {
						if(isCancelled())
							return null;
						// On success this writes the Base64 banner into the files directory under
						// the same id.
						AppSupport.getImageSingle(mod.getModuleBannerId(), iv.getContext());
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					if(isCancelled())
						return bitmap;
					// Points at the file that getImageSingle just wrote.
					File cachedFile = new File(iv.getContext().getFilesDir(), Integer.toString(mod.getModuleBannerId()));

					if(isCancelled())
						return bitmap;

					try{
						BitmapScaler scaler = new BitmapScaler(cachedFile, screenWidth);
						if(isCancelled())
							return bitmap;
						bitmap = scaler.getScaled();
						AppSupport.addImagesToSDcard(bitmap, bannerId);
					}catch(Exception e){
						e.printStackTrace();
						bitmap = null;
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the ImageView as it was; a cancelled task does not reach this
			// method.
			if(result != null){
				Log.d(AppSupport.class.getSimpleName(), "Result: "+result);
				iv.setAdjustViewBounds(true);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setImageDrawable(AppSupport.drawableFromBitMap(result, iv.getResources()));
			}
			Log.d(getClass().getSimpleName(), "Banner download completed for banner num: "+modID);
		}
	}


	public static BannerDownloader setBanner(String modID, ImageView iv, int screenWidth, Activity activity){
		BannerDownloader downloader = null;
		// A null module id starts nothing and returns null, so callers must check before
		// cancelling.
		if(modID != null){
			downloader = new BannerDownloader(activity);
			// Returns the running task so the caller can cancel it, for example when its screen
			// goes away.
			downloader.execute(modID, iv, screenWidth);
		}
		return downloader;
	}

	public static BannerDownloader setBanner(String modID, ImageView iv, Activity act){
		// Uses the full default-display width in pixels as the target width.
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return setBanner(modID, iv, dm.widthPixels, act);
	}

	/**
	 * Types not listed in the switch, and a null type, keep requiredVersion 0 and are always
	 * supported.
	 */
	public static boolean moduleIsSupported (MyModule module) {
		int requiredVersion = 0;

		// Minimum app version needed by each module type
		String type = module.getModuleType();
		// The null check is needed because a switch on a null String throws NullPointerException.
		if (type != null) {
			switch (type) {
			case "audio":
				requiredVersion = 140402;
				break;
			case "rss-feed":
				requiredVersion = 140300;
				break;
			case "id-card":
				requiredVersion = 140800;
				break;
			case "calendar-feed":
				requiredVersion = 141000;
				break;
			case "podcast-itunes":
				requiredVersion = 141200;
				break;
			case "video":
				requiredVersion = 150500;
				break;
			case "location-info":
				requiredVersion = 170400;
				break;
			case "checkin":
				requiredVersion = 180100;
				break;
			default:
				break;
			}
		}

		if (requiredVersion != 0) {
			DotVersion required = new DotVersion(requiredVersion);
			// The current version is fixed at 180200. A module is rejected only when
			// DotVersion.compareTo returns exactly 1 for the required version against it.
			DotVersion current = new DotVersion("180200");

			if (required.compareTo(current) == 1) {
				Log.d("AppSupport", " - feature requires version " + requiredVersion);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Lookup the module type in the module and create a new intent to be thrown by caller,
	 * with the extras that module type needs.
	 * @param module MyModule our custom module Object, holds this apps module infromation
	 * @param con Activity The activity requesting this intent, use for context
	 * @return Intent for the module, or null if the type is unknown or unsupported
	 */
	public static Intent pairModuleIntent (MyModule module, Activity con) {
		// Picks the target activity from the module type and adds that type's extras. It then
		// copies the header details and finally drops the intent when moduleIsSupported rejects
		// the module. An unknown or null type, or hunt on a device without a camera, leaves the
		// intent null.
		Intent intent = null;
		String moduleType = module.getModuleType();
		
		// Used only for the camera check in the hunt branch.
		PackageManager manager = con.getPackageManager(); 

		if (moduleType != null) {
			if (moduleType.contentEquals("audio")) {
				intent = new Intent(con, AudioActivity.class);
				intent.putExtra(AudioActivity.CONFIG_URL, module.getAudioConfigUri());
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
			} else if (moduleType.contentEquals("things")) {
				intent = new Intent(con, ThingsModule.class);
				intent.putExtra("com.renbera.modules.things.title", module.getModuleTitle());
			} else if (moduleType.contentEquals("webview")) {
				// The external case hands the link to any app that handles ACTION_VIEW in a new
				// task. The internal case opens InternalWebview with the title and navigation
				// flag. Both pass the link through JsonUrlParser first.
				if(module.getWebviewExternalLink()){

					intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// setFlags replaces all flags on the intent with NEW_TASK alone.
					intent.setData(Uri.parse(JsonUrlParser.uriFromJsonString(module.getURL().getUrlLink())));
				}else{

					intent = new Intent(con, InternalWebview.class);
					intent.putExtra("com.renbera.webview.title", module.getModuleTitle());
					intent.putExtra("com.renbera.webview.external_nav", module.getWebviewExternalNav());
					intent.putExtra("com.renbera.webview.uri", JsonUrlParser.uriFromJsonString(module.getURL().getUrlLink()));
				}

			} else if (moduleType.contentEquals("calendar-feed")) {
				intent = new Intent(con, CalendarFeedActivity.class);
				intent.putExtra("com.renbera.modules.calendarfeed.title", module.getModuleTitle());
				intent.putExtra(CalendarFeedActivity.CONFIG_RAW_URL, module.getCalendarFeedConfigUri());
			} else if (moduleType.contentEquals("ccb-checkin")) {
				intent = new Intent(con, CCBLoginActivity.class);
				ModuleActivity.addIntentExtras(intent, module);
			} else if (moduleType.contentEquals("ccb-groupfinder")) {
				intent = new Intent(con, CCBGroupQueryChooserActivity.class);
				ModuleActivity.addIntentExtras(intent, module);
			} else if (moduleType.contentEquals("ccb-calendar")) {
				intent = new Intent(con, CCBCalendarActivity.class);
				ModuleActivity.addIntentExtras(intent, module);
			} else if (moduleType.contentEquals("hunt")) {
				// Check if camera exists, don't even allow the intent to happen if it doesn't!
				if(manager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					
					// Only reached when the device reports a camera; otherwise the intent stays
					// null and the module cannot open.
					intent = new Intent(con, HuntLocationOverviewActivity.class);
					intent.putExtra("com.renbera.modules.hunt.id", module.getModuleId());
					intent.putExtra("com.renbera.modules.hunt.config", module.getHuntRawConfig());
					intent.putExtra("com.renbera.modules.hunt.rawdata", module.getHuntRawItems());
				}
			} else if (moduleType.contentEquals("id-card")) {
				intent = new Intent(con, IdCard.class);
				intent.putExtra("com.renbera.modules.idcard.title", module.getModuleTitle());
				intent.putExtra("com.renbera.modules.idcard.welcome", module.getIdWelcomeCopy());
				intent.putExtra("com.renbera.modules.idcard.created", module.getIdCreatedCopy());
			} else if (moduleType.contentEquals("klw-search")) {
				intent = new Intent(con, KLWSearchActivity.class);
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
			} else if (moduleType.contentEquals("klw-list")) {
				intent = new Intent(con, KLWAllRestaurantsActivity.class);
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());

			} else if (moduleType.contentEquals("url_listview")) {
				intent = new Intent(con, UrlListView.class);
				intent.putExtra("com.renbera.modules.urllist.id", module.getModuleId());
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
				// The URL list is wrapped in ParcelableUrlList so it can travel as an intent
				// extra.
				intent.putExtra("com.renbera.modules.urllist.list", new ParcelableUrlList(module.getUrlListData()));
			} else if (moduleType.contentEquals("notifications")) {
				intent = new Intent(con, NotificationView.class);
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
			} else if (moduleType.contentEquals("about_us")) {
				intent = new Intent().setClass(con, AboutUs.class);
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
			} else if (moduleType.contentEquals("map")) {
				intent = new Intent().setClass(con, MapActivity.class);
			} else if (moduleType.contentEquals("podcast-itunes")) {
				intent = new Intent().setClass(con, PodcastActivity.class);
				intent.putExtra(PodcastActivity.CONFIG_RAW_URL, module.getiTunesPodcastConfig());
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
			} else if (moduleType.contentEquals("call")) {
				intent = new Intent().setClass(con, CallActivity.class);
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
			} else if (moduleType.contentEquals("rss-feed")) {
				intent = new Intent().setClass(con, RSSActivity.class);
				intent.putExtra(RSSActivity.CONFIG_RAW_URL, module.getRssUrl());
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
				// The background extra is added only when present, so the RSS screen sees no extra
				// instead of a null value.
				if(module.getRssBackgroundUrl() != null)
					intent.putExtra(RSSActivity.CONFIG_BACKGROUND_URL, module.getRssBackgroundUrl());
			} else if (moduleType.contentEquals("video")) {
				intent = new Intent().setClass(con, VideoFeedActivity.class);
				intent.putExtra("com.renbera.modules.videofeed.feedurl", module.getVideoFeedUrl());
				intent.putExtra("com.renbera.modules.videofeed.title", module.getModuleTitle());
				intent.putExtra("com.renbera.modules.videofeed.refreshurl", module.getVideoFeedRefreshUrl());
			} else if (moduleType.contentEquals("location-info")) {
				intent = new Intent().setClass(con, LocationInfoActivity.class);
				intent.putExtra("com.renbera.modules.locationinfo.configurl", module.getLocationInfoUrl());
				intent.putExtra("com.renbera.modules.locationinfo.refreshurl", module.getLocationInfoRefreshUrl());
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
			} else if (moduleType.contentEquals("checkin")) {
				intent = new Intent().setClass(con, CheckinActivity.class);
				intent.putExtra("com.aware3.module.title", module.getModuleTitle());
			} else {
				// Unknown types are logged and the intent stays null; the detail loop below is
				// then skipped.
				Log.e(AppSupport.class.getSimpleName(), "Tried to get a module pair, but couldn't identify a type for : " + moduleType);
			}
		}
		
		// Details apply to every module type that produced an intent.
		ItemDetails details = module.getModuleDetails();
		if (intent != null && details != null) {
			for (com.renbera.general.api.Detail detail : details.getItem()) {
				DetailValues detailValues = detail.getDetailValues();
				List<String> items = detailValues.getItem();
				// Each detail type must be non-null, because a switch on a null String throws. A
				// later detail of the same type replaces the extra set by an earlier one.
				switch (detail.getDetailType()) {
				case "header_wide":
					// Only a header with exactly one non-null value becomes an extra; zero or
					// several values are ignored.
					if (items.size() == 1) {
						String temp = items.get(0);
						if (temp != null) {
							intent.putExtra("com.aware3.module.header_wide", temp);
						}
					}
					break;
					
				case "header":
					if (items.size() == 1) {
						String temp = items.get(0);
						if (temp != null) {
							intent.putExtra("com.aware3.module.header", temp);
						}
					}
					break;
					
				default:
					break;
				}

			}
		}

		// The version check comes last, so an unsupported module returns null even though its
		// intent was built.
		if(!moduleIsSupported(module)){
			intent = null;
		}
		
		return intent;
	}
}
