/*
 * Runs cloud saves through SpiG.googleGames under the single key Constants.DEFAULT_STATE_KEY and
 * exposes the outcome as static flags that CloudManager polls each frame. A load sets _loading,
 * and the shared callback later clears it and sets either _loaded or, for some errors, _hasError
 * with a message. Loaded data is passed as a SaveGame to GameTracker.loadFromSaveGame, and
 * conflicts between local and server data are merged level by level.
 */
package com.pelvinor.defendyourcrypt.entities.cloudsave;

import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.GameTracker;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.plugin.api.SpiGoogleGames;

public class SaveManager
{
	public static void loadFromCloud()
	{
		SpiG.log("SpiGoogleGamesAndroid", "Requesting load from cloud");
		SpiG.googleGames.loadGame(Constants.DEFAULT_STATE_KEY, _callback);
		// Flags reset on each request, so an earlier result or error is not reported for this
		// load.
		_loading = true;
		_loaded = false;
		_hasError = false;
	}
	
	public static void saveToCloud()
	{
		// A no-argument SaveGame captures GameTracker's current counts; this clears the error flag
		// but leaves _loaded as it was.
		SaveGame game = new SaveGame();
		_hasError = false;
		SpiG.log("SpiGoogleGamesAndroid", "Saving game on cloud");
		SpiG.googleGames.saveGame(Constants.DEFAULT_STATE_KEY, game.toBytes());
	}
	
	private static SpiGoogleGames.Callback _callback = new SpiGoogleGames.Callback()
	{
		@Override
		public void onLoad(byte[] data)
		{
			// A load ends here, with data or with none (an empty cloud).
			if (data == null)
			{
				SpiG.log("SpiGoogleGamesAndroid", "Data is null!");
			}
			else{
				SaveGame save = new SaveGame(data);
				GameTracker.loadFromSaveGame(save);
				SpiG.log("SpiGoogleGamesAndroid", "Game loaded from cloud!");
			}
			_loading = false;
			_loaded = true;
		}
		
		@Override
		public byte[] solveConflict(byte[] localData, byte[] serverData)
		{
			// Keeps the higher skull count of each level from both sides; null data on either side
			// stands for the GameTracker snapshot taken by prepare.
			SaveGame localSave = new SaveGame(localData);
			SaveGame serverSave = new SaveGame(serverData);
			SaveGame finalSave = localSave.unionWith(serverSave);
			
			SpiG.log("SpiGoogleGamesAndroid", "Conflict solved!");
			
			return finalSave.toBytes();
		}
		@Override
		public void onError(int status)
		{
			// Any error ends the load. Only the three statuses logged below set the error flag.
			_loading = false;
			switch (status)
			{
				case SpiGoogleGames.STATUS_CLIENT_RECONNECT_REQUIRED:
					_hasError = true;
					_errorMsg = "Client reconnect required";
					SpiG.log("SpiGoogleGamesAndroid", "STATUS_CLIENT_RECONNECT_REQUIRED!");
				break;
				case SpiGoogleGames.STATUS_NETWORK_ERROR_STALE_DATA:
					_hasError = true;
					_errorMsg = "Network error.";
					SpiG.log("SpiGoogleGamesAndroid", "STATUS_NETWORK_ERROR_STALE_DATA!");
				break;
				case SpiGoogleGames.STATUS_NETWORK_ERROR_NO_DATA:
					_hasError = true;
					_errorMsg = "Network error.";
					SpiG.log("SpiGoogleGamesAndroid", "STATUS_NETWORK_ERROR_NO_DATA!");
				break;
				default:
				break;
			}
		}
	};
	
	public static boolean hasError()
	{
		return _hasError;
	}
	
	public static String getErrorMsg()
	{
		return _errorMsg;
	}
	
	public static boolean loaded()
	{
		return _loaded;
	}
	
	public static boolean isLoading() 
	{
		return _loading;
	}

	private static String _errorMsg = "";
	/**
	 * Shared by all callers; _loaded stays true after a finished load until the next
	 * loadFromCloud.
	 */
	private static boolean _hasError, _loaded, _loading;
}
