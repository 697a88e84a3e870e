/*
 * Watches for a back key press on each update and either pauses the game or runs a callback.
 */
package com.pelvinor.spiller.plugin;

import com.pelvinor.spiller.SpiBasic;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.event.ASpiGenericCallback;

public class SpiBackKeyManager extends SpiBasic {

	private boolean _pauseFirst;
	private ASpiGenericCallback _callback;

	public SpiBackKeyManager(ASpiGenericCallback callback, boolean pauseFirst) {
		this._pauseFirst = pauseFirst;
		this._callback = callback;
	}

	public SpiBackKeyManager(ASpiGenericCallback callback) {
		this(callback, false);
	}

	@Override
	public void update() {
		if (SpiG.keys.justPressed("BACK") || SpiG.keys.justPressed("")) {
			// With pauseFirst, the first press only pauses; a later press while paused unpauses
			// and then runs the callback. Without a callback, a press can only pause.
			if (this._pauseFirst && !SpiG.getPause()) {
				SpiG.setPause(true);
			} else if (this._callback != null) {
				if (SpiG.getPause()) {
					SpiG.setPause(false);
				}
				this._callback.call();
			}
		}
	}

}
