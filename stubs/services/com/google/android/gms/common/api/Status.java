// Stand-in for Google Play services' result status.
package com.google.android.gms.common.api;

public final class Status
{
	private final int _statusCode;

	public Status(int statusCode)
	{
		_statusCode = statusCode;
	}

	/**
	 * Code only; no message or isSuccess here.
	 */
	public int getStatusCode()
	{
		return _statusCode;
	}
}
