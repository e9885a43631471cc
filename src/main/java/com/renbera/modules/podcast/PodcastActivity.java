/*
 * Shows a list of podcast episodes fetched as JSON from the URL in the launching intent, and hands
 * a tapped episode's file to an app that plays audio. onCreate shows a blocking progress dialog
 * and starts Retriever, which downloads and parses the feed into the shared items list on a
 * background thread. Its onPostExecute then calls showFeed on the UI thread, which binds items to
 * a PodcastArrayAdapter and dismisses the dialog. Dates are parsed with the patterns in
 * DATE_FORMATS, which must be filled before the task runs.
 */
package com.renbera.modules.podcast;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastActivity extends A3BannerNotificationActivity {

	/**
	 * Pattern list read by convertDateString; it is rebuilt on every onCreate and then holds
	 * exactly one pattern.
	 */
	private static ArrayList<String> DATE_FORMATS;

	/**
	 * Intent extra key whose value pullFeed turns into the feed URL.
	 */
	public static String CONFIG_RAW_URL = "com.renbera.modules.podcast.itunes.url";
	public static String DEFAULT_ENCODING = "UTF-8";
	ProgressDialog dialog;
	/**
	 * Retriever fills this on its background thread, and the adapter and click listener read it
	 * only after onPostExecute, so the two never use it at the same time.
	 */
	ArrayList<PodcastItem> items = new ArrayList<PodcastItem>();
	private ListView listView;
	/**
	 * Set when the HTTP read times out; result then stays null and the list is shown empty.
	 */
	public boolean timedOut = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_listview);

		setTitle();

		// Indeterminate and not cancelable, so the screen stays blocked until showFeed dismisses
		// it.
		dialog = ProgressDialog.show(this, "", "Loading...", true, false);

		// Must be filled before pullFeed, because convertDateString reads it from the background
		// task.
		DATE_FORMATS = new ArrayList<String>();

		DATE_FORMATS.add("yyyy-MM-dd");

		pullFeed();
	}

	private void pullFeed()  {

		try{
			// On a malformed URL the stack trace is printed and no task starts.
			URL url = new URL(getIntent().getStringExtra(CONFIG_RAW_URL));

			Retriever retriever = new Retriever(url);
			retriever.execute();

		}catch(MalformedURLException e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens a plain URLConnection and returns its stream, or null when opening fails; closing it
	 * is left to the caller.
	 */
	private InputStream getInputStream(URL url){

		try{
			URLConnection conn = url.openConnection();

			if(conn != null){
				InputStream inStream = conn.getInputStream();
				if(inStream != null)
					return inStream;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs on the UI thread from onPostExecute, so items is complete when the adapter is built.
	 */
	private void showFeed(){

		listView = (ListView) findViewById(R.id.podcast_list_view);

		PodcastArrayAdapter adapter = new PodcastArrayAdapter(this, R.layout.podcast_list_item, items);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// position indexes items directly, which matches the adapter because both use the
				// same list.
				final PodcastItem item = items.get(position);

				Intent podcastIntent = new Intent();
				podcastIntent.setAction(android.content.Intent.ACTION_VIEW);
				// The episode's file Uri, paired with a generic audio type, lets the system offer
				// any audio player.
				podcastIntent.setDataAndType(item.getFile(), "audio/*");
				startActivity(podcastIntent);


			}
		});

		// Closes the dialog opened in onCreate.
		dialog.dismiss();

	}

	/**
	 * Builds a parse-only formatter from every pattern in DATE_FORMATS. Text that none of them
	 * match throws IllegalArgumentException, which is caught, so the method returns null and the
	 * retriever then drops that episode.
	 */
	private DateTime convertDateString(String dateString){

		ArrayList<DateTimeParser> parsers = new ArrayList<DateTimeParser>();

		for(String df : DATE_FORMATS){

			parsers.add(DateTimeFormat.forPattern(df).getParser());

		}

		DateTimeFormatter formatter = new DateTimeFormatterBuilder()
		.append( null, parsers.toArray(new DateTimeParser[parsers.size()])).toFormatter();

		DateTime output = null;

		try{
			output = formatter.parseDateTime(dateString);
		}catch(UnsupportedOperationException |IllegalArgumentException e){
			e.printStackTrace();
		}

		return output;

	}

	private class Retriever extends AsyncTask<String, Void, String>{

		URL url;

		public Retriever(URL url){
			this.url = url;
		}

		@Override
		protected String doInBackground(String... params) {

			HttpGet httpget = new HttpGet(url.toString());

			// Both timeouts are in milliseconds: 5000 to connect and 5000 to wait for data between
			// reads.
			int timeoutConnection = 5000;
			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			
			InputStream inputStream = getInputStream(url);
			String result = null;

			try{

				HttpResponse response = httpClient.execute(httpget);

				HttpEntity entity = response.getEntity();

				inputStream = entity.getContent();

				// The response body is read as UTF-8, one line at a time, and rejoined with a
				// newline after each line.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, DEFAULT_ENCODING), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				result = sb.toString();

			}catch(SocketTimeoutException e){
				
				// Leaves result null, so JSON parsing is skipped.
				timedOut = true;
				
			}catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(inputStream != null)
						inputStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Expects an object whose "result" holds an "items" array. Each element's optional
			// keys fill the matching PodcastItem fields, and a missing key leaves that field null.
			if(result != null){
				try {

					JSONObject jObject = new JSONObject(result);

					JSONObject resultJSON = jObject.getJSONObject("result");

					JSONArray jArray = resultJSON.getJSONArray("items");

					for(int x = 0; x < jArray.length(); x++){

						JSONObject nextItem = jArray.getJSONObject(x);

						PodcastItem i = new PodcastItem();

						if(nextItem.has("file"))
							i.setFile(Uri.parse(nextItem.getString("file")));
						
						if(nextItem.has("name"))
							i.setName(nextItem.getString("name"));
						
						if(nextItem.has("description"))
							i.setLongDescription(nextItem.getString("description"));
						
						if(nextItem.has("date"))
							i.setDate(convertDateString(nextItem.getString("date")));
						
						if(nextItem.has("itunes")){
							JSONObject itObject = nextItem.getJSONObject("itunes");
							
							if(itObject.has("full"))
								i.setiTunesFull(Uri.parse(itObject.getString("full")));
							if(itObject.has("guid"))
								i.setiTunesGuid(itObject.getString("guid"));
							if(itObject.has("podcastId"))
								i.setiTunesPodcastId(itObject.getString("podcastId"));
							if(itObject.has("itemId"))
								i.setiTunesItemId(itObject.getString("itemId"));
						}

						// A JSON error stops the loop and keeps the items already added. An
						// episode without a name or date has no row, so it is left out.
						if(i.getName() != null && i.getDate() != null)
							items.add(i);


					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The parsed episodes reach the UI through the shared items field, not through the
			// return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
	        
			// Runs after doInBackground even when nothing was fetched or parsing failed, so the
			// dialog is still closed.
			showFeed();
	                       
		}

	}


}
