/*
 * Stand-in for Google Play Games. The player's achievements (steps and unlocked state) and
 * leaderboard scores are kept in memory, so loads answer what was sent before.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Progress lives in static in-process collections and every client argument is ignored, unlike the
 * real API, which goes to the Play Games servers for the connected player.
 */
public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();

	/** The player's achievement steps and unlocked achievements, and best raw score per leaderboard. */
	public static final Map<String, Integer> sSteps = new LinkedHashMap<String, Integer>();
	public static final Set<String> sUnlocked = new HashSet<String>();
	public static final Map<String, Long> sScores = new LinkedHashMap<String, Long>();

	private static final Status OK = new Status(GamesStatusCodes.STATUS_OK);

	public static void signOut(GoogleApiClient client) {
		GoogleApiClient.sSignedIn = false;
	}

	public static final Achievements Achievements = new Achievements() {
		public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
			final List<Achievement> list = new ArrayList<Achievement>();
			// Only achievements revealed, unlocked or incremented here are listed; the real load
			// lists each achievement of the game, and forceReload is ignored.
			for (final Map.Entry<String, Integer> e : sSteps.entrySet()) {
				list.add(new Achievement() {
					public String getAchievementId() {
						return e.getKey();
					}

					public int getCurrentSteps() {
						return e.getValue();
					}
				});
			}
			return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
				public Status getStatus() {
					return OK;
				}

				public AchievementBuffer getAchievements() {
					return new AchievementBuffer(list);
				}
			});
		}

		public void unlock(GoogleApiClient client, String id) {
			sUnlocked.add(id);
			reveal(client, id);
		}

		public void reveal(GoogleApiClient client, String id) {
			if (!sSteps.containsKey(id))
				sSteps.put(id, 0);
		}

		public void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
			sSteps.put(id, (sSteps.containsKey(id) ? sSteps.get(id) : 0) + numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	};

	public static final Leaderboards Leaderboards = new Leaderboards() {
		public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
			// Span and collection are ignored here.
			final Long raw = sScores.get(leaderboardId);
			return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
				public Status getStatus() {
					return OK;
				}

				public LeaderboardScore getScore() {
					return raw == null ? null : new LeaderboardScore() {
						public long getRawScore() {
							return raw;
						}
					};
				}
			});
		}

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = sScores.get(leaderboardId);
			// Always keeps the higher score, where real leaderboards may rank lower scores first.
			sScores.put(leaderboardId, best == null ? score : Math.max(best, score));
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return getAllLeaderboardsIntent(client).putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
		}
	};
}
