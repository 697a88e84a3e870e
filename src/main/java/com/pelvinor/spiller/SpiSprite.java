/*
 * Turns a graphic into per-frame texture regions and draws the current one with scale, rotation,
 * tint and alpha. loadGraphic and makeGraphic both end in setFrames, which resets the animation
 * and refreshes framePixels. play picks an animation, and postUpdate advances it every frame.
 * Every lookup of the shown frame goes through frameRegion.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * An object with a graphic: frames cut from an atlas region (or a solid pixmap made by
 * makeGraphic), animations, scale, origin, angle, colour, alpha and facing.
 */
public class SpiSprite extends SpiObject {

	/** One animation: frame indices and the time (seconds) each frame stays. */
	public static class SpiAnim {
		public String name;
		public int[] frames;
		public float[] delays;
		public boolean looped;

		public SpiAnim(String name, int[] frames, float[] delays, boolean looped) {
			this.name = name;
			this.frames = frames;
			this.delays = delays;
			this.looped = looped;
		}
	}

	/**
	 * Subtracted from x and y when drawing, so the graphic can sit apart from the collision box.
	 */
	public SpiPoint offset = new SpiPoint();
	public SpiPoint origin = new SpiPoint();
	public SpiPoint scale = new SpiPoint(1, 1);
	public boolean finished;
	public int frames;
	public int frameWidth;
	public int frameHeight;
	/** The current frame as a (vertically flipped, y-down) sprite; refreshed by drawFrame(). */
	public Sprite framePixels;

	/** The whole graphic, not flipped. */
	protected TextureRegion _pixels;
	protected Array<SpiAnim> _animations = new Array<SpiAnim>();
	protected SpiAnim _curAnim;
	protected int _curFrame;
	protected int _facing = RIGHT;

	private TextureRegion[] _framesRight;
	private TextureRegion[] _framesLeft;
	private int _curIndex;
	private float _frameTimer;
	private float _alpha = 1;
	private int _color = 0xffffff;
	/** Pixels owned by this sprite (makeGraphic); null for atlas graphics. */
	private Pixmap _pixmap;
	private Texture _texture;

	public SpiSprite() {
		this(0, 0);
	}

	public SpiSprite(float X, float Y) {
		super();
		x = X;
		y = Y;
		last.set(X, Y);
	}

	public SpiSprite(float X, float Y, String SimpleGraphic) {
		this(X, Y);
		if (SimpleGraphic != null)
			loadGraphic(SimpleGraphic);
	}

	public SpiSprite loadGraphic(String Graphic) {
		return loadGraphic(Graphic, false, false, 0, 0, false, 0, 0);
	}

	public SpiSprite loadGraphic(String Graphic, boolean Animated, boolean Reverse, int Width, int Height) {
		return loadGraphic(Graphic, Animated, Reverse, Width, Height, false, 0, 0);
	}

	/**
	 * Graphic is "atlas file:region" (or a plain image path). The region is cut into Width x
	 * Height frames, row by row (0 = the whole region). Reverse keeps mirrored frames for facing
	 * LEFT. Unique and the tile offsets are not used.
	 */
	public SpiSprite loadGraphic(String Graphic, boolean Animated, boolean Reverse, int Width, int Height,
			boolean Unique, int XTileOffset, int YTileOffset) {
		// A missing graphic throws before any state changes, so the old graphic and its owned
		// pixels stay intact.
		TextureRegion region = SpiG.addBitmap(Graphic);
		if (region == null)
			throw new IllegalArgumentException("Graphic not found: " + Graphic);
		// Frees any pixmap from an earlier makeGraphic, since the new graphic comes from the atlas
		// and owns nothing.
		disposeOwnPixels();
		_pixels = new TextureRegion(region);
		int fw = Width > 0 ? Width : region.getRegionWidth();
		int fh = Height > 0 ? Height : region.getRegionHeight();
		// Counts whole frames per row and column, at least one each. A 64x32 region with 16x16
		// frames gives 4 columns, 2 rows and 8 frames. A frame larger than the region still yields
		// one.
		int cols = Math.max(1, region.getRegionWidth() / fw);
		int rows = Math.max(1, region.getRegionHeight() / fh);
		TextureRegion[] right = new TextureRegion[cols * rows];
		TextureRegion[] left = Reverse ? new TextureRegion[right.length] : null;
		for (int i = 0; i < right.length; i++) {
			// Frames are numbered row by row: in that 4-column example, frame 5 starts at (16, 16)
			// inside the region.
			right[i] = new TextureRegion(region, (i % cols) * fw, (i / cols) * fh, fw, fh);
			right[i].flip(false, true);
			if (left != null) {
				left[i] = new TextureRegion(right[i]);
				left[i].flip(true, false);
			}
		}
		setFrames(right, left, fw, fh);
		return this;
	}

