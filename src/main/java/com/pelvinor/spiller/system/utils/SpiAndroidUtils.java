/*
 * Static helpers that read Android platform information: the OS release string and whether the
 * active network reports a connection.
 */
package com.pelvinor.spiller.system.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class SpiAndroidUtils
{
	public static String getSystemName()
	{
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isInternetActive(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both give false.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
