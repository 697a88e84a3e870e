package com.pelvinor.spiller.plugin;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelvinor.spiller.SpiCamera;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiObject;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiRect;
import com.pelvinor.spiller.SpiU;

import java.util.Hashtable;

public class SpiBitmapFont extends SpiObject {
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_CENTER = 3;
	public static final String TEXT_SET1 = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
	public static final String TEXT_SET2 = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static final String TEXT_SET3 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ";
	public static final String TEXT_SET4 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ 0123456789";
	public static final String TEXT_SET5 = "";
	public static final String TEXT_SET6 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!?:;0123456789\"(),-.' ";
	public static final String TEXT_SET7 = "";
	public static final String TEXT_SET8 = "0123456789 .ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static final String TEXT_SET9 = "";
	public static final String TEXT_SET10 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static final String TEXT_SET11 = "";
	public static final String TEXT_SET12 = "";

	private String _text;
	public int align = ALIGN_LEFT;
	public boolean multiLine = false;
	public boolean autoUpperCase = true;
	public int customSpacingX = 0;
	public int customSpacingY = 0;
	public SpiPoint scale = new SpiPoint(1, 1);
	public int characterWidth;
	public int characterHeight;
	protected TextureRegion _font;
	public Sprite framePixels;
	private Hashtable<Character, SpiRect> grabData;
	private float _alpha;
	private int _color;

	/**
	 * Create a new SpiBitmapFont class instance.
	 * 
	 * @param font The font image, loaded through SpiG.addBitmap.
	 * @param chWidth The width of a single character in the font image in
	 *            pixels.
	 * @param chHeight The height of a single character in the font image in
	 *            pixels.
	 * @param chars The characters in your font in the order that they appear in
	 *            the image. For best results, use the TEXT_SET constants
	 *            defined in the class.
	 * @param columns How many columns of characters are in that font image.
	 * @param offsetX How much space there is between each character in the
	 *            horizontal direction (pixels).
	 * @param offsetY How much space there is between each character in the
	 *            vertical direction (pixels).
	 */
	public SpiBitmapFont(String font, int chWidth, int chHeight, String chars, int columns, int offsetX, int offsetY) {
		int _column = 0;
		int _curX = 0;
		int _curY = 0;

		this.characterWidth = chWidth;
		this.characterHeight = chHeight;
		this._font = SpiG.addBitmap(font);
		this.framePixels = new Sprite(_font, 0, 0, chWidth, chHeight);

		this.grabData = new Hashtable<Character, SpiRect>();

		this._alpha = 1;
		this._color = 0xFFFFFFFF;

		for (int c = 0; c < chars.length(); c++) {
			if (!this.grabData.containsKey(chars.charAt(c))) {
				this.grabData.put(chars.charAt(c), new SpiRect(_curX, _curY, this.characterWidth, this.characterHeight));
			}

			_column++;
			if (_column == columns) {
				_column = 0;
				_curX = 0;
				_curY += this.characterHeight + offsetY;
			} else {
				_curX += this.characterWidth + offsetX;
			}
		}
	}

	/**
	 * Create a new SpiBitmapFont class instance.
	 * 
	 * @param font The font image, loaded through SpiG.addBitmap.
	 * @param chWidth The width of a single character in the font image in
	 *            pixels.
	 * @param chHeight The height of a single character in the font image in
	 *            pixels.
	 * @param chars The characters in your font in the order that they appear in
	 *            the image. For best results, use the TEXT_SET constants
	 *            defined in the class.
	 * @param columns How many columns of characters are in that font image.
	 * @param offsetX How much space there is between each character (pixels).
	 */
	public SpiBitmapFont(String font, int chWidth, int chHeight, String chars, int columns, int offsetX) {
		this(font, chWidth, chHeight, chars, columns, offsetX, 0);
	}

	/**
	 * Create a new SpiBitmapFont class instance.
	 * 
	 * @param font The font image, loaded through SpiG.addBitmap.
	 * @param chWidth The width of a single character in the font image in
	 *            pixels.
	 * @param chHeight The height of a single character in the font image in
	 *            pixels.
	 * @param chars The characters in your font in the order that they appear in
	 *            the image. For best results, use the TEXT_SET constants
	 *            defined in the class.
	 * @param columns How many columns of characters are in that font image.
	 */
	public SpiBitmapFont(String font, int chWidth, int chHeight, String chars, int columns) {
		this(font, chWidth, chHeight, chars, columns, 0, 0);
	}

	public void setText(String content) {
		String newText;
		if (autoUpperCase) {
			newText = content.toUpperCase();
		} else {
			newText = content;
		}

		if (!newText.equals(this._text)) {
			this._text = newText;
			this._text = removeUnsupportedCharacters(!multiLine);
		}

		width = getLongestLine() * (characterWidth + customSpacingX) - customSpacingX;
		height = getLines() * (characterHeight + customSpacingY) - customSpacingY;
	}

	public void setScale(float X, float Y) {
		this.scale.x = X;
		this.scale.y = Y;

		float incWidth = this.width * this.scale.x - this.width;
		float incHeight = this.height * this.scale.y - this.height;

		this.width += incWidth;
		this.height += incHeight;
	}

