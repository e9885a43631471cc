/*
 * Shows an RSS or Atom feed as a list and opens a detail screen for a tapped entry. onCreate
 * starts DateFormatRetriever, which downloads a JSON array of Joda date patterns into
 * DATE_FORMATS. Its onPostExecute calls pullFeed, whose RSSRetriever pull-parses the XML into the
 * shared items list; that task's onPostExecute then calls showFeed to bind the list and dismiss
 * the progress dialog. This order matters because convertDateString reads DATE_FORMATS while the
 * feed is parsed. An optional background image URL from the intent is loaded through the image
 * loader.
 */
package com.renbera.modules.rss;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.CommonUtilities;
import com.renbera.general.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RSSActivity extends A3BannerNotificationActivity {

	/**
	 * Joda patterns filled by DateFormatRetriever and read by convertDateString; the list is
	 * static, so all instances share it.
	 */
	private static ArrayList<String> DATE_FORMATS;

	public static String CONFIG_RAW_URL = "com.renbera.modules.rss.url";
	public static String CONFIG_BACKGROUND_URL = "com.renbera.modules.rss.background_url";
	public static String DEFAULT_ENCODING = "UTF-8";
	ProgressDialog dialog;
	ArrayList<RSSItem> items = new ArrayList<RSSItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_listview);

		setBackground();
		
		setTitle();

		// The list is new and empty here, so the first branch below always runs and the feed waits
		// for the formats.
		DATE_FORMATS = new ArrayList<String>();

		// Indeterminate and not cancelable; only showFeed dismisses it.
		dialog = ProgressDialog.show(this, "", "Loading...", true, false);

		if(DATE_FORMATS.size() == 0){
			pullDateFormats();
		}else{
			pullFeed();
		}
	}

	/**
	 * Reads the optional background URL extra; with no intent, no extras or no URL, nothing is
	 * loaded.
	 */
	private void setBackground(){
		
		Intent intent = getIntent();

		if(intent != null){
			Bundle extras = intent.getExtras();

			if(extras != null){

				String imgUrl = extras.getString(CONFIG_BACKGROUND_URL);

				if(imgUrl != null){

					ImageView img = (ImageView) findViewById(R.id.rss_background_image);

					ImageLoader imageLoader = ImageLoader
							.getInstance();

					// The image is cached in memory and on disc, and a null loading image leaves
					// the view empty until the picture arrives.
					imageLoader.displayImage(
							imgUrl,
							img,
							new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisc(true).showImageOnLoading(null).build());

				}
			}
		}
		
	}
	
	private void pullDateFormats(){

		DateFormatRetriever dfr = new DateFormatRetriever();
		dfr.execute();

	}

	private void pullFeed()  {

		try{
			URL url = new URL(getIntent().getStringExtra(CONFIG_RAW_URL));

			RSSRetriever retriever = new RSSRetriever(url);
			retriever.execute();

		}catch(MalformedURLException e){
			e.printStackTrace();
		}

	}

	/**
	 * Opens a plain URLConnection and returns its stream, or null when opening fails.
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

	private void showFeed(){

		ListView listView = (ListView) findViewById(R.id.rss_list_view);

		RSSArrayAdapter adapter = new RSSArrayAdapter(this, R.layout.rss_list_item, items);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				final RSSItem rss = items.get(position);

				// Each field that is present is copied as an extra; absent fields are left out,
				// and the detail screen gets no value for them.
				Intent intent = new Intent(view.getContext(), RSSItemDetail.class);

				if(rss.getTitle() != null)
					intent.putExtra(RSSItemDetail.CONFIG_TITLE, rss.getTitle());

				if(rss.getPublished() != null)
					intent.putExtra(RSSItemDetail.CONFIG_PUBLISHED, rss.getPublished().toString("MMMM d, yyyy"));

				if(rss.getContent() != null)
					intent.putExtra(RSSItemDetail.CONFIG_CONTENT, rss.getContent());

				if(rss.getLink() != null)
					intent.putExtra(RSSItemDetail.CONFIG_LINK, rss.getLink());

				startActivity(intent);

			}
		});

		dialog.dismiss();

	}

	private DateTime convertDateString(String dateString){

		ArrayList<DateTimeParser> parsers = new ArrayList<DateTimeParser>();

		// The patterns come from the server, so their number and order vary from run to run.
		for(String df : DATE_FORMATS){

			parsers.add(DateTimeFormat.forPattern(df).getParser());

		}

		// With no patterns loaded there is nothing to parse with; the date stays null.
		if(parsers.isEmpty()){
			return null;
		}

		// A null printer makes the formatter usable only for parsing; it tries the loaded patterns
		// against the text.
		DateTimeFormatter formatter = new DateTimeFormatterBuilder()
		.append( null, parsers.toArray(new DateTimeParser[parsers.size()])).toFormatter();

		DateTime output = null;

		try{
			// Text that matches no pattern throws IllegalArgumentException, which is caught, so
			// null is returned.
			output = formatter.parseDateTime(dateString);
		}catch(UnsupportedOperationException |IllegalArgumentException e){
			e.printStackTrace();
		}

		return output;

	}

	private class RSSRetriever extends AsyncTask<String, Void, String>{

		URL url;

		public RSSRetriever(URL url){
			this.url = url;
		}


		@Override
		protected String doInBackground(String... params) {

			try {

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xpp = null;

				InputStream is = getInputStream(url);

				// A null stream means the connection failed; returning here skips parsing, and
				// onPostExecute shows the list empty.
				if(is == null){
					return null;
				}

				xpp = factory.newPullParser();

				xpp.setInput(getInputStream(url), DEFAULT_ENCODING);

				// One RSSItem is filled per entry and is replaced by a fresh one once it has been
				// added.
				RSSItem rss = new RSSItem();

				// Name of the most recent start tag inside an entry; each TEXT event is stored in
				// the field that this name selects.
				String eltName = null;

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String name=null;
					switch (eventType){
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						eltName = xpp.getName();
						// Both an Atom "entry" and an RSS "item" start an entry; tags outside
						// entries are ignored.
						if(eltName.equalsIgnoreCase("entry") || eltName.equalsIgnoreCase("item")){

							boolean innerAvailable = true;

							// Read the entry's children until its end tag or the end of the document
							while(innerAvailable && eventType != XmlPullParser.END_DOCUMENT){

								eventType = xpp.next();

								switch(eventType){
								case XmlPullParser.START_TAG:
									eltName = xpp.getName();
									break;
								case XmlPullParser.TEXT:
									// eltName is cleared at every end tag other than the entry's
									// own, so text that follows a closed child tag is not stored
									// in a field.
									if(eltName != null){
										String text = xpp.getText();
										if(!text.isEmpty()){
											if(eltName.equalsIgnoreCase("title"))
												rss.setTitle(text);
											else if(eltName.equalsIgnoreCase("published") || eltName.equalsIgnoreCase("pubDate")){
												// Parsed with the downloaded patterns; when none
												// match, the date stays null and no date string is
												// set.
												rss.setPublished(convertDateString(text));
												
												try{
													if(rss.getPublished() != null)
														rss.setPublishedString(rss.getPublished().toString("MMMM dd, yyyy"));
												}catch(Exception e){
													e.printStackTrace();
												}
											}
											else if(eltName.equalsIgnoreCase("content") || eltName.equalsIgnoreCase("content:encoded") || eltName.equalsIgnoreCase("description")){
												rss.setContent(text);

												try {

													// Html.fromHtml drops the markup, and the plain text
													// without its first paragraph becomes the list
													// summary; for example, "Intro\n\nBody text" keeps
													// "Body text".
													String str = Html.fromHtml(rss.getContent()).toString();

													try {
														// Keeps the text after the first blank line; when no
														// "\n\n" exists, the whole string is kept.
														if (str.contains("\n\n"))
															str = str.substring(str.indexOf("\n\n") + 2);
													} catch (StringIndexOutOfBoundsException e) {
														e.printStackTrace();
													}

													rss.setSummaryString(str);

												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											else if(eltName.equalsIgnoreCase("link"))
												rss.setLink(text);

										}
									}
									break;
								case XmlPullParser.END_TAG:
									name = xpp.getName();
									// The entry's own end tag closes it: the filled item is
									// appended in document order and a fresh one is started.
									if(name.equalsIgnoreCase("entry") || name.equalsIgnoreCase("item")){
										innerAvailable = false;
										items.add(rss);
										rss = new RSSItem();
									}else
										eltName = null;

									break;
								}

							}
						}

						break;
					}
					// Advances the outer loop; after an entry, this steps past the entry's end
					// tag.
					eventType = xpp.next();
				}

			}catch(XmlPullParserException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}

			// Parsed entries reach the UI through items, not through the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);

			showFeed();

		}

	}

	/**
	 * Runs before RSSRetriever so that DATE_FORMATS is filled when the feed is parsed.
	 */
	private class DateFormatRetriever extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {

			try {
				// Fetches the pattern list from the app's base URL; if this fails, the list stays
				// empty and every entry's date is null.
				readJsonFromUrl(CommonUtilities.getBaseUrl(getApplicationContext()) + "content/static/java-date-formats.php");
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Reads one char at a time until read returns -1 at the end of the stream.
		 */
		private String readAll(Reader rd) throws IOException {
			StringBuilder sb = new StringBuilder();
			int cp;
			while ((cp = rd.read()) != -1) {
				sb.append((char) cp);
			}
			return sb.toString();
		}

		/**
		 * Expects a JSON array of pattern strings and appends them to DATE_FORMATS in order; the
		 * stream is closed even when parsing throws.
		 */
		public void readJsonFromUrl(String url) throws IOException, JSONException {
			InputStream is = new URL(url).openStream();
			try {
				BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
				String jsonText = readAll(rd);
				JSONArray json = new JSONArray(jsonText);

				for(int x = 0; x < json.length(); x++){
					DATE_FORMATS.add(json.getString(x));
				}

			} finally {
				is.close();
			}
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);

			// Starts the feed download once the formats are loaded, or after loading them has
			// failed.
			pullFeed();

		}

	}

}
