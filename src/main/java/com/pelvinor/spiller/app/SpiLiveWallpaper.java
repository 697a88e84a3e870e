/*
 * Runs a game supplied by a subclass as an Android live wallpaper, with the backend's default
 * configuration.
 */
package com.pelvinor.spiller.app;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.pelvinor.spiller.SpiGame;

public abstract class SpiLiveWallpaper extends AndroidLiveWallpaperService {

	@Override
	public void onCreateApplication () {
		initialize(null, null);
	}

	/**
	 * Both arguments are ignored, so the null pair passed by onCreateApplication is harmless.
	 */
	@Override
	public void initialize (ApplicationListener listener, AndroidApplicationConfiguration config) {
		super.initialize(startGame(), new AndroidApplicationConfiguration());
	}
	
	public abstract SpiGame startGame();
}
