/*
 * Four independent flags for the Android launcher: the games service, its cloud storage, ads and a
 * licence check.
 */
package com.pelvinor.spiller.app.config;

/**
 * Options for SpiAndroid.onCreate. Everything is off unless the launcher sets it.
 */
public class SpiAndroidConfig
{
	public boolean withGooglePlayGameService = false;
	public boolean useGooglePlayCloud = false;
	public boolean withAds = false;
	public boolean checkLicense = false;
}
