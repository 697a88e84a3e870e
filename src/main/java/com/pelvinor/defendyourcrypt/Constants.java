package com.pelvinor.defendyourcrypt;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.pelvinor.spiller.system.SpiAssetManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Tuning values. configLoader may overwrite any public non-final static here from
 * data/config.json, so these initializers are only defaults until it runs.
 */
public final class Constants {
	
	// Config file
	private final static String CONFIG_FILE = "data/config.json";
	
	// Worlds
	public static final String EGYPTIAN = "EGYPTIAN";
	public static final String MAYAN = "MAYAN";
	
	// Others
	public static final int TOTAL_LEVELS = 21;
	public static final int DEFAULT_STATE_KEY = 0;
	public static final String PREF_NAME = "DYC-pref";
	public static final float CAMERA_VELOCITY = 60f;
	public static final String MORE_GAMES_URL = "http://news.gamestudio.example";
	
	// Facing directions
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	
	// Traps and thieves ID's
	public static final int FLOOD_TRAP = 1;
	public static final int FLOOR_TRAP = 2;
	public static final int ARROW_TRAP = 3;
	public static final int FIRE_TRAP = 4;
	public static final int CRUSHER_TRAP = 5;
	public static final int SPIKE_TRAP = 6;
	public static final int ANIMAL_TRAP = 7;
	/**
	 * Thief ids reuse the numbers 1 to 3 from the trap ids, so keep trap ids and thief ids apart.
	 */
	public static final int BASIC_THIEF = 1;
	public static final int FAST_THIEF = 2;
	public static final int BRUTE_THIEF = 3;
	
	public static final int MAX_STYLE = 7;
	
	// Map properties
	public static String START_POSITION = "start";
	public static String TREASURE_POSITION = "treasure";
	public static String TREASURE_SIZE = "treasure_size";
	public static String WAVE_INFO = "waveInfo";
	public static String TRAP_ID = "trap";
	public static String TRAP_FACING = "facing";
	public static String LEVEL_SKULLS = "skulls";
	public static String BLOCK_POINTS_LEFT = "blockOnLeft";
	public static String BLOCK_POINTS_RIGHT = "blockOnRight";
	public static String TRAP_LOCK_POINT = "lockPoint";
	
	// Activatable tiles (20x20 default)
	public static final int TORCH_TILE = 82;
	
	// Prices (Depends on world)
	public static int FLOOD_TRAP_PRICE_4 = 0;
	/**
	 * The number suffix is the trap width. The flood suffixes run 4 to 7 and the spike suffixes 3
	 * to 7, matching the width limits below. All prices stay 0 unless the config sets them.
	 */
	public static int FLOOD_TRAP_PRICE_5 = 0;
	public static int FLOOD_TRAP_PRICE_6 = 0;
	public static int FLOOD_TRAP_PRICE_7 = 0;
	public static int FLOOR_TRAP_PRICE = 0;
	public static int ARROW_TRAP_PRICE = 0;
	public static int FIRE_TRAP_PRICE = 0;
	public static int CRUSHER_TRAP_PRICE = 0;
	public static int SPIKE_TRAP_PRICE_3 = 0;
	public static int SPIKE_TRAP_PRICE_4 = 0;
	public static int SPIKE_TRAP_PRICE_5 = 0;
	public static int SPIKE_TRAP_PRICE_6 = 0;
	public static int SPIKE_TRAP_PRICE_7 = 0;
	public static int ANIMAL_TRAP_PRICE = 0;
	
	// Trap locks
	public static int FLOOD_TRAP_ACTIVE = 6;
	public static int FLOOR_TRAP_ACTIVE = 1;
	public static int ARROW_TRAP_ACTIVE = 1;
	public static int FIRE_TRAP_ACTIVE = 1;
	public static int CRUSHER_TRAP_ACTIVE = 1;
	public static int SPIKE_TRAP_ACTIVE = 6;
	public static int ANIMAL_TRAP_ACTIVE = 1;
	
	// Trap reload tiles (20x20 default)
	public static int FLOOD_TRAP_RELOAD = 1;
	public static int FLOOR_TRAP_RELOAD = 1;
	public static int ARROW_TRAP_RELOAD = 2;
	public static int FIRE_TRAP_RELOAD = 4;
	public static int CRUSHER_TRAP_RELOAD = 4;
	public static int SPIKE_TRAP_RELOAD = 1;
	public static int ANIMAL_TRAP_RELOAD = 6;
	
	// Flood trap min and max width
	public static int FLOOD_TRAP_MIN_WIDTH = 4;
	public static int FLOOD_TRAP_MAX_WIDTH = 7;
	
	// Spike trap min and max width
	public static int SPIKE_TRAP_MIN_WIDTH = 3;
	public static int SPIKE_TRAP_MAX_WIDTH = 7;
	
	// Crusher trap min an max height;
	public static int CRUSHER_TRAP_MIN_HEIGHT = 1;
	public static int CRUSHER_TRAP_MAX_HEIGHT = 4;
	
	// Flood trap fall height
	public static final float FLOOD_TRAP_FALL = 9f;
	
	// Arrow speed
	public static float ARROW_SPEED = 300;
	
	// Flame speed
	public static float FLAME_SPEED = 150;
	
