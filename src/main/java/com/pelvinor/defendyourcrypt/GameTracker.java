/*
 * Holds each level's best score in memory, backed by one preference string per level, and works
 * out the highest level the player may open. loadLevelScores must run first because it builds the
 * list that every other method indexes. A stored score is only replaced by a higher one, whether
 * the new value comes from play or from a cloud SaveGame.
 */
package com.pelvinor.defendyourcrypt;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.entities.cloudsave.SaveGame;
import com.pelvinor.defendyourcrypt.entities.cloudsave.SaveManager;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.plugin.store.SpiPreferences;

public class GameTracker {
	
	private static Array<LevelScore> _levels; 
	
	/**
	 * One past the last level with a positive score. loadLevelScores raises it to 1 when no level
	 * has scored.
	 */
	public static int maxLevelOpen = 0;
	
	public static class LevelScore {
		public int num;
		public int score;
	}
	
	public static void loadLevelScores() {
		_levels = new Array<LevelScore>();
		maxLevelOpen = 0;
		
		SpiPreferences pref = SpiPreferences.initPreferences(Constants.PREF_NAME);
		for (int i = 0; i < Constants.TOTAL_LEVELS; i++) {
			String levelInfo = pref.getString("level" + SpiU.getScoreFormat(i + 1, 2), "0");
			LevelScore levelScore = new LevelScore();
			levelScore.num = i + 1;
			// A missing key reads as "0". A stored value that is not an integer makes parseInt
			// throw.
			levelScore.score = Integer.parseInt(levelInfo);
			_levels.add(levelScore);
			
			if (levelScore.score > 0) {
				// This keeps the last positive level rather than a running maximum. With scores on
				// levels 1 and 3 but not 2, the result is 4.
				maxLevelOpen = levelScore.num + 1;
			}
		}
		
		if (maxLevelOpen == 0) maxLevelOpen++;
	}
	
	public static void saveLevelScore(int level, int score) {
		SpiPreferences pref = SpiPreferences.initPreferences(Constants.PREF_NAME);
		// The value is written only when the score improves, but the unlock check below runs
		// either way.
		if (getLevelScore(level).score < score) {
			pref.setString("level" + SpiU.getScoreFormat(level, 2), score + "");
			getLevelScore(level).score = score;
		}
		
		if (getLevelScore(level).score > 0) {
			if (getLevelScore(level).num >= maxLevelOpen) {
				maxLevelOpen = getLevelScore(level).num + 1;
			}
		}
		
		// An upload is tried after every call, even without an improvement, as long as cloud use
		// and auto sync are both on.
		if (GamePreferences.usingCloud && GamePreferences.autoSync) {
			SaveManager.saveToCloud();
		}
	}
	
	/**
	 * Call only after loadLevelScores. A higher cloud score replaces the local one and is stored in
	 * preferences, as saveLevelScore does.
	 */
	public static void loadFromSaveGame(SaveGame save) {
		SpiPreferences pref = SpiPreferences.initPreferences(Constants.PREF_NAME);
		for (int i = 0; i < _levels.size; i++) {
			LevelScore levelScore = _levels.get(i);
			if (levelScore.score < save.getSkullsOnLevel(levelScore.num)) {
				levelScore.score = save.getSkullsOnLevel(levelScore.num);
				pref.setString("level" + SpiU.getScoreFormat(levelScore.num, 2), levelScore.score + "");
			}
			if (levelScore.score > 0) {
				maxLevelOpen = levelScore.num + 1;
			}
		}
	}
	
	public static LevelScore getLevelScore(int num) {
		// Levels are numbered from 1, so num must lie between 1 and TOTAL_LEVELS.
		return _levels.get(num - 1);
	}
	
	public static int getSkullsOnLevel(int level) {
		return getLevelScore(level).score;
	}
}
