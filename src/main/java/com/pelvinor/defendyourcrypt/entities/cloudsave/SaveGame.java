/*
 * Holds skull counts per level, one LevelScore per level numbered 1 to Constants.TOTAL_LEVELS, and
 * converts them to and from versioned JSON text or its bytes. Every constructor first fills the
 * list from GameTracker, so a no-argument SaveGame snapshots current progress; given non-null
 * data, the JSON and byte constructors then zero it and load that data. unionWith merges two saves
 * by keeping the higher count per level, which SaveManager uses to settle cloud conflicts.
 */
package com.pelvinor.defendyourcrypt.entities.cloudsave;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.GameTracker;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class SaveGame 
{
	public SaveGame()
	{
		prepare();
	}
	
	public SaveGame(String json)
	{
		prepare();
		
		if(json != null)
		{
			loadFromJson(json);
		}
	}
	
	public SaveGame(byte[] bytes)
	{
		prepare();
		
		if(bytes != null)
		{
			// Decodes with the platform default charset, the same one toBytes encodes with.
			loadFromJson(new String(bytes));
		}
	}
	
	private void prepare()
	{
		// Level n sits at index n - 1, the layout getLevelScore relies on.
		for (int i = 0; i < Constants.TOTAL_LEVELS; i++) 
		{
			GameTracker.LevelScore levelScore = new GameTracker.LevelScore();
			levelScore.num = (i + 1);
			levelScore.score = GameTracker.getSkullsOnLevel(i + 1);
			_levels.add(levelScore);
		}
	}
	
	public void loadFromJson(String json) 
	{
		// Zeroing first means levels absent from the JSON end at 0 skulls, not at GameTracker's
		// values; blank text leaves every level at 0.
		zero();
		if(json != null && !json.trim().equals(""))
		{
			try {
				JSONObject rootObj = (JSONObject) JSONValue.parse(json);
				
				// A missing version is accepted; any version other than SERIAL_VERSION is
				// rejected.
				if(rootObj.get("version") != null && !rootObj.get("version").equals(SERIAL_VERSION))
					throw new RuntimeException("Unexpected save format " + rootObj.get("version"));

				if (rootObj.get("levels") != null) 
				{
					JSONArray levels = (JSONArray) rootObj.get("levels");
					for (int level = 0; level < levels.size(); level++) 
					{
						JSONObject levelObj = (JSONObject) levels.get(level);
						Object levelNumObj = levelObj.get("level");
						Object skullsObj = levelObj.get("skulls");
						// A missing or non-integer level number stays 0, so getLevelScore indexes
						// -1 and throws, failing the whole load; a missing skull count just stores
						// 0.
						int levelNum = 0;
						int skulls = 0;
						
						//Cant cast a long to int
						if(levelNumObj instanceof Long)
							levelNum = ((Long) levelNumObj).intValue();
						if(skullsObj instanceof Long)
							skulls =  ((Long) skullsObj).intValue();
						setLevelScores(levelNum, skulls);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure above, unparsable text and the version check included, is rethrown
				// wrapped with the full JSON text.
				throw new RuntimeException("Save data has a syntax error: " + json, ex);
			}
		}
	}

	public byte[] toBytes() 
	{
		return toString().getBytes();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String toString() 
	{
		try {

			JSONArray levels = new JSONArray();

			for (int i = 0; i < _levels.size; i++) 
			{
				GameTracker.LevelScore levelScore = _levels.get(i);
				JSONObject levelObj = new JSONObject();
				levelObj.put("skulls", levelScore.score);
				levelObj.put("level", levelScore.num);
				levels.add(levelObj);
			}
			
			JSONObject obj = new JSONObject();
			obj.put("version", SERIAL_VERSION);
			obj.put("levels", levels);

			return obj.toJSONString();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("Error converting save data to JSON.", ex);
		}
	}
	
	public SaveGame unionWith(SaveGame other) 
	{
		// Works on a copy, so neither save changes. Example: level 3 has 2 skulls here and 3 in
		// other, so the result has 3; had other 1, 2 is kept.
		SaveGame result = this.clone();

		// Union keeps the highest score of each level
		for (int i = 0; i < other._levels.size; i++) 
		{
			int otherLevelNum = other._levels.get(i).num;
			int thisLevelScore = result.getSkullsOnLevel(otherLevelNum);
			int otherLevelScore = other.getSkullsOnLevel(otherLevelNum);

			if (otherLevelScore > thisLevelScore) 
			{
				result.setLevelScores(otherLevelNum, otherLevelScore);
			}
		}

		return result;
	}
	
	@Override
	public SaveGame clone() 
	{
		// The new save starts from GameTracker's values, then every level is overwritten with this
		// save's counts.
		SaveGame result = new SaveGame();

		for (int i = 0; i < _levels.size; i++)
		{
			GameTracker.LevelScore levelScore = _levels.get(i);
			result.setLevelScores(levelScore.num, levelScore.score);
		}

		return result;
	}
	
	public void zero() 
	{
		for (int i = 0; i < Constants.TOTAL_LEVELS; i++)
			_levels.get(i).score = 0;
	}
	
	public boolean isZero()
	{
		int total = 0;
		for (int i = 0; i < Constants.TOTAL_LEVELS; i++)
			total = total + _levels.get(i).score;
		
		return total == 0;
	}
	
	public GameTracker.LevelScore getLevelScore(int levelNum) 
	{
		// levelNum is 1-based; a value outside 1..TOTAL_LEVELS makes the lookup throw.
		return _levels.get(levelNum - 1);
	}
	
	public int getSkullsOnLevel(int levelNum)
	{
		return getLevelScore(levelNum).score;
	}
	
	public void setLevelScores(int levelNum, int levelScore)
	{
		getLevelScore(levelNum).score = levelScore;
	}
	
	/**
	 * Initialized before any constructor body runs, so the list exists when prepare fills it.
	 */
	private Array<GameTracker.LevelScore> _levels = new Array<GameTracker.LevelScore>();
	private final static String SERIAL_VERSION = "0.7.1";
}
