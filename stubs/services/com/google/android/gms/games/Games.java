// Stand-in for Google Play Games' leaderboards and achievements: there is no games service, so
// scores and unlocks go nowhere and the screens are empty intents.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games
{
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static final class LeaderboardsApi
	{
		public void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client)
		{
			return new Intent();
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			return new Intent();
		}
	}

	public static final class AchievementsApi
	{
		public void unlock(GoogleApiClient client, String achievementId)
		{
		}

		public Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent();
		}
	}
}
