/*
 * Static checks that each ask the system's ConnectivityManager for the active network at the
 * moment of the call and test it; nothing is cached, so two calls in a row can disagree if the
 * network changes between them. All four public checks answer false when there is no active
 * network or it is not yet connected.
 */
package com.renbera.connectivity_monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * What kind of network the device is on, for ConnectivityMonitor's connection banners.
 */
public class Connectivity
{
	/**
	 * Gives null when the device has no active network, which is why every caller tests for null
	 * before reading it.
	 */
	private static NetworkInfo getNetworkInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnectedWifi(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isConnectedMobile(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Wi-Fi counts as fast; on mobile, the 2G kinds (GPRS, EDGE, CDMA, 1xRTT, iDEN) and unknown
	 * ones are slow.
	 */
	public static boolean isConnectedFast(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		if (info == null || !info.isConnected())
		{
			return false;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return true;
		}
		// Any connected network that is not Wi-Fi reaches here and is judged by its mobile
		// subtype: LTE, for example, is not among the listed cases, so it falls to default and
		// counts as fast.
		switch (info.getSubtype())
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return false;
			default:
				return true;
		}
	}
}
