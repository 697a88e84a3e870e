/*
 * lineStyle sets a pen kept per instance. drawRect tints the batch with that pen and stretches one
 * shared 1x1 white texture, created lazily, into four strips. SpiG.batch must already be between
 * begin and end.
 */
package com.pelvinor.spiller.plugin.flash.display;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.pelvinor.spiller.SpiG;

/**
 * Debug drawing surface (SpiG.flashGfx): outlines drawn at once with SpiG.batch, in screen
 * coordinates.
 */
public class Graphics {
	private static Texture _white;

	private float _thickness = 1;
	private int _color = 0xffffffff;
	private float _alpha = 1;

	/** Color is ARGB; its alpha byte is multiplied with Alpha. */
	public void lineStyle(float Thickness, int Color, float Alpha) {
		_thickness = Thickness;
		_color = Color;
		_alpha = Alpha;
	}

	/** A white pixel, for solid rectangles drawn with the batch */
	public static Texture white() {
		if (_white == null) {
			// The texture is built once and shared by every instance. The pixmap is only needed to
			// fill the texture, so it is freed right away.
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(0xffffffff);
			pixmap.fill();
			_white = new Texture(pixmap);
			pixmap.dispose();
		}
		return _white;
	}

	public void drawRect(float X, float Y, float Width, float Height) {
		if (SpiG.batch == null)
			return;
		Texture white = white();
		float t = _thickness;
		// The channels come from the ARGB int. Example: 0x80ff0000 with Alpha 0.5 gives red 1,
		// green 0, blue 0 and alpha about 0.5 × 0.5 = 0.25.
		SpiG.batch.setColor(((_color >> 16) & 0xff) / 255f, ((_color >> 8) & 0xff) / 255f, (_color & 0xff) / 255f,
				((_color >>> 24) / 255f) * _alpha);
		// The strips lie inside the rectangle along its bottom, top, left and right edges. Corners
		// are drawn twice, which shows when alpha is below 1.
		SpiG.batch.draw(white, X, Y, Width, t);
		SpiG.batch.draw(white, X, Y + Height - t, Width, t);
		SpiG.batch.draw(white, X, Y, t, Height);
		SpiG.batch.draw(white, X + Width - t, Y, t, Height);
		// Resetting the batch to white keeps later draws from taking the pen's tint.
		SpiG.batch.setColor(1, 1, 1, 1);
	}
}