	public SpiSprite makeGraphic(int Width, int Height, int Color) {
		return makeGraphic(Width, Height, Color, false);
	}

	/** A solid Width x Height graphic of the ARGB Color, in a pixmap this sprite owns. */
	public SpiSprite makeGraphic(int Width, int Height, int Color, boolean Unique) {
		disposeOwnPixels();
		// The pixmap is at least 1x1 even for zero or negative sizes, while frameWidth and
		// frameHeight take the values as given.
		_pixmap = new Pixmap(Math.max(1, Width), Math.max(1, Height), Pixmap.Format.RGBA8888);
		_texture = new Texture(_pixmap);
		fill(Color);
		_pixels = new TextureRegion(_texture);
		TextureRegion frame = new TextureRegion(_texture);
		frame.flip(false, true);
		setFrames(new TextureRegion[] { frame }, null, Width, Height);
		return this;
	}

	/**
	 * Every graphic change goes through here, so any running animation is dropped and frame 0 is
	 * shown.
	 */
	private void setFrames(TextureRegion[] right, TextureRegion[] left, int fw, int fh) {
		_framesRight = right;
		_framesLeft = left;
		frames = right.length;
		frameWidth = fw;
		frameHeight = fh;
		width = fw;
		height = fh;
		origin.set(fw * 0.5f, fh * 0.5f);
		_curAnim = null;
		_curFrame = 0;
		_curIndex = 0;
		_frameTimer = 0;
		finished = false;
		drawFrame();
	}

	private void disposeOwnPixels() {
		if (_texture != null)
			_texture.dispose();
		if (_pixmap != null && !_pixmap.isDisposed())
			_pixmap.dispose();
		_texture = null;
		_pixmap = null;
	}

	public TextureRegion getPixels() {
		return _pixels;
	}

	/** Fills this sprite's own pixels (makeGraphic) with the ARGB Color. */
	public void fill(int Color) {
		if (_pixmap == null)
			return;
		// Blending is off while filling so the colour, alpha included, replaces the pixels instead
		// of mixing with them. It is restored afterwards for stamp.
		_pixmap.setBlending(Pixmap.Blending.None);
		_pixmap.setColor(SpiU.argbToRgba(Color));
		_pixmap.fill();
		_pixmap.setBlending(Pixmap.Blending.SourceOver);
		// Copies the changed pixmap into the texture, because drawing reads the texture, not the
		// pixmap.
		_texture.draw(_pixmap, 0, 0);
	}

	/** Draws the rectangle (SourceX, SourceY, W, H) of Source at (DestX, DestY) of this sprite's own pixels. */
	public void stamp(Pixmap Source, int SourceX, int SourceY, int SourceWidth, int SourceHeight, int DestX, int DestY) {
		if (_pixmap == null)
			return;
		_pixmap.drawPixmap(Source, DestX, DestY, SourceX, SourceY, SourceWidth, SourceHeight);
		_texture.draw(_pixmap, 0, 0);
	}

