// Stand-in for the Google Play licence server client (License Verification Library). There is no
// key and no server: every check is answered "not licensed".
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	/** Reason given with a refusal (the library's Policy.NOT_LICENSED). */
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context)
	{
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		// Always refuses at once, unlike the library, which asks Google Play first.
		callback.dontAllow(NOT_LICENSED);
	}

	/** Nothing is bound, so nothing is released. */
	public void onDestroy()
	{
	}
}
