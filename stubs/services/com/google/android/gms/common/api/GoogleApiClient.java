// Stand-in for Google Play services' API client: a plain local client; connecting signs the player
// in, disconnecting signs out.
package com.google.android.gms.common.api;

public class GoogleApiClient
{
	private boolean _connected;

	/**
	 * Connects at once, with no connection callbacks, unlike the real client.
	 */
	public void connect()
	{
		_connected = true;
	}

	public void disconnect()
	{
		_connected = false;
	}

	public boolean isConnected()
	{
		return _connected;
	}
}
