package com.pelvinor.spiller.plugin;

import android.app.Activity;

/**
 * Rotation manager of the Android activity.
 */
public class SpiRotationAndroid
{
	private Activity _activity;

	public SpiRotationAndroid(Activity activity)
	{
		_activity = activity;
	}
}
