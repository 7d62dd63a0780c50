/* Stand-in for Google Play Games' Achievements API, as Games.Achievements gives it. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The real interface has more calls, such as increment and unlockImmediate.
 */
public interface Achievements {
	interface LoadAchievementsResult {
		Status getStatus();

		AchievementBuffer getAchievements();
	}

	PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

	void unlock(GoogleApiClient client, String id);

	void reveal(GoogleApiClient client, String id);

	void incrementImmediate(GoogleApiClient client, String id, int numSteps);

	Intent getAchievementsIntent(GoogleApiClient client);
}
