/*
 * Implements the game services contract on Android through a GameHelper. A call made while signed
 * out has its arguments kept in a single PendingTask, replacing any earlier one, and starts a
 * sign-in; the sign-in listener dispatches a LOG_IN event to the stage and replays that task.
 * Cloud loads run one at a time, guarded by _loading, and their results go through
 * _resultCallback, which hands loaded data to the stored Callback or resolves a conflict and
 * receives the resolved result the same way. The owning activity needs to forward its onStart,
 * onStop and onActivityResult calls here.
 */
package com.pelvinor.spiller.plugin.api;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.plugin.flash.event.Event;
import com.pelvinor.spiller.plugin.gpgs.GameHelper;

public class SpiGoogleGamesAndroid implements SpiGoogleGames
{
	public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	/**
	 * True from the start of a cloud load until a non-null result arrives; while set, further
	 * loads are refused and saves are dropped.
	 */
	private boolean _loading;
	private Activity _act;
	private GameHelper _gameHelper;
	private Callback _callback;
	/**
	 * Single slot for the last call made while signed out; a newer deferred call replaces it.
	 */
	private PendingTask _pendingTask;

	public SpiGoogleGamesAndroid(Activity act, boolean saveState)
	{
		this._act = act;
		// Games client (1), plus app state client (4) when cloud saving is wanted
		this._gameHelper = new GameHelper(this._act, (saveState ? 4 : 0) | 1);
		this._gameHelper.enableDebugLog(true);
		this._gameHelper.setMaxAutoSignInAttempts(0);
		this._gameHelper.setup(this._listener);
		// A new PendingTask starts with type 0, which is NONE, so nothing is replayed before a
		// call has been deferred.
		this._pendingTask = new PendingTask();
	}

	@Override
	public boolean isSignedIn()
	{
		return this._gameHelper != null ? this._gameHelper.isSignedIn() : false;
	}

	public void onStop()
	{
		if (this._gameHelper != null)
		{
			this._gameHelper.onStop();
		}
	}

	public void onStart(Activity act)
	{
		if (this._gameHelper != null)
		{
			this._gameHelper.onStart(act);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (this._gameHelper != null)
		{
			this._gameHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sign-in is started on the UI thread, and any exception thrown while posting it is swallowed.
	 */
	@Override
	public void login()
	{
		try
		{
			this._act.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (_gameHelper != null)
					{
						_gameHelper.beginUserInitiatedSignIn();
					}
				}
			});
		}
		catch (Exception e)
		{
			
		}
	}

