// Stand-in for Google Play services' pending result: the local answer is ready at once and is
// handed to the callback when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R>
{
	private final R _result;

	public PendingResult(R result)
	{
		_result = result;
	}

	public void setResultCallback(ResultCallback<R> callback)
	{
		callback.onResult(_result);
	}
}
