/*
 * Contract for a game services client covering sign-in, leaderboards, achievements and keyed cloud
 * saves. Load results and errors come back through an abstract Callback whose methods default to
 * doing nothing, and a null from solveConflict leaves the choice to the implementation.
 */
package com.pelvinor.spiller.plugin.api;

public interface SpiGoogleGames
{
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 1;
	public static final int STATUS_NETWORK_ERROR_STALE_DATA = 16;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 256;

	public static final String LOG_IN = "LOG_IN";

	boolean isSignedIn();

	void login();

	void logoff();

	void submitScore(String leaderboardId, long score);

	void unlockAchievement(String achievementId);

	void getLeaderboard(String leaderboardId);

	void getAchievements();

	void loadGame(int key, Callback callback);

	void saveGame(int key, byte[] data);

	abstract class Callback
	{
		// Error callback
		public void onError(int error)
		{
		}

		// Load callback
		public void onLoad(byte[] data)
		{
		}

		// Conflict callback
		public byte[] solveConflict(byte[] localData, byte[] serverData)
		{
			return null;
		}
	}
}