	@Override
	public void logoff()
	{
		try
		{
			this._act.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (_gameHelper != null)
					{
						_gameHelper.signOut();
					}
				}
			});
		}
		catch (Exception e)
		{
			
		}
	}

	@Override
	public void submitScore(String leaderboardId, long score)
	{
		if (this._gameHelper != null)
		{
			if (this._gameHelper.isSignedIn() == true)
			{
				Games.Leaderboards.submitScore (this._gameHelper.getApiClient(), leaderboardId, score);
			}
			else
			{
				// clear runs first so fields from an earlier deferred call do not leak into this
				// one.
				this._pendingTask.clear();
				this._pendingTask.type = PendingTask.SUBMIT_SCORE;
				this._pendingTask.score = score;
				this._pendingTask.leaderboardId = leaderboardId;

				this.login();
			}
		}
	}

	@Override
	public void unlockAchievement(String achievementId)
	{
		if (this._gameHelper != null)
		{
			if (this._gameHelper.isSignedIn() == true)
			{
				Games.Achievements.unlock (this._gameHelper.getApiClient(), achievementId);
			}
			else
			{
				this._pendingTask.clear();
				this._pendingTask.type = PendingTask.UNLOCK_ACHIEVEMENT;
				this._pendingTask.achievementId = achievementId;

				this.login();
			}
		}
	}

	@Override
	public void getLeaderboard(String leaderboardId)
	{
		if (this._gameHelper != null)
		{
			if (this._gameHelper.isSignedIn() == true)
			{
				// A null id opens the list of all leaderboards instead of a single board; both
				// screens use request code 5001.
				if (leaderboardId == null)
				{
					this._act.startActivityForResult (
							Games.Leaderboards.getAllLeaderboardsIntent (_gameHelper.getApiClient()), 5001);
				}
				else
				{
					this._act.startActivityForResult (
							Games.Leaderboards.getLeaderboardIntent (_gameHelper.getApiClient(), leaderboardId), 5001);
				}
			}
			else
			{
				this._pendingTask.clear();
				this._pendingTask.type = PendingTask.SHOW_LEADERBOARD;
				this._pendingTask.leaderboardId = leaderboardId;

				this.login();
			}
		}
	}

	@Override
	public void getAchievements()
	{
		if (this._gameHelper != null)
		{
			if (this._gameHelper.isSignedIn() == true)
			{
				this._act.startActivityForResult (Games.Achievements.getAchievementsIntent (this._gameHelper.getApiClient()), 5001);
			}
			else
			{
				this._pendingTask.clear();
				this._pendingTask.type = PendingTask.SHOW_ACHIEVEMENTS;
				
				this.login();
			}
		}
	}

	@Override
	public void loadGame (int key, Callback callback)
	{
		if (this._gameHelper != null)
		{
			if (this._gameHelper.isSignedIn())
			{
				if (this._loading)
					SpiG.log ("SpiGoogleGamesAndroid", "Already loading...");
				else if (callback == null)
					SpiG.log ("SpiGoogleGamesAndroid", "No callback...");
				else if (key < 0 || key >= AppStateManager.getMaxNumKeys(this._gameHelper.getApiClient()))
					SpiG.log ("SpiGoogleGamesAndroid", "Bad key state...");
				else
				{
					// _loading is set before the request is sent, so a second loadGame before the
					// result arrives is refused.
					this._loading = true;
					this._callback = callback;
	
					AppStateManager.load (this._gameHelper.getApiClient(), key)
					.setResultCallback (this._resultCallback);

					SpiG.log ("SpiGoogleGamesAndroid", "Loading...");
				}
			}
			else
			{
				this._pendingTask.clear();
				this._pendingTask.type = PendingTask.LOAD_GAME;
				this._pendingTask.stateKey = key;
				// A null callback is still stored here; it is checked only when the load is
				// replayed after sign-in.
				this._pendingTask.callback = callback;
				
				this.login();
				SpiG.log ("SpiGoogleGamesAndroid", "Not online, login...");
			}
		}
	}

	@Override
	public void saveGame (int key, byte[] data)
	{
		if (this._gameHelper != null)
		{
			if (this._gameHelper.isSignedIn())
			{
				// Saves are dropped silently while a load is running or when the key is out of
				// range, and the data is not retried later.
				if (this._loading)
				{
					// Skip...
				}
				else if (key < 0 || key >= AppStateManager.getMaxNumKeys(this._gameHelper.getApiClient()))
				{
					// Skip...
				}
				else
				{
					// No result callback is attached to the update, so its outcome is not
					// reported.
					AppStateManager.update(this._gameHelper.getApiClient(), key, data);
				}
			}
			else
			{
				this._pendingTask.clear();
				this._pendingTask.type = PendingTask.SAVE_GAME;
				this._pendingTask.stateKey = key;
				this._pendingTask.data = data;
				
				this.login();
			}
		}
	}

	private GameHelper.GameHelperListener _listener = new GameHelper.GameHelperListener()
	{
		@Override
		public void onSignInSucceeded()
		{
			// The LOG_IN event is sent only when a stage exists; the pending task is replayed
			// either way.
			if (SpiG.getStage() != null)
			{
				SpiG.log ("SpiGoogleGamesAndroid", "Sending sign in event!");
				SpiG.getStage().dispatchEvent (new Event (LOG_IN));
			}
			
			// Each case replays the deferred call through its public method, which now takes the
			// signed-in path, and then clears the slot.
			switch (_pendingTask.type)
			{
			case PendingTask.SUBMIT_SCORE:
				submitScore (_pendingTask.leaderboardId, _pendingTask.score);
				_pendingTask.clear();
				break;
			case PendingTask.SHOW_LEADERBOARD:
				getLeaderboard (_pendingTask.leaderboardId);
				_pendingTask.clear();
				break;
			case PendingTask.SHOW_ACHIEVEMENTS:
				getAchievements ();
				_pendingTask.clear();
				break;
			case PendingTask.UNLOCK_ACHIEVEMENT:
				unlockAchievement (_pendingTask.achievementId);
				_pendingTask.clear();
				break;
				
			case PendingTask.SAVE_GAME:
				saveGame(_pendingTask.stateKey, _pendingTask.data);
				_pendingTask.clear();
				break;
				
			case PendingTask.LOAD_GAME:
				loadGame(_pendingTask.stateKey, _pendingTask.callback);
				_pendingTask.clear();
				break;

			default:
				break;
			}
		}

		@Override
		public void onSignInFailed()
		{
			// A failed sign-in only logs; the pending task stays stored and is replayed after a
			// later successful sign-in.
			SpiG.log("SpiGoogleGamesAndroid", "Sending sign in failed!!!!");
		}
	};

	private ResultCallback<AppStateManager.StateResult> _resultCallback = new ResultCallback<AppStateManager.StateResult>()
	{
		@Override
		public void onResult(AppStateManager.StateResult result)
		{
			// _loading is reset only for a non-null result, so a null result leaves loads and
			// saves blocked.
			if (result != null)
			{
				AppStateManager.StateConflictResult conflictResult = result.getConflictResult();
				AppStateManager.StateLoadedResult loadedResult = result.getLoadedResult();
				_loading = false;
				
				SpiG.log ("SpiGoogleGamesAndroid", "All loaded...");
	
				if (loadedResult != null)
				{
					SpiG.log ("SpiGoogleGamesAndroid", "Processing loaded state...");
					processStateLoaded (loadedResult);
				}
				else if (conflictResult != null)
				{
					SpiG.log ("SpiGoogleGamesAndroid", "Processing conflict...");
					processStateConflict (conflictResult);
				}
			}
			else
			{
				SpiG.log ("SpiGoogleGamesAndroid", "Null result o.O");
			}
		}
	};

	private void processStateConflict (AppStateManager.StateConflictResult result)
	{
		byte[] serverData = result.getServerData();
		byte[] localData = result.getLocalData();
		byte[] resolveData = this._callback.solveConflict (localData, serverData);

		// If there is no resolve use server data by default ^^
		if (resolveData == null)
			resolveData = serverData;

		// The resolve's result comes back through _resultCallback, so the resolved state reaches
		// onLoad or, on a further conflict, this method again.
		AppStateManager.resolve (this._gameHelper.getApiClient(), result.getStateKey(), result.getResolvedVersion(), resolveData)
		.setResultCallback (this._resultCallback);
	}

	// Load a state
	private void processStateLoaded (AppStateManager.StateLoadedResult result)
	{
		// Service status codes map to the interface's own error constants: 2 to
		// STATUS_CLIENT_RECONNECT_REQUIRED, 3 to STATUS_NETWORK_ERROR_STALE_DATA and 4 to
		// STATUS_NETWORK_ERROR_NO_DATA. Code 2002 means the key holds nothing and yields
		// onLoad(null), and any other code is only logged with no callback.
		switch (result.getStatus().getStatusCode())
		{
		case 0: // OK
			SpiG.log ("SpiGoogleGamesAndroid", "Load OK...");
			this._callback.onLoad (result.getLocalData());
			break;

		case 2: // Client reconnect required
			// The client is asked to reconnect before the error is reported, and the load itself
			// is not retried.
			this._gameHelper.reconnectClient();
			this._callback.onError (STATUS_CLIENT_RECONNECT_REQUIRED);
			SpiG.log ("SpiGoogleGamesAndroid", "Login required ;D");
			break;

		case 3: // Network error, stale data
			this._callback.onError (STATUS_NETWORK_ERROR_STALE_DATA);
			SpiG.log ("SpiGoogleGamesAndroid", "Network error :O");
			break;

		case 4: // Network error, no data
			this._callback.onError (STATUS_NETWORK_ERROR_NO_DATA);
			SpiG.log ("SpiGoogleGamesAndroid", "No network :(");
			break;

		case 2002: // State key not found
			this._callback.onLoad (null);
			SpiG.log ("SpiGoogleGamesAndroid", "Data is null...");
			break;

		default:
			SpiG.log ("SpiGoogleGamesAndroid", "What the hell!!! " + result.getStatus().getStatusCode());
			break;
		}
	}

	/**
	 * Mutable holder for one deferred call, where type picks which of the other fields are
	 * meaningful.
	 */
	private static class PendingTask
	{
		private static final int NONE = 0;
		private static final int SUBMIT_SCORE = 1;
		private static final int SHOW_LEADERBOARD = 2;
		private static final int SHOW_ACHIEVEMENTS = 3;
		private static final int UNLOCK_ACHIEVEMENT = 4;
		private static final int SAVE_GAME = 5;
		private static final int LOAD_GAME = 6;
		
		public int type;
		public long score;
		public Callback callback;
		public byte[] data;
		public int stateKey;
		public String leaderboardId;
		public String achievementId;

		public void clear()
		{
			this.type = NONE;
			this.score = 0;
			// stateKey is reset to -1, which loadGame and saveGame would reject as out of range.
			this.stateKey = -1;
			this.leaderboardId = null;
			this.achievementId = null;
			this.callback = null;
			this.data = null;
		}
	}
}
