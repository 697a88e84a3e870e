/*
 * Keeps the view the game draws through: its area, the world scroll, and two effects SpiGame reads
 * while drawing. update, run after the state's update each frame, clamps the scroll to the bounds,
 * rolls a new shake offset and advances the fade; SpiGame shifts its projection by the shake
 * offset and calls drawFX last so the fade covers everything. reset clears all of it on a state
 * switch.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.pelvinor.spiller.event.ISpiCamera;
import com.pelvinor.spiller.plugin.flash.display.Graphics;

/**
 * The view on the game world: a viewport in game coordinates and the scroll of the world in it.
 * Drawables place themselves at x - scroll.x * scrollFactor.x. SpiGame updates it each frame
 * (bounds, shake, fade) and draws its fade over everything.
 */
public class SpiCamera {

	public float x;
	public float y;
	public float width;
	public float height;
	public SpiPoint scroll = new SpiPoint();
	public boolean visible = true;
	public boolean exists = true;
	/** Screen pixels per game unit */
	public float _screenScaleFactorX = 1;
	public float _screenScaleFactorY = 1;
	/** The clear colour, 0xAARRGGBB (SpiG.setBgColor) */
	public int bgColor = 0xff000000;

	private SpiRect _bounds;
	private float _shakeIntensity;
	private float _shakeTime;
	private final SpiPoint _shakeOffset = new SpiPoint();
	private int _fadeColor;
	private float _fadeDuration;
	private float _fadeAlpha;
	private boolean _fading;
	private ISpiCamera _fadeCallback;

	public SpiCamera(float X, float Y, float Width, float Height) {
		x = X;
		y = Y;
		width = Width;
		height = Height;
	}

	public float getZoom() {
		return 1;
	}

	/** Tint applied to what this camera shows (none) */
	public int getColor() {
		return 0xffffffff;
	}

	/** Keeps the scroll, from now on, so that the view stays inside this area of the world */
	public void setBounds(float X, float Y, float Width, float Height, boolean UpdateWorld) {
		_bounds = new SpiRect(X, Y, Width, Height);
		keepInBounds();
	}

	/** Shakes the view by up to Intensity (a fraction of its size) for Duration seconds */
	public void shake(float Intensity, float Duration) {
		_shakeIntensity = Intensity;
		_shakeTime = Duration;
	}

	/**
	 * Covers the view with Color, from clear to opaque over Duration seconds, then calls OnComplete
	 * once. The view stays covered until the state changes. Ignored while a fade runs.
	 */
	public void fade(int Color, float Duration, ISpiCamera OnComplete) {
		// A finished fade leaves _fadeAlpha at 1, so every later fade is ignored until reset runs
		// on the next state switch.
		if (_fading || _fadeAlpha > 0)
			return;
		_fadeColor = Color;
		_fadeDuration = Duration;
		_fadeCallback = OnComplete;
		_fading = true;
		// Finishing at once also keeps update from dividing by a zero duration.
		if (Duration <= 0)
			completeFade();
	}

	private void completeFade() {
		_fadeAlpha = 1;
		_fading = false;
		// Cleared before the call, so the callback runs once even if it re-enters this camera.
		ISpiCamera callback = _fadeCallback;
		_fadeCallback = null;
		if (callback != null)
			callback.callback();
	}

	private void keepInBounds() {
		if (_bounds == null)
			return;
		// Upper limit first, then lower: with bounds 1000 wide and a 320-wide view the scroll
		// stays within 0..680, and if the bounds are narrower than the view the lower limit wins.
		if (scroll.x > _bounds.x + _bounds.width - width)
			scroll.x = _bounds.x + _bounds.width - width;
		if (scroll.x < _bounds.x)
			scroll.x = _bounds.x;
		if (scroll.y > _bounds.y + _bounds.height - height)
			scroll.y = _bounds.y + _bounds.height - height;
		if (scroll.y < _bounds.y)
			scroll.y = _bounds.y;
	}

	/** Once a frame: bounds, shake and fade */
	void update() {
		keepInBounds();
		_shakeOffset.set(0, 0);
		if (_shakeTime > 0) {
			// The offset is rolled anew each frame, so the view jitters rather than drifts; with
			// Intensity 0.05 and width 320 it moves up to 16 units either way, and once time runs
			// out it stays zero.
			_shakeTime -= SpiG.elapsed;
			if (_shakeTime > 0)
				_shakeOffset.set(MathUtils.random(-1f, 1f) * _shakeIntensity * width,
						MathUtils.random(-1f, 1f) * _shakeIntensity * height);
		}
		if (_fading) {
			// Grows by the frame's share of the duration: 0.5 seconds at 1/60 per frame takes 30
			// frames to reach 1.
			_fadeAlpha += SpiG.elapsed / _fadeDuration;
			if (_fadeAlpha >= 1)
				completeFade();
		}
	}

	/** How far the shake moves the view this frame */
	SpiPoint getShakeOffset() {
		return _shakeOffset;
	}

	/** Draws the fade over the view, with the running batch */
	void drawFX(SpriteBatch Batch) {
		if (_fadeAlpha <= 0)
			return;
		// ARGB colour split into the batch's 0..1 channels; its own alpha caps the fade, so
		// 0x80000000 ends at about half cover.
		Batch.setColor(((_fadeColor >> 16) & 0xff) / 255f, ((_fadeColor >> 8) & 0xff) / 255f, (_fadeColor & 0xff) / 255f,
				((_fadeColor >>> 24) / 255f) * _fadeAlpha);
		// Wider than the view, so a shake shows no edge
		Batch.draw(Graphics.white(), x - width, y - height, width * 3, height * 3);
		Batch.setColor(1, 1, 1, 1);
	}

	/** Back to a plain view for a new state: no scroll, bounds or effects */
	void reset() {
		scroll.set(0, 0);
		_bounds = null;
		_shakeTime = 0;
		_shakeOffset.set(0, 0);
		_fadeAlpha = 0;
		_fading = false;
		_fadeCallback = null;
	}
}
