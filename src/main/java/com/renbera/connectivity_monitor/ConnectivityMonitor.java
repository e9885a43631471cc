/*
 * Receives system broadcasts and answers each one with an app broadcast of action
 * CONNECTION_STATE_CHANGED, whose CONNECTION_STATE extra reports a lost, poor or restored
 * connection. Mobile links are judged at once by the Connectivity helper. On Wi-Fi a two-step
 * check runs on AsyncTasks: it first fetches a speed-settings JSON from the app's base URL for a
 * test file address and an acceptable time limit, then times the download of that file. That
 * result is broadcast only when the chain finishes, and the outer wifiQualityTimedOut flag carries
 * a timeout from the timing task into the broadcast thread.
 */
package com.renbera.connectivity_monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renbera.general.CommonUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectivityMonitor extends BroadcastReceiver
{
	private static final String TAG = "NetworkStateReceiver";

	/**
	 * Set when a Wi-Fi test took 10 seconds or more; the broadcast thread reads it, clears it and
	 * turns it into a single CONNECTION_LOST.
	 */
	protected boolean wifiQualityTimedOut;

	/**
	 * With checkQualityWifi false, Wi-Fi counts as restored without a test. A connection that is
	 * neither mobile nor Wi-Fi still sends the intent, but with no CONNECTION_STATE extra.
	 */
	public void checkInternetConnection(Context context, boolean checkQualityWifi)
	{
		Intent connection = new Intent("CONNECTION_STATE_CHANGED");

		if (Connectivity.isConnected(context))
		{
			if (Connectivity.isConnectedMobile(context))
			{
				if (!Connectivity.isConnectedFast(context))
				{
					connection.putExtra("CONNECTION_STATE", "POOR_CONNECTION");
				}
				else
				{
					connection.putExtra("CONNECTION_STATE", "CONNECTION_RESTORED");
				}
			}
			else if (Connectivity.isConnectedWifi(context))
			{
				if (checkQualityWifi)
				{
					checkIsQualityWifiConnection(context);
					return; //don't send the message yet
				}
				else
				{
					connection.putExtra("CONNECTION_STATE", "CONNECTION_RESTORED");
				}
			}
		}
		else
		{
			connection.putExtra("CONNECTION_STATE", "CONNECTION_LOST");
		}

		context.sendBroadcast(connection);
	}

	/**
	 * Every received intent, whatever its action, triggers a full check that includes the Wi-Fi
	 * speed test.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		checkInternetConnection(context, true);
	}

	/**
	 * A failure while building the settings URL is only printed, and then no broadcast is sent for
	 * this check.
	 */
	private void checkIsQualityWifiConnection(Context context)
	{

		try
		{
			String downloadQualityUrlString = CommonUtilities.getBaseUrl(context) + "content/static/speed-settings.json";
			URL downloadQChkUrl = new URL(downloadQualityUrlString);

			WifiQualityCheckConfigRetriever downloadSettings = new WifiQualityCheckConfigRetriever(downloadQChkUrl, context);
			downloadSettings.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private class WifiQualityCheckConfigRetriever extends AsyncTask<String, Void, String>
	{

		URL url;
		/**
		 * Stays 0.0 when the settings lack acceptable_download; with that limit any measured time,
		 * even 0 s, counts as poor.
		 */
		double qualityLimit = 0.0;
		Context context;
		String filename;

		public WifiQualityCheckConfigRetriever(URL url, Context context)
		{
			this.url = url;
			this.context = context;
		}

		/**
		 * Connect and read each time out after 10000 ms. The results go into filename and
		 * qualityLimit instead of the return value, and onPostExecute reads them on the main
		 * thread.
		 */
		protected String doInBackground(String... params)
		{

			String inputJSON = null;

			int timeout = 10000;
			try
			{
				URLConnection urlConnection = url.openConnection();
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);

				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				try
				{
					final String DEFAULT_ENCODING = "UTF-8";
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, DEFAULT_ENCODING), 8);

					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null)
					{
						// Lines are rejoined with a newline, so the text always ends with one,
						// which JSONObject ignores.
						sb.append(line).append("\n");
					}
					inputJSON = sb.toString();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (inputJSON != null)
			{
				try
				{
					JSONObject json = new JSONObject(inputJSON);

					if (json.has("file"))
					{
						filename = json.getString("file");
					}

					if (json.has("acceptable_download"))
					{
						qualityLimit = json.getDouble("acceptable_download");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}


			return null;
		}

		/**
		 * If the settings were never read, filename is null, building the URL throws, the
		 * exception is printed and no state is broadcast.
		 */
		protected void onPostExecute(String json)
		{
			super.onPostExecute(json);

			try
			{
				URL downloadQChkUrl = new URL(filename);
				WifiQualityCheckRetriever getFile = new WifiQualityCheckRetriever(downloadQChkUrl, qualityLimit, context);
				getFile.execute();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}


		}
	}


	private class WifiQualityCheckRetriever extends AsyncTask<String, Void, String>
	{

		URL url;
		boolean isQuality;
		double qualityLimit = 0.0;
		Context context;
		Date startDate;

		public WifiQualityCheckRetriever(URL url, double qualityLimit, Context context)
		{
			this.url = url;
			this.qualityLimit = qualityLimit;
			this.context = context;
		}

		protected String doInBackground(String... params)
		{

			// One-second connect and read limits apply to each step, while the total time is
			// measured separately from startDate.
			int timeout = 1000;
			try
			{
				// Stamped before connecting, so the measured time includes connection setup as
				// well as the transfer.
				startDate = new Date();

				URLConnection urlConnection = url.openConnection();
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				try
				{
					final String DEFAULT_ENCODING = "UTF-8";
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, DEFAULT_ENCODING), 8);

					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null)
					{
						sb.append(line).append("\n");
					}
					return sb.toString();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// The download failed
			return null;
		}

		protected void onPostExecute(String json)
		{
			super.onPostExecute(json);

			Date endDate = new Date();

			long differenceInMilliSeconds = endDate.getTime() - startDate.getTime();
			// Truncates toward zero: 2900 ms gives 2 s, which with a limit of 3.0 passes the limit
			// check and, being under 10, counts as quality.
			long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(differenceInMilliSeconds);


			// The limit check comes first, so with a limit of 10 or less the timed-out branch
			// below is never reached. A failed download is no quality connection however fast.
			if (json == null || differenceInSeconds >= qualityLimit)
			{
				isQuality = false;
			}
			else if (differenceInSeconds >= 10)
			{
				isQuality = false;
				wifiQualityTimedOut = true;
			}
			else
			{
				isQuality = true;
			}


			// Broadcast result from a background thread
			final Context fContext = context;
			// The extra thread only builds and sends the intent, reading isQuality and the shared
			// timeout flag set just above.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Intent connection = new Intent("CONNECTION_STATE_CHANGED");

					if (!isQuality)
					{
						if (wifiQualityTimedOut)
						{
							wifiQualityTimedOut = false;
							connection.putExtra("CONNECTION_STATE", "CONNECTION_LOST");
						}
						else
						{
							connection.putExtra("CONNECTION_STATE", "POOR_CONNECTION");
						}

					}
					else
					{
						connection.putExtra("CONNECTION_STATE", "CONNECTION_RESTORED");
					}
					fContext.sendBroadcast(connection);
				}
			});

			thread.start();
		}
	}
}
