package com.renbera.modules.hunt;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.renbera.modules.hunt.model.HuntConfig;
import com.renbera.modules.hunt.model.HuntDetails;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Loads all the hunt items
 */
public class HuntLoader extends AsyncTaskLoader<List<HuntDetails>> {
	public static final String TAG = HuntLoader.class.getName();
	
	// 10 seconds
	public static final Long TIMEOUT = 10L * 1000L;

	private Context context = null;
	private String allItemsUrl = null;
	private List<HuntDetails> response;
	private HuntConfig config;
	private boolean dataIsReady = false;

	public HuntLoader(Context context, String url) {
		super(context);
		this.context = context;
		this.allItemsUrl = url;
	}

	@Override
	public void onStartLoading() {
		// Once data has loaded, a restart hands back the cached result instead of loading again.
		if (dataIsReady) {
			deliverResult(response);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<HuntDetails> loadInBackground() {

		// Reads JSON already stored in the singleton instead of fetching it; the parsed config is
		// pushed back into the singleton as a side effect.
		HuntConfig config = loadConfigLite();
		Log.d(TAG, "LOADED: "+config);


		HuntConfiguration huntConfiguration = HuntConfiguration.getInstance(context);
		huntConfiguration.setConfig(config);
		// Without its config the complete form has no address, so the load fails
		if (config == null) {
			return null;
		}


		List<HuntDetails> details = loadDetailsLite();
		Log.d(TAG, "LOADED: "+details);

		// The details are parsed a second time here, so the list returned is a different object
		// from the one logged.
		return loadDetailsLite();
	}

	/**
	 * Get the hunt parameters
	 *
	 */

	public HuntConfig loadConfigLite(){
		String configJson = HuntConfiguration.getInstance(context).getConfigJson();
		Log.d(TAG, "loadLite config: "+configJson);
		Gson gson = getGson();
		if (configJson != null) {
			try {
				// If configJson is null, the config from an earlier load is returned unchanged.
				config = gson.fromJson(configJson, HuntConfig.class);
			} catch (JsonSyntaxException e){
				// TODO more detailed output
				return null;
			} catch (JsonIOException e){
				// TODO more detailed output
				return null;
			}
		}
		// Also set after a config-only load, so onStartLoading may deliver a response that is
		// still null.
		dataIsReady = true;
		return config;
	}

	/**
	 * Get the hunt location details loaded from the primary data feed.
	 */

	public List<HuntDetails> loadDetailsLite(){
		String json = HuntConfiguration.getInstance(context).getRawDataJson();
		Log.d(TAG, "loadLite details: "+json);

		Gson gson = getGson();
		if (json != null) {
			try {
				HuntDetails[] list = gson.fromJson(json, HuntDetails[].class);
				// An empty text or a JSON value of "null" gives a null array: no locations loaded
				if (list == null) {
					return null;
				}
				response = new ArrayList<HuntDetails>(Arrays.asList(list));

			} catch (JsonSyntaxException e){
				e.printStackTrace();
				return null;
			} catch (JsonIOException e){
				e.printStackTrace();
				return null;
			}
		}

		dataIsReady = true;
		return response;
	}

	/**
	 * Get the hunt parameters
	 *
	 */
	@Deprecated
	public HuntConfig loadConfig() {
		Reader reader = null;
		//TODO: load config from JSON received
		reader = getLocalAssets("sampleHuntConfig.json");
		if (reader == null) return null;

		Gson gson = getGson();
		
		if (reader != null) {
			try {
				config = gson.fromJson(reader, HuntConfig.class);
			} catch (JsonSyntaxException e){
				// TODO more detailed output
				return null;
			} catch (JsonIOException e){
				// TODO more detailed output
				return null;
			}
		}

		dataIsReady = true;
		return config;
	}

	/**
	 * Get the hunt location details
	 */
	@Deprecated
	public List<HuntDetails> loadDetails() {
			Reader reader = getLocalAssets("sampleHuntDetails.json");

		if (reader == null) return null;

		Gson gson = getGson();
		if (reader != null) {
			try {
				HuntDetails[] list = gson.fromJson(reader, HuntDetails[].class);
				response = new ArrayList<HuntDetails>(Arrays.asList(list));

			} catch (JsonSyntaxException e){
				// TODO more detailed output
				return null;
			} catch (JsonIOException e){
				// TODO more detailed output
				return null;
			}
		}

		dataIsReady = true;
		return response;
	}
	
	/**
	 * Get a Google Gson instance
	 */
	public Gson getGson() {
		return new Gson();
	}

	private Reader getLocalAssets(String fileName){
		Reader reader = null;
		InputStream inputStream = null;
		try {
			// TODO: for local testing, load an example file from the assets folder
			inputStream =getContext().getAssets().open(fileName);
			// Uses the platform default charset; the caller owns the reader and must close it.
			reader = new InputStreamReader(inputStream);
			return reader;
		} catch (IOException e) {
			Log.e(TAG, "Error loading from assets");
			return null;
		}

	}

	@Deprecated
	private Reader getOKReader(URL url){
		OkHttpClient client = new OkHttpClient();
		client.setConnectTimeout(TIMEOUT, TimeUnit.MILLISECONDS);

		Reader reader = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The timeout set on the OkHttp client is never used, because the connection is opened
			// straight from the URL.
			InputStream in = connection.getInputStream();
			reader = new InputStreamReader(in);
		} catch (MalformedURLException e){
			Log.e(TAG, "Hunt details request allItemsUrl failed");
		} catch (IOException e) {

		}
		return reader;
	}

}
