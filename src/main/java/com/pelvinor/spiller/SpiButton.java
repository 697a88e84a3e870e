/*
 * Turns a sprite into a tap target: each update compares the pointer with where the sprite shows
 * on the main camera, tracks a press that began on it and fires onUp on release, and draw dims it
 * while pressed.
 */
package com.pelvinor.spiller;

import com.pelvinor.spiller.event.ISpiButton;

/**
 * A sprite the player presses. onUp runs when a touch that began on the button is released on
 * it. status is STATUS_PRESSED (2) while such a touch is held over the button.
 */
public class SpiButton extends SpiSprite {
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_PRESSED = 2;

	public ISpiButton onUp;
	public int status = STATUS_NORMAL;
	/** Show frame 1 while pressed and 0 otherwise (only if the graphic has a second frame). */
	public boolean changeFrame = true;
	/** Dim the button while pressed. */
	public boolean changeAlpha = true;

	private boolean _pressed;

	public SpiButton() {
		this(0, 0);
	}

	public SpiButton(float X, float Y) {
		super(X, Y);
	}

	/** The label is not drawn (only "" is passed). */
	public SpiButton(float X, float Y, String Label) {
		this(X, Y);
	}

	@Override
	public void update() {
		super.update();
		int oldStatus = status;
		if (!visible) {
			_pressed = false;
			status = STATUS_NORMAL;
		} else {
			// Screen-space test, so a button with scrollFactor 0 (fixed on screen) is hit where it
			// is drawn, whatever the scroll.
			boolean over = overlapsPoint(SpiG.mouse.getWorldPosition(), true, SpiG.camera);
			if (SpiG.mouse.justPressed() && over)
				_pressed = true;
			if (_pressed && SpiG.mouse.justReleased()) {
				_pressed = false;
				status = STATUS_NORMAL;
				if (over && onUp != null)
					onUp.callback();
			} else if (_pressed && !SpiG.mouse.pressed()) {
				_pressed = false;
				status = STATUS_NORMAL;
			} else {
				// Dragging off shows the button normal but keeps the press, so coming back over
				// shows it pressed again and a release there still fires onUp.
				status = _pressed && over ? STATUS_PRESSED : STATUS_NORMAL;
			}
		}
		if (changeFrame && status != oldStatus && frames > 1)
			setFrame(status == STATUS_PRESSED ? 1 : 0);
	}

	@Override
	public void draw() {
		if (changeAlpha && status == STATUS_PRESSED) {
			float alpha = getAlpha();
			// Dimmed only for this draw and restored after, so getAlpha still reads the set value
			// elsewhere; alpha 1 draws at 0.6.
			setAlpha(alpha * 0.6f);
			super.draw();
			setAlpha(alpha);
		} else {
			super.draw();
		}
	}
}
