/* Stand-in for Google Play Games' Achievement: one achievement of the player. */
package com.google.android.gms.games.achievement;

public interface Achievement {
	String getAchievementId();

	int getCurrentSteps();
}
