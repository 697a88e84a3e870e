/*
 * Builds an explicit intent for SpiMoreGamesView that carries the page address and the platform
 * code as extras under the view's own keys, then starts it from the stored context.
 */
package com.pelvinor.spiller.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvinor.spiller.app.SpiMoreGamesView;

/**
 * Opens the "more games" page in SpiMoreGamesView.
 */
public class SpiMoreGamesAndroid
{
	private Context _context;

	public SpiMoreGamesAndroid(Context context)
	{
		_context = context;
	}

	/**
	 * @param platform 1 for amazon, anything else for android.
	 */
	public void openMoreGames(String url, int platform)
	{
		Intent intent = new Intent(_context, SpiMoreGamesView.class);
		intent.putExtra(SpiMoreGamesView.MORE_GAMES_URL, url);
		intent.putExtra(SpiMoreGamesView.PLATFORM_KEY, platform);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity, such as the application context.
		if (!(_context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}
}
