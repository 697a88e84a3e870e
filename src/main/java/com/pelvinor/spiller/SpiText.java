/*
 * Lays out and draws a string with a bitmap font, falling back to one lazily made default font
 * when none is set. The font's scale is set to this text's scale only while measuring or drawing,
 * then restored. height is recomputed from the wrapped layout when the text or font changes.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.pelvinor.spiller.system.SpiAssetManager;

/**
 * Text in a bitmap font, wrapped to the object's width (at spaces; a single word is never split)
 * and aligned left, center or right. The height follows the wrapped text.
 */
public class SpiText extends SpiSprite {
	private static BitmapFont _defaultFont;

	private BitmapFont _font;
	private float _fontScale = 1;
	private String _text = "";
	private int _align = Align.left;
	private GlyphLayout _layout = new GlyphLayout();

	public SpiText(float X, float Y, int Width) {
		super(X, Y);
		width = Width;
	}

	public void setTextField(String Font, String Page) {
		setTextField(Font, Page, 1);
	}

	/** Font is a .fnt file (loaded flipped by the asset manager); its page comes from the .fnt. */
	public void setTextField(String Font, String Page, float Scale) {
		_font = SpiAssetManager.getInstance().get(Font);
		_fontScale = Scale;
		calcHeight();
	}

	public void setText(String Text) {
		// null becomes the empty string, which drawOn skips.
		_text = Text == null ? "" : Text;
		calcHeight();
	}

	/** "left", "center" or "right". */
	public void setAlignment(String Alignment) {
		// Any other value, null included, falls back to left.
		if ("center".equals(Alignment))
			_align = Align.center;
		else if ("right".equals(Alignment))
			_align = Align.right;
		else
			_align = Align.left;
	}

	private BitmapFont font() {
		if (_font != null)
			return _font;
		if (_defaultFont == null)
			_defaultFont = new BitmapFont(true);
		return _defaultFont;
	}

	private boolean wrap() {
		// Wrapping is enabled only when the text has a space, so a single word wider than the
		// width overflows instead of being broken.
		return _text.indexOf(' ') >= 0;
	}

	/**
	 * Uses the current width, so changing width later leaves height stale until setText or
	 * setTextField runs again.
	 */
	private void calcHeight() {
		BitmapFont font = font();
		float oldX = font.getData().scaleX, oldY = font.getData().scaleY;
		font.getData().setScale(_fontScale);
		_layout.setText(font, _text, Color.WHITE, width, _align, wrap());
		// The absolute value keeps height non-negative whatever sign the layout reports.
		height = Math.abs(_layout.height);
		font.getData().setScale(oldX, oldY);
	}

	@Override
	protected void drawOn(SpiCamera Camera) {
		if (_text.length() == 0)
			return;
		BitmapFont font = font();
		float oldX = font.getData().scaleX, oldY = font.getData().scaleY;
		font.getData().setScale(_fontScale);
		int color = getColor();
		font.setColor(((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f, getAlpha());
		// Unlike SpiSprite, no offset or culling is applied; only the scroll, scaled by
		// scrollFactor, moves the text.
		font.draw(SpiG.batch, _text, x - Camera.scroll.x * scrollFactor.x, y - Camera.scroll.y * scrollFactor.y, width,
				_align, wrap());
		font.setColor(Color.WHITE);
		font.getData().setScale(oldX, oldY);
	}
}