	/** Same as above with another sprite's graphic as the source; its coordinates are relative to that graphic. */
	public void stamp(SpiSprite Brush, int SourceX, int SourceY, int SourceWidth, int SourceHeight, int DestX, int DestY) {
		if (Brush._pixmap != null) {
			stamp(Brush._pixmap, SourceX, SourceY, SourceWidth, SourceHeight, DestX, DestY);
			return;
		}
		// For an atlas source, the whole page's pixels are fetched, and the region's own position
		// is added so SourceX and SourceY stay relative to the brush graphic.
		TextureData data = Brush._pixels.getTexture().getTextureData();
		if (!data.isPrepared())
			data.prepare();
		Pixmap page = data.consumePixmap();
		stamp(page, SourceX + Brush._pixels.getRegionX(), SourceY + Brush._pixels.getRegionY(), SourceWidth,
				SourceHeight, DestX, DestY);
		// The page pixmap is disposed only when the texture data reports that the caller owns it.
		if (data.disposePixmap())
			page.dispose();
	}

	/** Makes framePixels show the current frame. */
	public void drawFrame() {
		TextureRegion region = frameRegion(_curFrame, _facing == LEFT);
		if (region == null)
			return;
		if (framePixels == null)
			framePixels = new Sprite(region);
		else
			framePixels.setRegion(region);
	}

	public void randomFrame() {
		_curAnim = null;
		// The modulo keeps the result below frames even if random reaches 1, and with no frames
		// the index is 0.
		_curFrame = (int) (SpiG.random() * frames) % Math.max(1, frames);
		drawFrame();
	}

	public int getFrame() {
		return _curFrame;
	}

	/** Shows the frame and stops the current animation. */
	public void setFrame(int Frame) {
		_curAnim = null;
		_curFrame = Frame;
		drawFrame();
	}

	public void addAnimation(String Name, int[] Frames) {
		addAnimation(Name, Frames, 0, true);
	}

	public void addAnimation(String Name, int[] Frames, float FrameRate) {
		addAnimation(Name, Frames, FrameRate, true);
	}

	/** FrameRate in frames per second (0 = the animation stays on its first frame). */
	public void addAnimation(String Name, int[] Frames, float FrameRate, boolean Looped) {
		float[] delays = new float[Frames.length];
		for (int i = 0; i < delays.length; i++)
			delays[i] = FrameRate > 0 ? 1 / FrameRate : 0;
		_animations.add(new SpiAnim(Name, Frames, delays, Looped));
	}

	/** Durations: one per frame, in 60ths of a second (game frames at 60 fps). */
	public void addAnimation(String Name, int[] Frames, int[] Durations, boolean Looped) {
		float[] delays = new float[Frames.length];
		for (int i = 0; i < delays.length; i++)
			delays[i] = (i < Durations.length ? Durations[i] : 0) / 60f;
		_animations.add(new SpiAnim(Name, Frames, delays, Looped));
	}

	public void play(String AnimName) {
		play(AnimName, false);
	}

	/** Starts the animation; the current one is only restarted when Force is set. */
	public void play(String AnimName, boolean Force) {
		if (!Force && _curAnim != null && _curAnim.name.equals(AnimName))
			return;
		// Names are searched in the order added, so the first animation with a matching name wins.
		// An unknown name leaves the current state as it is.
		for (int i = 0; i < _animations.size; i++) {
			SpiAnim anim = _animations.get(i);
			if (anim.name.equals(AnimName)) {
				_curAnim = anim;
				_curIndex = 0;
				_frameTimer = 0;
				_curFrame = anim.frames.length > 0 ? anim.frames[0] : 0;
				// A one-shot animation whose first frame has no delay can never move, so it counts
				// as finished at once.
				finished = anim.frames.length == 0 || (!anim.looped && anim.delays[0] <= 0);
				drawFrame();
				return;
			}
		}
	}

	/** Advances the current animation; a looped one sets finished at the end of each cycle and goes on. */
	protected void updateAnimation() {
		// A finished one-shot animation stays on its last frame and skips all the work, drawFrame
		// included.
		if (_curAnim == null || (finished && !_curAnim.looped))
			return;
		_frameTimer += SpiG.elapsed;
		float delay = _curAnim.delays[_curIndex];
		// Several frames can pass in one update: with 0.1 s delays and 0.25 s elapsed, it advances
		// two frames and keeps 0.05 s for the next update.
		while (delay > 0 && _frameTimer >= delay) {
			_frameTimer -= delay;
			if (_curIndex == _curAnim.frames.length - 1) {
				finished = true;
				if (!_curAnim.looped)
					break;
				_curIndex = 0;
			} else {
				_curIndex++;
			}
			_curFrame = _curAnim.frames[_curIndex];
			delay = _curAnim.delays[_curIndex];
		}
		drawFrame();
	}

