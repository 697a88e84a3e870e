/*
 * A fixed-on-screen arrow button that counts taps landing within 0.3 seconds of each other. A
 * caller polls doubleTap after update and clears the count with resetDoubleTap once it has acted
 * on it.
 */
package com.pelvinor.defendyourcrypt.entities.hud;

import com.badlogic.gdx.utils.TimeUtils;
import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;

public class ArrowButton extends SpiButton {

	/**
	 * Nanoseconds, because it is compared against differences of TimeUtils.nanoTime.
	 */
	private final long TAP_COUNT_INTERVAL = 300000000L;
	private long _lastTapTime;
	private int _tapCount;
	
	public ArrowButton(float X, float Y, boolean up) {
		super(X, Y);
		if (up)
			loadGraphic(Assets.arrowUp, true, false, 40, 80);
		else
			loadGraphic(Assets.arrowDown, true, false, 40, 80);
		
		changeFrame = false;
		ignoreDrawDebug = true;
		scrollFactor.set(0f, 0f);
		
		_lastTapTime = 0;
		_tapCount = 0;
	};
	
	@Override
	public void update() {
		super.update();
		if (SpiG.mouse.justPressed() 
				&& overlapsPoint(SpiG.mouse.getWorldPosition(), true)) {
			touched();
		}
	}
	
	public boolean doubleTap () {
		return (_tapCount > 1);
	}
	
	private void touched() {
		long time = TimeUtils.nanoTime();
		// A longer gap starts a new run. For example, taps at 0 s and 0.2 s give a count of 2, and
		// a third tap at 0.6 s resets the count to 1.
		if (time - _lastTapTime > TAP_COUNT_INTERVAL)
			_tapCount = 0;
		
		_tapCount++;
		_lastTapTime = time;
	}

	public void resetDoubleTap() {
		_tapCount = 0;
	}

}