	// Coloured tile layer
	public static String BACKGROUND_COLOUR_LAYER = "Background_Colour";
	
	// Tile wall shadow
	public static String LEVEL_SHADOW_LAYER = "Level_Shadow";
	
	// Background layer
	public static String BACKGROUND_LAYER = "Background";
	
	// Level wall
	public static String LEVEL_LAYER = "Level";
	
	// Ladders
	public static String LADDERS_LAYER = "Ladders";
	
	// Traps layer
	public static String TRAPS_LAYER = "Traps";
	
	// Tiles start position in level
	public static int LEVEL_X = -10;
	public static int LEVEL_Y = 50;
	
	// Tiles width and height, plus halves and quarters
	public static int LEVEL_WIDTH = 26;
	public static int TILE_HEIGHT = 20;
	public static int TILE_WIDTH = 20;
	/**
	 * Worked out once when the class loads: 20/2 = 10 and 20/4 = 5. If configLoader later changes
	 * TILE_WIDTH or TILE_HEIGHT, these keep the old values.
	 */
	public static int HALF_TILE_WIDTH = TILE_WIDTH / 2;
	public static int HALF_TILE_HEIGHT = TILE_HEIGHT / 2;
	public static int QUART_TILE_WIDTH = TILE_WIDTH / 4;
	public static int QUART_TILE_HEIGHT = TILE_HEIGHT / 4;
	
	// Speed of enemies
	public static float SPEED = 25f;
	public static float SPEED_FAST_THIEF = 50f;
	/**
	 * 25 / 2 = 12.5. It is also fixed when the class loads, so it does not follow a SPEED set from
	 * config.
	 */
	public static float FIRE_SPEED = SPEED / 2;
	
	//Some lifes
	public static int BRUTE_THIEF_LIVES = 2;
	public static int TREASURE_LIVES = 4;
	public static int ANIMAL_KILL_CHANCE_FAST = 15;
	public static int ANIMAL_KILL_CHANCE_NORMAL = 25;
	public static int ANIMAL_KILL_CHANCE_BRUTE = 90;
	
	// Thief angle over ladder on stairs
	public static int LADDER_ANGLE = 0;
	
	// Ladder speed modifier
	public static float LADDER_SPEED_MODIFIER = 0.8f;
	
	// Max level that player can fall without dying
	public static int FALL_DEATH = 4;
	
	// Acceleration of thieves
	public static int THIEF_ACCELERATION_Y = 800;
	
	// Time that thief spend on fire before dying
	public static float FIRE_DEATH_RUN = 2.5f;
	
	// Time bodies are visible on the floor
	public static float BODIES_ON_FLOOR = 2f;
	
	// Time that scorpions are on screen
	public static float SCORPION_ALIVE_TIME = 4f;
	
	// Game parameters
	public static int DANGER_CHECK_INTERVAL = 2;
	public static int CHECK_DEEP = 2;
	public static int DANGER = 1;
	public static int DANGER_SOON = 2;
	public static int NO_DANGER = 0;
	
	// Prefs
    public static String MARKET_PACKAGE = "com.pelvinor.defendyourcrypt";
    
    // Apple ID
    public static final String APPLE_APP_ID = "000000000";
	
	// Levels that have a tutorial
	public static boolean[] HAS_TUTORIAL = new boolean[] {true, true, true, true, true, true, true, true, false, true, false, true, false, true, false, false, true, false, false, false, false, false, false, false, false};
	
	// Parameter config loader
    public static void configLoader(String world)
    {
       // The root must be a JSON object keyed by world name. Each key holds an array of {"name",
       // "value"} entries. An absent world key leaves every default in place.
       FileHandle file = SpiAssetManager.getFileHandle(CONFIG_FILE);
       String json = file.readString();
       
       JSONObject jsonObj = (JSONObject)JSONValue.parse(json);
       
       if (jsonObj.get(world) != null)
     	   parseWorld((JSONArray) jsonObj.get(world));
    }
    
    /**
     * Loads the EGYPTIAN section.
     */
    public static void configLoader()
    {
     Constants.configLoader(EGYPTIAN);
    }
    
    private static void parseWorld(JSONArray array)
    {
        for(int i = 0 ; i < array.size(); i++){
         // Each entry's "name" must exactly match a public static field of this class.
         JSONObject value = (JSONObject)array.get(i);
      	 try {
      		 // An unknown or non-public name, a final field, or a decimal value for an int field
      		 // raises ReflectionException. It is printed and only that entry is skipped.
      		 Field field = ClassReflection.getField(Constants.class, (String)value.get("name"));
      		 Object param = value.get("value");
      		 // json-simple returns whole numbers as Long and decimals as Double. These are
      		 // narrowed to int and float to match the field types. A whole number given for a
      		 // float field still widens correctly.
      		 if (param instanceof Long)
      			 field.set(null, ((Long)param).intValue());
      		 else if (param instanceof Double)
      			 field.set(null, ((Double)param).floatValue());
      		 
      		 // Only Long, Double and String values are applied; booleans and arrays are silently
      		 // ignored.
      		 if (param instanceof String)
      			 field.set(null, param);
      	 }
      	 catch (ReflectionException e) { e.printStackTrace(); }
        }
    }
}
