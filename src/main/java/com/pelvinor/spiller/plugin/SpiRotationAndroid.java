package com.pelvinor.spiller.plugin;

import android.app.Activity;

/**
 * Rotation manager of the Android activity.
 */
public class SpiRotationAndroid
{
	/** The activity is not used: the manifest fixes the orientation */
	public SpiRotationAndroid(Activity activity)
	{
	}
}
