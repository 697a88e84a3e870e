/*
 * Owns one LicenseChecker for the activity. checkLicense starts a query whose answer arrives
 * later, and only a refusal is acted on: a toast, then the activity finishes on the UI thread.
 * onDestroy releases the checker when the activity goes away.
 */
package com.pelvinor.spiller.plugin.api;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Asks the licence server about this copy. A refusal tells the player and closes the activity.
 */
public class SpiLicenseCheck
{
	private Activity _activity;
	private LicenseChecker _checker;

	public SpiLicenseCheck(Activity activity)
	{
		_activity = activity;
		_checker = new LicenseChecker(activity);
	}

	public void checkLicense()
	{
		_checker.checkAccess(new LicenseCheckerCallback()
		{
			@Override
			public void dontAllow(int reason)
			{
				// The answer may come from another thread.
				_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(_activity, "This copy of the game is not licensed.", Toast.LENGTH_LONG).show();
						_activity.finish();
					}
				});
			}
		});
	}

	public void onDestroy()
	{
		// The null check and the reset let onDestroy run more than once with no effect.
		if (_checker != null)
			_checker.onDestroy();
		_checker = null;
	}
}