	public void setScale(SpiPoint p) {
		setScale(p.x, p.y);
	}

	public String getText() {
		return this._text;
	}

	/**
	 * Modifies custom spacing settings for character spacing, line spacing,
	 * alignment, etc.
	 * 
	 * @param content This is the text you wish to display on your font.
	 * @param multiLines This is whether the font supports multiple lines of
	 *            text. It is recommended that you have this set to true to
	 *            prevent unexpected problems.
	 * @param characterSpacing This is the space character spacing in pixels
	 *            between letters in the X axis.
	 * @param lineSpacing This is the space in pixels between lines of text. Only
	 *            works when multiLine is set to true!
	 * @param lineAlignment This is the alignment of each line of text. The
	 *            possible options are <strong>SpiBitmapFont.ALIGN_LEFT</strong>
	 *            , <strong>SpiBitmapFont.ALIGN_RIGHT</strong>, and
	 *            <strong>SpiBitmapFont.ALIGN_CENTER</strong>. Only works when
	 *            multiLine is set to true!
	 * @param allowLowerCase Set to true if you want to allow lower case text
	 */
	public void setText(String content, boolean multiLines, int characterSpacing, int lineSpacing, int lineAlignment,
			boolean allowLowerCase) {
		this.customSpacingX = characterSpacing;
		this.customSpacingY = lineSpacing;
		this.align = lineAlignment;
		this.multiLine = multiLines;

		if (allowLowerCase) {
			this.autoUpperCase = false;
		} else {
			this.autoUpperCase = true;
		}

		if (content.length() > 0) {
			setText(content);
		}
	}

	/**
	 * Modifies custom spacing settings for character spacing, line spacing,
	 * alignment, etc.
	 * 
	 * @param content This is the text you wish to display on your font.
	 * @param multiLines This is whether the font supports multiple lines of
	 *            text. It is recommended that you have this set to true to
	 *            prevent unexpected problems.
	 * @param characterSpacing This is the space character spacing in pixels
	 *            between letters in the X axis.
	 * @param lineSpacing This is the space in pixels between lines of text. Only
	 *            works when multiLine is set to true!
	 * @param lineAlignment This is the alignment of each line of text. The
	 *            possible options are <strong>SpiBitmapFont.ALIGN_LEFT</strong>
	 *            , <strong>SpiBitmapFont.ALIGN_RIGHT</strong>, and
	 *            <strong>SpiBitmapFont.ALIGN_CENTER</strong>. Only works when
	 *            multiLine is set to true!
	 */
	public void setText(String content, boolean multiLines, int characterSpacing, int lineSpacing, int lineAlignment) {
		setText(content, multiLines, characterSpacing, lineSpacing, lineAlignment, false);
	}

	/**
	 * Modifies custom spacing settings for character spacing and line spacing.
	 * Alignment will default to <strong>SpiBitmapFont.ALIGN_LEFT</strong>.
	 * 
	 * @param content This is the text you wish to display on your font.
	 * @param multiLines This is whether the font supports multiple lines of
	 *            text. It is recommended that you have this set to true to
	 *            prevent unexpected problems.
	 * @param characterSpacing This is the space character spacing in pixels
	 *            between letters in the X axis.
	 * @param lineSpacing This is the space in pixels between lines of text. Only
	 *            works when multiLine is set to true!
	 */
	public void setText(String content, boolean multiLines, int characterSpacing, int lineSpacing) {
		setText(content, multiLines, characterSpacing, lineSpacing, ALIGN_LEFT, false);
	}

	/**
	 * Modifies custom spacing settings for character spacing and line spacing.
	 * Alignment will default to <strong>SpiBitmapFont.ALIGN_LEFT</strong> and
	 * the default Y spacing will be 0.
	 * 
	 * @param content This is the text you wish to display on your font.
	 * @param multiLines This is whether the font supports multiple lines of
	 *            text. It is recommended that you have this set to true to
	 *            prevent unexpected problems.
	 * @param characterSpacing This is the space character spacing in pixels
	 *            between letters in the X axis.
	 */
	public void setText(String content, boolean multiLines, int characterSpacing) {
		setText(content, multiLines, characterSpacing, 0, ALIGN_LEFT, false);
	}

	/**
	 * Modifies custom spacing settings for character spacing and line spacing.
	 * Alignment will default to <strong>SpiBitmapFont.ALIGN_LEFT</strong> and
	 * the default X and Y spacings will both be 0.
	 * 
	 * @param content This is the text you wish to display on your font.
	 * @param multiLines This is whether the font supports multiple lines of
	 *            text. It is recommended that you have this set to true to
	 *            prevent unexpected problems.
	 */
	public void setText(String content, boolean multiLines) {
		setText(content, multiLines, 0, 0, ALIGN_LEFT, false);
	}

