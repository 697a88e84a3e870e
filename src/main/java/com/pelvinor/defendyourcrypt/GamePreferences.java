/*
 * Keeps audio and cloud settings in static fields mirrored to the preference store named by
 * Constants.PREF_NAME, and decides when to ask the player to rate the app. loadPreferences must
 * run before the fields are read; until then they hold Java's zero and false defaults. Both
 * loading and saving push volume and mute to SpiG. The rate pop-up is driven by a stored play
 * counter and shows again only after more than PLAYS_POPUP further plays. It stops for good once
 * the player has rated or declined.
 */
package com.pelvinor.defendyourcrypt;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.plugin.api.SpiAlertManager;
import com.pelvinor.spiller.plugin.store.SpiPreferences;

public class GamePreferences {
	
    public static float musicVolume;
    public static float soundVolume;
    public static boolean mute;
    public static boolean autoSync;
    public static boolean usingCloud;
    
    /**
     * Play count at the last time the pop-up was shown. loadPreferences restores it and
     * showRatePopUp persists it; savePreferences does not write it.
     */
    private static int _lastPopUpPlays;
    private static final int PLAYS_POPUP = 5;
    
    public static void loadPreferences () {
        SpiPreferences pref = SpiPreferences.initPreferences(Constants.PREF_NAME);
        musicVolume = pref.getFloat("musicVolume", 0.3f);
        soundVolume = pref.getFloat("soundVolume", 0.5f);
        mute = pref.getBoolean("mute", false);
        _lastPopUpPlays = pref.getInt("lastPopUpPlays", 0);
        autoSync = pref.getBoolean("autoSync", false);
        usingCloud = pref.getBoolean("usingCloud", false);
        
        SpiG.setMusicVolume(musicVolume);
		SpiG.setSoundVolume(soundVolume);
        SpiG.setMute(mute);
    }
    
    public static void savePreferences ()
    {
        SpiPreferences prefs = SpiPreferences.initPreferences(Constants.PREF_NAME);
        prefs.setFloat("musicVolume", musicVolume);
        prefs.setFloat("soundVolume", soundVolume);
        prefs.setBoolean("mute", mute);
        prefs.setBoolean("autoSync", autoSync);
        prefs.setBoolean("usingCloud", usingCloud);
        
        SpiG.setMusicVolume(musicVolume);
 	    SpiG.setSoundVolume(soundVolume);
        SpiG.setMute(mute);
    }
    
    // Rate pop-up
    
    public static void recordPlay() {
    	SpiPreferences prefs = SpiPreferences.initPreferences(Constants.PREF_NAME);
    	// The play counter lives only in preferences, so each call reads the stored value, adds
    	// one and writes it back.
    	prefs.setInt("plays", getPlays() + 1);
    }
    
    public static int getPlays() {
    	return SpiPreferences.initPreferences(Constants.PREF_NAME).getInt("plays", 0);
    }
    
    public static boolean shouldShowRatePopUp() {
    	// The comparison is strictly greater: with _lastPopUpPlays at 10, the pop-up becomes due
    	// at 16 plays, not 15.
    	boolean enoughPlays = getPlays() > _lastPopUpPlays + PLAYS_POPUP;
    	boolean ratedOrDeclined = alreadyRated() || dontWantPopUp();
    	
    	return enoughPlays && !ratedOrDeclined;
    }
    
    private static boolean alreadyRated() {
    	return SpiPreferences.initPreferences(Constants.PREF_NAME).getBoolean("alreadyRated", false);
    }
    
    private static boolean dontWantPopUp() {
    	return SpiPreferences.initPreferences(Constants.PREF_NAME).getBoolean("dontWantPopUp", false);
    }
    
    public static void markAsRated() {
    	SpiPreferences.initPreferences(Constants.PREF_NAME).setBoolean("alreadyRated", true);
    }
    
    public static void markAsDontWantPopUp() {
    	SpiPreferences.initPreferences(Constants.PREF_NAME).setBoolean("dontWantPopUp", true);
    }
    
    public static void showRatePopUp() {
        // The current play count is recorded before the alert opens, so the pop-up stays away for
        // at least the next PLAYS_POPUP plays whatever the player answers.
        _lastPopUpPlays = getPlays();
        SpiPreferences.initPreferences(Constants.PREF_NAME).setInt("lastPopUpPlays", _lastPopUpPlays);
        
    	String url = "market://details?id=" + Constants.MARKET_PACKAGE;
    	if (SpiG.isAmazon)
    		url = "http://www.amazon.com/gp/mas/dl/android/" + Constants.MARKET_PACKAGE;
    	
    	// This check runs after the Amazon one, so on iOS the App Store link replaces any earlier
    	// choice.
    	if (Gdx.app.getType() == Application.ApplicationType.iOS)
    		url = "https://itunes.apple.com/us/app/apple-store/id" + Constants.APPLE_APP_ID + "?mt=8";
    	
        SpiG.alertManager.showRateAppAlert(url, new SpiAlertManager.Callback() {
			@Override
			public void call() {
				SpiAlertManager.Info info = SpiG.alertManager.getRateAppTrackedInfo();
				// Only RATED and DONT_ASK are remembered. Any other outcome leaves the pop-up
				// eligible again once enough plays have passed.
				switch (info) {
				case RATED:
					GamePreferences.markAsRated();
					break;
				case DONT_ASK:
					GamePreferences.markAsDontWantPopUp();
					break;
				default:break;
				}
			}});
    }

}
