/* Stand-in for Google Play Games' Leaderboards API, as Games.Leaderboards gives it. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface Leaderboards {
	interface LoadPlayerScoreResult {
		Status getStatus();

		/** null while the player has no score on the leaderboard */
		LeaderboardScore getScore();
	}

	PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection);

	void submitScore(GoogleApiClient client, String leaderboardId, long score);

	Intent getAllLeaderboardsIntent(GoogleApiClient client);

	Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);
}
