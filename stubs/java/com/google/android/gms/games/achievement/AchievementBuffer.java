/* Stand-in for Google Play Games' AchievementBuffer: the achievements that a load returns. */
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
	private final List<Achievement> mAchievements;

	public AchievementBuffer(List<Achievement> achievements) {
		mAchievements = achievements;
	}

	public int getCount() {
		return mAchievements.size();
	}

	public Achievement get(int i) {
		return mAchievements.get(i);
	}

	public void release() {
		mAchievements.clear();
	}
}