	@Override
	public void draw() {
		if (this._flicker) {
			return;
		}

		if (this._text == null) {
			return;
		}

		SpiCamera camera = SpiG.getActiveCamera();
		if (this.cameras == null) {
			this.cameras = SpiG.cameras;
		}

		if (!this.cameras.contains(camera, true) || !onScreen(camera)) {
			return;
		}

		VISIBLECOUNT++;

		int cx = 0;
		int cy = 0;

		if (this.multiLine) {
			String[] lines = this._text.split("\n");

			for (int i = 0; i < lines.length; i++) {
				// Alignment
				switch (this.align) {
					case ALIGN_LEFT:
						cx = 0;
						break;
					case ALIGN_RIGHT:
						cx = (getLongestLine() * (this.characterWidth + this.customSpacingX)) - (lines[i].length() * (this.characterWidth + this.customSpacingX));
						break;
					case ALIGN_CENTER:
						cx = (getLongestLine() * (this.characterWidth + this.customSpacingX) / 2) - (lines[i].length() * (this.characterWidth + this.customSpacingX) / 2);
						cx += this.customSpacingX / 2;
						break;
				}
				// Can't have the font draw off the bitmap dimensions.
				if (cx < 0) {
					cx = 0;
				}

				drawLine(lines[i], cx, cy, this.customSpacingX);

				// Apply Y axis spacing, etc.
				cy += (this.characterHeight + this.customSpacingY) * this.scale.y;
			}
		} else {
			// Alignment
			switch (this.align) {
				case ALIGN_LEFT:
					cx = 0;
					break;
				case ALIGN_RIGHT:
					cx = (_text.length() * (this.characterWidth + this.customSpacingX))
							- (this._text.length() * (this.characterWidth + this.customSpacingX));
					break;
				case ALIGN_CENTER:
					cx = (this._text.length() * (this.characterWidth + this.customSpacingX) / 2)
							- (this._text.length() * (this.characterWidth + this.customSpacingX) / 2);
					cx += this.customSpacingX / 2;
					break;
			}

			drawLine(this._text, cx, 0, this.customSpacingX);
		}

	}

	private void drawLine(String line, int X, int Y, int customSpacingX) {
		SpiRect r;
		for (int c = 0; c < line.length(); c++) {
			if (line.charAt(c) == ' ') {
				X += (this.characterWidth + customSpacingX) * this.scale.x;
			} else {
				if (this.grabData.containsKey(line.charAt(c))) {
					r = this.grabData.get(line.charAt(c));

					this.framePixels.setRegion(_font, (int) r.x, (int) r.y, (int) r.width, (int) r.height);
					this.framePixels.flip(false, true);
					this._point.x = X + this.x - SpiG.getActiveCamera().scroll.x * scrollFactor.x;
					this._point.y = Y + this.y - SpiG.getActiveCamera().scroll.y * scrollFactor.y;
					
					int tintColor = SpiU.multiplyColors(_color, SpiG.getActiveCamera().getColor());
					this.framePixels.setColor(((tintColor >> 16) & 0xff) * 0.00392f, ((tintColor >> 8) & 0xff) * 0.00392f,
							(tintColor & 0xff) * 0.00392f, _alpha);
					this.framePixels.setPosition(this._point.x, this._point.y);
					this.framePixels.setScale(this.scale.x, this.scale.y);
					this.framePixels.setRotation(angle);
					this.framePixels.draw(SpiG.batch);

					X += (this.characterWidth + customSpacingX) * scale.x;
				}
			}
		}
	}

	private int getLongestLine() {
		int longestLine = 0;
		String[] lines;

		if (this._text.length() > 0) {
			lines = this._text.split("\n");

			for (int i = 0; i < lines.length; i++) {
				if (lines[i].length() > longestLine) {
					longestLine = lines[i].length();
				}
			}
		}

		return longestLine;
	}

	private int getLines() {
		int numLines = 0;
		String[] lines;

		if (this._text.length() > 0) {
			lines = this._text.split("\n");
			numLines = lines.length;
		}

		return numLines;
	}

	private String removeUnsupportedCharacters(boolean stripCR) {
		StringBuffer newString = new StringBuffer();
		for (int c = 0; c < this._text.length(); c++) {
			if (this.grabData.containsKey(this._text.charAt(c)) || this._text.charAt(c) == ' '
					|| (!stripCR && this._text.charAt(c) == '\n')) {
				newString = newString.append(this._text.charAt(c));
			}
		}

		return newString.toString();
	}

	/**
	 * Sets the color of the text from its red, green and blue components.
	 * Use alpha to change the transparency using getter/setter.
	 */
	public void setColor(float r, float g, float b) {
		this._color = SpiU.makeColor(r, g, b) & 0xffffff;
	}

	/**
	 * Gets/sets the alpha level of the sprite, from 0 (transparent) to 1
	 * (opaque). Defaults to 1.
	 */
	public float getAlpha() {
		return this._alpha;
	}

	public void setAlpha(float Alpha) {
		if (Alpha > 1) {
			Alpha = 1;
		}
		if (Alpha < 0) {
			Alpha = 0;
		}

		if (Alpha != this._alpha) {
			this._alpha = Alpha;
			setColor(this._color);
		}
	}

	/**
	 * Gets/sets the color of the sprite. You can use the #rrggbb color format.
	 */
	public int getColor() {
		return this._color;
	}

	public void setColor(int Color) {
		this._color = Color & 0xffffff;
	}
}
