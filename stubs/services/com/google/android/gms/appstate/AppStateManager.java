// Stand-in for Google Play services' cloud save (app state): the "server" keeps each key's bytes and
// version in memory on this machine for the life of the process; each client (device) keeps its own copy.
// A device's update made on an older version than the server's is a conflict, reported on its next load.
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
	private static final HashMap<Integer, Integer> _versions = new HashMap<Integer, Integer>();
	/** Per client and key: its own data and the server version it was based on (null data: in step). */
	private static final HashMap<GoogleApiClient, HashMap<Integer, Object[]>> _devices = new HashMap<GoogleApiClient, HashMap<Integer, Object[]>>();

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

	/**
	 * Decided at once in memory, unlike the real service, which writes locally and syncs later. A
	 * matching base is stored and bumps the version. A stale base stays on the device with that
	 * base until its next load returns a conflict. For example, A loads at 0, B stores and makes
	 * it 1, and A's update stays pending.
	 */
	public static synchronized void update(GoogleApiClient client, int stateKey, byte[] data)
	{
		if (base(client, stateKey) == version(stateKey))
			store(client, stateKey, data);
		else
			device(client).put(stateKey, new Object[] { data.clone(), base(client, stateKey) });
	}

	public static synchronized PendingResult<StateResult> load(GoogleApiClient client, int stateKey)
	{
		Object[] local = device(client).get(stateKey);
		if (local != null && local[0] != null)
			return conflict(stateKey, (byte[]) local[0]);
		byte[] data = _states.get(stateKey);
		device(client).put(stateKey, new Object[] { null, version(stateKey) });
		return loaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, data);
	}

	public static synchronized PendingResult<StateResult> resolve(GoogleApiClient client, int stateKey, String resolvedVersion, byte[] data)
	{
		// Versions here are counts from 0 and must parse as an int, or parseInt throws; the real
		// service's versions are opaque strings.
		if (Integer.parseInt(resolvedVersion) != version(stateKey))
			return conflict(stateKey, data);
		store(client, stateKey, data);
		return loaded(STATUS_OK, data);
	}

	private static HashMap<Integer, Object[]> device(GoogleApiClient client)
	{
		if (!_devices.containsKey(client))
			_devices.put(client, new HashMap<Integer, Object[]>());
		return _devices.get(client);
	}

	private static int base(GoogleApiClient client, int stateKey)
	{
		Object[] local = device(client).get(stateKey);
		return local == null ? 0 : (Integer) local[1];
	}

	private static int version(int stateKey)
	{
		return _versions.containsKey(stateKey) ? _versions.get(stateKey) : 0;
	}

	private static void store(GoogleApiClient client, int stateKey, byte[] data)
	{
		_states.put(stateKey, data.clone());
		_versions.put(stateKey, version(stateKey) + 1);
		device(client).put(stateKey, new Object[] { null, version(stateKey) });
	}

	private static PendingResult<StateResult> conflict(final int stateKey, final byte[] localData)
	{
		final byte[] serverData = _states.get(stateKey).clone();
		final String version = String.valueOf(version(stateKey));
		return new PendingResult<StateResult>(new StateResult()
		{
			public StateConflictResult getConflictResult()
			{
				return new StateConflictResult()
				{
					public int getStateKey()
					{
						return stateKey;
					}

					public String getResolvedVersion()
					{
						return version;
					}

					public byte[] getLocalData()
					{
						return localData.clone();
					}

					public byte[] getServerData()
					{
						return serverData;
					}
				};
			}

			public StateLoadedResult getLoadedResult()
			{
				return null;
			}
		});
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
