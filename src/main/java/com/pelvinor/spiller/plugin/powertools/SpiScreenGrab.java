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
	 * Saves a PNG of the screen (or of Area, in game coordinates) to the local file
	 * "screengrab_<time>.png" when SavePng is set. HideMouse and Clipboard are not used (no cursor,
	 * no clipboard on the device).
	 */
	public static void grab(SpiRect Area, boolean HideMouse, boolean Clipboard, boolean SavePng) {
		if (!SavePng || Gdx.graphics == null)
			return;
		int sw = Gdx.graphics.getBackBufferWidth();
		int sh = Gdx.graphics.getBackBufferHeight();
		int x = 0, y = 0, w = sw, h = sh;
		if (Area != null) {
			float fx = (float) sw / SpiG.width, fy = (float) sh / SpiG.height;
			x = (int) (Area.x * fx);
			w = (int) (Area.width * fx);
			h = (int) (Area.height * fy);
			// The frame buffer's rows go up from the bottom.
			y = sh - (int) (Area.y * fy) - h;
		}
		byte[] pixels = ScreenUtils.getFrameBufferPixels(x, y, w, h, true);
		Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		String file = "screengrab_" + System.currentTimeMillis() + ".png";
		PixmapIO.writePNG(Gdx.files.local(file), pixmap);
		pixmap.dispose();
		SpiG.log("SpiScreenGrab", "Saved " + file);
	}
}
