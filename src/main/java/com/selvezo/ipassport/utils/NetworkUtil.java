/*
 * Answers questions about the device's network state through ConnectivityManager, WifiManager and
 * TelephonyManager subtypes. Two ways of picking the current network are used.
 * getActiveNetworkInfo prefers a connected network of the system's preferred type before falling
 * back to the active one, and the isWLANNetwork and is2gNetwork context overloads rely on it.
 * isWifi and is3rd ask the system for its active network directly. The type checks return false
 * when no network is found.
 */
package com.selvezo.ipassport.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtil {
	/**
	 * Returns the connected network of the preferred type, falling back to the active network.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int preference = cm.getNetworkPreference();
		NetworkInfo result = null;
		NetworkInfo[] infoArray = cm.getAllNetworkInfo();
		// The first connected network whose type equals the preference wins. If none qualifies,
		// result stays null and the system's active network is used, which may itself be null.
		for (NetworkInfo info : infoArray) {
			if (info.getType() == preference && info.isConnected()) {
				result = info;
				break;
			}
		}
		if (result == null) {
			result = cm.getActiveNetworkInfo();
		}
		return result;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Requires both isConnected and a CONNECTED state; no active network gives false.
			if (info != null && info.isConnected()) {
				return info.getState() == NetworkInfo.State.CONNECTED;
			}
		}
		return false;
	}

	public static boolean isWLANNetwork(Context ctx) {
		return isWLANNetwork(ctx, getActiveNetworkInfo(ctx));
	}

	public static boolean isWLANNetwork(Context ctx, NetworkInfo info) {
		return info != null && (info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static boolean is2gNetwork(Context ctx) {
		return is2gNetwork(ctx, getActiveNetworkInfo(ctx));
	}

	public static boolean is2gNetwork(Context ctx, NetworkInfo info) {
		if (info == null) {
			return false;
		}
		// Only mobile networks with the 1xRTT, GPRS, EDGE or CDMA subtype count as 2G; every other
		// subtype, and Wi-Fi, gives false.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return true;
			}
		}
		return false;
	}

	public static boolean isConnectingInternet(Context ctx) {
		// A null context reports true rather than false.
		if (ctx == null) {
			return true;
		}

		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info[] = connectivity.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Any network in CONNECTED state, not just the active one, makes this true.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Whether the Wi-Fi radio is switched on, connected or not.
	 */
	public static boolean isWifiEnabled(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * Whether the system's active network is Wi-Fi.
	 */
	public static boolean isWifi(Context ctx) {
		return isWLANNetwork(ctx, activeNetwork(ctx));
	}

	/**
	 * Whether the system's active network is mobile data (2G/3G/4G).
	 */
	public static boolean is3rd(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
