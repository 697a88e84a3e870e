// Stand-in for Google Play services' pending result: the local answer is ready at once and, as with
// the real service, reaches the callback later on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
	private final R _result;

	public PendingResult(R result)
	{
		_result = result;
	}

	/**
	 * Only the callback exists here; the real result also has await and cancel.
	 */
	public void setResultCallback(final ResultCallback<R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onResult(_result);
			}
		});
	}
}