	@Override
	public void postUpdate() {
		super.postUpdate();
		updateAnimation();
	}

	/** Sets scale and resizes the object to the scaled frame, scaling from the top-left corner. */
	public void scale(float X, float Y) {
		scale.set(X, Y);
		// Resetting the origin makes the scaled graphic grow right and down from x, y, matching
		// the new width and height. For example, frameWidth 16 at scale 2 gives width 32.
		origin.set(0, 0);
		width = frameWidth * X;
		height = frameHeight * Y;
	}

	public float getAlpha() {
		return _alpha;
	}

	public void setAlpha(float Alpha) {
		_alpha = Alpha < 0 ? 0 : (Alpha > 1 ? 1 : Alpha);
	}

	/** Tint, 0xRRGGBB (an alpha byte is ignored; see setAlpha). */
	public void setColor(int Color) {
		// Masking drops the top byte, so 0x80FF0000 tints pure red at the current alpha.
		_color = Color & 0xffffff;
	}

	public int getColor() {
		return _color;
	}

	/** LEFT (256) shows the mirrored frames when the graphic was loaded with Reverse. */
	public void setFacing(int Direction) {
		_facing = Direction;
		drawFrame();
	}

	/**
	 * The (flipped) region of a frame, wrapped into the frame count: the mirrored one when Left and
	 * the graphic has them; null without a graphic.
	 */
	TextureRegion frameRegion(int Frame, boolean Left) {
		TextureRegion[] frames = Left && _framesLeft != null ? _framesLeft : _framesRight;
		if (frames == null)
			return null;
		// Wrapping accepts any index: with 8 frames, 9 shows frame 1 and -1 shows frame 7.
		int i = Frame % frames.length;
		return frames[i < 0 ? i + frames.length : i];
	}

	@Override
	protected void drawOn(SpiCamera Camera) {
		TextureRegion region = frameRegion(_curFrame, _facing == LEFT);
		if (region == null)
			return;
		// Screen position: the camera scroll is scaled by scrollFactor, so a factor of 0 keeps the
		// sprite fixed on screen.
		float sx = x - offset.x - Camera.scroll.x * scrollFactor.x;
		float sy = y - offset.y - Camera.scroll.y * scrollFactor.y;
		// Drawn area after scaling around the origin; rotated sprites get a margin.
		float w = frameWidth * Math.abs(scale.x);
		float h = frameHeight * Math.abs(scale.y);
		// Scaling around the origin moves the top-left corner. Origin.x 8 at scale 2 gives left =
		// sx - 8 and a drawn width of 32.
		float left = sx + origin.x - origin.x * Math.abs(scale.x);
		float top = sy + origin.y - origin.y * Math.abs(scale.y);
		// Rotation can push corners outside the unrotated box, so the cull test widens the box by
		// its larger side.
		float margin = angle != 0 ? Math.max(w, h) : 0;
		if (left + w + margin <= Camera.x || top + h + margin <= Camera.y || left - margin >= Camera.x + Camera.width
				|| top - margin >= Camera.y + Camera.height)
			return;
		// The tint's red, green and blue bytes become 0..1 floats. The batch colour is reset to
		// white afterwards so later draws are not tinted.
		SpiG.batch.setColor(((_color >> 16) & 0xff) / 255f, ((_color >> 8) & 0xff) / 255f, (_color & 0xff) / 255f, _alpha);
		SpiG.batch.draw(region, sx, sy, origin.x, origin.y, frameWidth, frameHeight, scale.x, scale.y, angle);
		SpiG.batch.setColor(1, 1, 1, 1);
	}

	@Override
	public void destroy() {
		// Frees only what makeGraphic created; regions from loadGraphic are not disposed here.
		disposeOwnPixels();
		super.destroy();
	}
}
