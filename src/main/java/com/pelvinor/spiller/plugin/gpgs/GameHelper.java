/*
 * Wraps one GoogleApiClient. A sign-in calls connect, then a task posted to the main looper reads
 * the client's state and tells the listener of success or failure. A success is remembered, so
 * onStart connects again after onStop disconnected, and signOut forgets it. setup must come before
 * any sign-in, because the posted task calls the listener without a null check.
 */
package com.pelvinor.spiller.plugin.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.pelvinor.spiller.SpiG;

/**
 * Signs the player in and out of the games service through its client and tells the listener.
 */
public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private GoogleApiClient _client;
	private GameHelperListener _listener;
	private boolean _debugLog;
	/**
	 * This is only compared with 0 in onStart: any value above 0 allows the automatic sign-in, and
	 * 0 or less prevents it.
	 */
	private int _maxAutoSignInAttempts = 3;
	/** The player signed in and has not signed out since. */
	private boolean _connectOnStart;

	/**
	 * @param clientsToUse 1 games, 4 app state; one client serves both.
	 */
	public GameHelper(Activity activity, int clientsToUse)
	{
		_client = new GoogleApiClient();
	}

	public void setup(GameHelperListener listener)
	{
		_listener = listener;
	}

	public void enableDebugLog(boolean enabled)
	{
		_debugLog = enabled;
	}

	public void setMaxAutoSignInAttempts(int max)
	{
		_maxAutoSignInAttempts = max;
	}

	public GoogleApiClient getApiClient()
	{
		return _client;
	}

	public boolean isSignedIn()
	{
		return _client.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		connect();
	}

	public void signOut()
	{
		_connectOnStart = false;
		_client.disconnect();
		debugLog("Signed out");
	}

	/**
	 * Signs in again on start only for a player who signed in before, if auto sign-in is allowed.
	 */
	public void onStart(Activity activity)
	{
		if (_connectOnStart && _maxAutoSignInAttempts > 0 && !_client.isConnected())
			connect();
	}

	public void onStop()
	{
		// _connectOnStart is kept, so the next onStart can connect again.
		_client.disconnect();
	}

	/**
	 * This helper starts no resolution activity, so no result is its own.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
	}

	public void reconnectClient()
	{
		// Disconnecting first makes connect start afresh and report to the listener again.
		_client.disconnect();
		connect();
	}

	/**
	 * As with the service, the answer reaches the listener later, on the main thread.
	 */
	private void connect()
	{
		_client.connect();
		// Posting runs the check on a later turn of the main thread, not inside connect, so the
		// listener is always called on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (_client.isConnected())
				{
					// Only a success sets the flag; a failure leaves it as it was.
					_connectOnStart = true;
					debugLog("Sign-in succeeded");
					_listener.onSignInSucceeded();
				}
				else
				{
					debugLog("Sign-in failed");
					_listener.onSignInFailed();
				}
			}
		});
	}

	private void debugLog(String message)
	{
		if (_debugLog)
			SpiG.log("GameHelper", message);
	}
}
