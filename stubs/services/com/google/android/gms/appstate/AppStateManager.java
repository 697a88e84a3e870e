// Stand-in for Google Play services' cloud save (app state): each key's bytes are kept in memory on
// this machine for the life of the process and handed back on load. It never reports a conflict.
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;

public final class AppStateManager
{
	private static final int STATUS_OK = 0;
	private static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	private static final HashMap<Integer, byte[]> _states = new HashMap<Integer, byte[]>();

	public interface StateResult
	{
		StateConflictResult getConflictResult();

		StateLoadedResult getLoadedResult();
	}

	public interface StateLoadedResult
	{
		Status getStatus();

		byte[] getLocalData();
	}

	public interface StateConflictResult
	{
		int getStateKey();

		String getResolvedVersion();

		byte[] getLocalData();

		byte[] getServerData();
	}

	public static int getMaxNumKeys(GoogleApiClient client)
	{
		return 4;
	}

	public static synchronized void update(GoogleApiClient client, int stateKey, byte[] data)
	{
		_states.put(stateKey, data.clone());
	}

	public static synchronized PendingResult<StateResult> load(GoogleApiClient client, int stateKey)
	{
		byte[] data = _states.get(stateKey);
		return loaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, data);
	}

	public static synchronized PendingResult<StateResult> resolve(GoogleApiClient client, int stateKey, String resolvedVersion, byte[] data)
	{
		update(client, stateKey, data);
		return loaded(STATUS_OK, data);
	}

	private static PendingResult<StateResult> loaded(final int statusCode, final byte[] data)
	{
		final byte[] copy = data == null ? null : data.clone();
		return new PendingResult<StateResult>(new StateResult()
		{
			public StateConflictResult getConflictResult()
			{
				return null;
			}

			public StateLoadedResult getLoadedResult()
			{
				return new StateLoadedResult()
				{
					public Status getStatus()
					{
						return new Status(statusCode);
					}

					public byte[] getLocalData()
					{
						return copy;
					}
				};
			}
		});
	}
}
