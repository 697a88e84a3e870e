/*
 * Reads the back buffer into bytes, copies them into an RGBA8888 pixmap of the same size, writes
 * that as a PNG to local storage and logs the file name.
 */
package com.pelvinor.spiller.plugin.powertools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiRect;

public class SpiScreenGrab {
	/**
	 * Saves a PNG of the whole screen to the local file "screengrab_<time>.png" when SavePng is
	 * set. Area (the game passes null), HideMouse and Clipboard are not used (no cursor, no
	 * clipboard on the device).
	 */
	public static void grab(SpiRect Area, boolean HideMouse, boolean Clipboard, boolean SavePng) {
		// Without SavePng, or before graphics exist, nothing is captured.
		if (!SavePng || Gdx.graphics == null)
			return;
		int w = Gdx.graphics.getBackBufferWidth();
		int h = Gdx.graphics.getBackBufferHeight();
		// The back buffer size is the real pixel size, which can differ from the logical size.
		// Flipping puts the top row first, as PNG expects.
		byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
		Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		// Both sides hold 4 bytes per pixel, so the byte array fills the pixmap exactly.
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		// The millisecond time keeps grabs taken at different moments from overwriting each other.
		String file = "screengrab_" + System.currentTimeMillis() + ".png";
		PixmapIO.writePNG(Gdx.files.local(file), pixmap);
		pixmap.dispose();
		SpiG.log("SpiScreenGrab", "Saved " + file);
	}
}
