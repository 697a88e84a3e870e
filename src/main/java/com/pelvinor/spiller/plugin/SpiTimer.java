/*
 * All started timers share one static list. start adds a timer only once, updateAll advances it
 * and drops it once finished, and destroy and clearAll take timers out. Restarting a running timer
 * resets its counters without adding a second entry.
 */
package com.pelvinor.spiller.plugin;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.event.ISpiTimer;

/**
 * Counts game time (SpiG.elapsed). start(time, loops, callback) runs the callback each time the
 * timer runs out, loops times (0 = forever), then sets finished. The callback may change time
 * for the next loops. SpiGame advances the started timers while the game is not paused, and drops
 * them when the state changes.
 */
public class SpiTimer {
	private static final Array<SpiTimer> _timers = new Array<SpiTimer>();

	/** Seconds per loop */
	public float time;
	public int loops;
	public boolean finished;

	private ISpiTimer _callback;
	private float _timeCounter;
	private int _loopsCounter;

	public SpiTimer start(float Time) {
		return start(Time, 1, null);
	}

	public SpiTimer start(float Time, ISpiTimer Callback) {
		return start(Time, 1, Callback);
	}

	public SpiTimer start(float Time, int Loops, ISpiTimer Callback) {
		time = Time;
		loops = Loops;
		_callback = Callback;
		_timeCounter = 0;
		_loopsCounter = 0;
		finished = false;
		if (!_timers.contains(this, true))
			_timers.add(this);
		return this;
	}

	/** Stops the timer for good */
	public void destroy() {
		_timers.removeValue(this, true);
		_callback = null;
	}

	/** How far the current loop is, 0 to 1 */
	public float getProgress() {
		if (finished)
			return 1;
		// A time of 2 with 0.5 counted gives 0.25. A time of 0 or less gives 0 rather than
		// dividing by it.
		return time > 0 ? Math.min(1, _timeCounter / time) : 0;
	}

	/** Seconds left in the current loop (0 once finished) */
	public float getTimeLeft() {
		return finished ? 0 : Math.max(0, time - _timeCounter);
	}

	private void update(float Elapsed) {
		_timeCounter += Elapsed;
		// Several loops can fire in one frame: time 1 with Elapsed 2.5 runs the callback twice and
		// carries 0.5 into the next loop.
		while (!finished && _timeCounter >= time) {
			_timeCounter -= time;
			_loopsCounter++;
			// finished is set before the callback runs, so on the last loop the callback can call
			// start to keep the timer alive. updateAll then no longer sees it as finished.
			if (loops > 0 && _loopsCounter >= loops)
				finished = true;
			if (_callback != null)
				_callback.callback(this);
			// With a time of 0 or less the counter never falls below time, so this break limits
			// such a timer to one firing per frame.
			if (time <= 0)
				break;
		}
	}

	/** Advances every started timer by SpiG.elapsed (SpiGame, once a frame) */
	public static void updateAll() {
		// Iterating a copy lets callbacks start or destroy timers. The contains check skips a
		// timer that a callback destroyed earlier in the same pass.
		SpiTimer[] timers = _timers.toArray(SpiTimer.class);
		for (SpiTimer timer : timers) {
			if (!timer.finished && _timers.contains(timer, true))
				timer.update(SpiG.elapsed);
			if (timer.finished)
				_timers.removeValue(timer, true);
		}
	}

	/** Forgets every timer (SpiGame, on a state change) */
	public static void clearAll() {
		_timers.clear();
	}
}
