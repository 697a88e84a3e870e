package com.pelvinor.spiller.plugin.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Wrapper around libGDX Preferences. Every write and removal is flushed at once, so no separate
 * save call is needed.
 */
public class SpiPreferences {
	
	/**
	 * Create the preferences instance to store, set, remove data
	 * @param name The name of your saved file
	 * @return The Spi preferences instance
	 */
	public static SpiPreferences initPreferences(String name) {
		return new SpiPreferences(name);
	}
	
	/**
	 * Create the preferences instance to store, set, remove data
	 * @return The Spi preferences instance
	 */
	public static SpiPreferences initPreferences() {
		return initPreferences("spiller");
	}
	
	private final Preferences preferences;
	
	/**
	 * Create the preferences instance to store, set, remove data
	 * @param name The name of your saved file
	 */
	private SpiPreferences(String name) {
		preferences = Gdx.app.getPreferences(name);
	}
	
	/**
	 * Get a boolean from the saved file
	 * @param key The name of the boolean
	 * @param def The default value
	 * @return The boolean you saved on the file
	 */
	public boolean getBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}
	
	/**
	 * Get an integer from the saved file
	 * @param key The name of the integer
	 * @param def The default value
	 * @return The integer you saved on the file
	 */
	public int getInt(String key, int def) {
		return preferences.getInteger(key, def);
	}
	
	/**
	 * Get a float from the saved file
	 * @param key The name of the float
	 * @param def The default value
	 * @return The float you saved on the file
	 */
	public float getFloat(String key, float def) {
		return preferences.getFloat(key, def);
	}
	
	/**
	 * Get a String from the saved file
	 * @param key The name of the String
	 * @param def The default value
	 * @return The String you saved on the file
	 */
	public String getString(String key, String def) {
		return preferences.getString(key, def);
	}
	
	/**
	 * Get a long from the saved file
	 * @param key The name of the long
	 * @param def The default value
	 * @return The long you saved on the file
	 */
	public long getLong(String key, long def) {
		return preferences.getLong(key, def);
	}
	
	/**
	 * Save a boolean in your file
	 * @param key The name of the boolean
	 * @param value The value to set
	 */
	public void setBoolean(String key, boolean value) {
		// A failed put is only logged, and flush still runs, so any other pending changes are
		// persisted.
		try {
			preferences.putBoolean(key, value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		preferences.flush();
	}
	
	/**
	 * Save a integer in your file
	 * @param key The name of the integer
	 * @param value The value to set
	 */
	public void setInt(String key, int value) {
		try {
			preferences.putInteger(key, value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		preferences.flush();
	}
	
	/**
	 * Save a float in your file
	 * @param key The name of the float
	 * @param value The value to set
	 */
	public void setFloat(String key, float value) {
		try {
			preferences.putFloat(key, value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		preferences.flush();
	}
	
	/**
	 * Save a string in your file
	 * @param key The name of the string
	 * @param value The value to set
	 */
	public void setString(String key, String value) {
		try {
			preferences.putString(key, value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		preferences.flush();
	}
	
	/**
	 * Save a long in your file
	 * @param key The name of the long
	 * @param value The value to set
	 */
	public void setLong(String key, long value) {
		try {
			preferences.putLong(key, value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		preferences.flush();
	}
	
	/**
	 * Deletes a preference from the Preferences (file)
	 * @param key The name to remove
	 */
	public void removePreference(String key) {
		// Flushed immediately, so the removal persists even if no later write happens.
		preferences.remove(key);
		preferences.flush();
	}
	
	/**
	 * Clears the preferences (file)
	 * WARNING: It's not possible to revert the action
	 */
	public void clearPreferences() {
		// Every key under this name is removed and written out at once.
		preferences.clear();
		preferences.flush();
	}
	
}
