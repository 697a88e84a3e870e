/*
 * Keeps touch flags and game-area positions for up to ten pointers. Events are queued with queue()
 * and applied only in update(). update() first keeps just the PRESSED bit of each pointer, then
 * applies queued events in order until some pointer would get a second press or release in the
 * same frame. The remaining events wait for the next update(). refresh() then rebuilds
 * activePointers and the pointer-0 fields from the arrays and the global camera scroll. Code that
 * writes pointers directly with setPointer() must call refresh() afterwards.
 */
package com.pelvinor.spiller.system.input;

import com.badlogic.gdx.utils.FloatArray;
import com.pelvinor.spiller.SpiCamera;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiPoint;

/**
 * Touch state per pointer, in game coordinates. The events SpiInputHandler queues are applied in
 * update(), at most one press or release per pointer and frame: a tap whose down and up arrive
 * together gives justPressed on one frame and justReleased on the next.
 */
public class SpiMouse {

	/**
	 * Valid pointer indices are 0 to MAX_POINTERS-1. queue() drops events outside that range, and
	 * the getters return 0 for them.
	 */
	public static final int MAX_POINTERS = 10;
	/** Pointer flags, as getFlags/setPointer use them */
	public static final int PRESSED = 1, JUST_PRESSED = 2, JUST_RELEASED = 4;

	/**
	 * Event type codes, stored as the first float of each queued record.
	 */
	static final int DOWN = 0, UP = 1, MOVE = 2;

	/** World position of pointer 0 */
	public float x, y;
	/** Game-area position of pointer 0 */
	public float screenX, screenY;
	/** Pointers held, counted up to the highest index held (4 while four fingers touch) */
	public int activePointers;

	/**
	 * Bit set of PRESSED, JUST_PRESSED and JUST_RELEASED for each pointer.
	 */
	private final int[] _flags = new int[MAX_POINTERS];
	private final float[] _x = new float[MAX_POINTERS];
	private final float[] _y = new float[MAX_POINTERS];
	/**
	 * Set once a press or release has been applied to that pointer in the current update().
	 */
	private final boolean[] _changed = new boolean[MAX_POINTERS];
	/** Queued events: type, pointer, x, y */
	private final FloatArray _events = new FloatArray();
	private final SpiPoint _point = new SpiPoint(0, 0);

	/**
	 * Appends a four-float record. Type and pointer are stored as floats and cast back to int in
	 * update().
	 */
	void queue(int type, int pointer, float gameX, float gameY) {
		if (pointer < 0 || pointer >= MAX_POINTERS) return;
		_events.add(type);
		_events.add(pointer);
		_events.add(gameX);
		_events.add(gameY);
	}

	public void update() {
		for (int p = 0; p < MAX_POINTERS; p++) {
			// Clears the one-frame flags but keeps PRESSED, so a held touch stays pressed when no
			// new events arrive.
			_flags[p] &= PRESSED;
			_changed[p] = false;
		}
		int i = 0;
		// The loop stops at the first deferred event instead of skipping it, so later events,
		// including other pointers', keep their order.
		for (; i < _events.size; i += 4) {
			int type = (int) _events.items[i];
			int p = (int) _events.items[i + 1];
			if (type != MOVE) {
				// A second press or release of the same pointer waits for the next frame
				if (_changed[p]) break;
				_changed[p] = true;
			}
			// A move updates only the position. A press or release also moves the pointer to where
			// it happened.
			_x[p] = _events.items[i + 2];
			_y[p] = _events.items[i + 3];
			// A release counts only if the pointer was pressed, so an UP after reset() leaves the
			// flags at 0. For example, DOWN and UP queued together give PRESSED|JUST_PRESSED now
			// and JUST_RELEASED on the next update().
			if (type == DOWN) _flags[p] = PRESSED | JUST_PRESSED;
			else if (type == UP && (_flags[p] & PRESSED) != 0) _flags[p] = JUST_RELEASED;
		}
		// Shifts the unapplied events to the front of the buffer. For example, 12 floats with i =
		// 8 leave 4 floats, which is one event, at index 0.
		int left = _events.size - i;
		System.arraycopy(_events.items, i, _events.items, 0, left);
		_events.size = left;
		refresh();
	}

	/** Clears every pointer's state: the touches held now are ignored until they are released */
	public void reset() {
		// Only flags are cleared. Positions and queued events stay as they are.
		for (int p = 0; p < MAX_POINTERS; p++) _flags[p] = 0;
		refresh();
	}

	/** Recomputes activePointers and the pointer-0 fields from the pointer states */
	public void refresh() {
		activePointers = 0;
		for (int p = 0; p < MAX_POINTERS; p++) {
			// Ends as the highest pressed index plus one, so holding only pointer 3 gives 4.
			if ((_flags[p] & PRESSED) != 0) activePointers = p + 1;
		}
		screenX = _x[0];
		screenY = _y[0];
		// World position is the game-area position shifted by the global camera scroll, with no
		// zoom applied.
		x = screenX + SpiG.camera.scroll.x;
		y = screenY + SpiG.camera.scroll.y;
	}

	public SpiPoint getWorldPosition() {
		// Returns the shared _point, so each call overwrites the result of the previous one.
		return getWorldPosition(0, SpiG.camera, _point);
	}

	/** Fills point (a new one when null) with the world position of the pointer in that camera */
	public SpiPoint getWorldPosition(int pointer, SpiCamera camera, SpiPoint point) {
		if (point == null) point = new SpiPoint(0, 0);
		return point.set(getScreenX(pointer) + camera.scroll.x, getScreenY(pointer) + camera.scroll.y);
	}

	public boolean pressed() {
		return pressed(0);
	}

	public boolean pressed(int pointer) {
		return (getFlags(pointer) & PRESSED) != 0;
	}

	public boolean justPressed() {
		return justPressed(0);
	}

	public boolean justPressed(int pointer) {
		return (getFlags(pointer) & JUST_PRESSED) != 0;
	}

	public boolean justReleased() {
		return justReleased(0);
	}

	public boolean justReleased(int pointer) {
		return (getFlags(pointer) & JUST_RELEASED) != 0;
	}

	// Pointer state, read and written by SpiReplay

	public int getFlags(int pointer) {
		return pointer >= 0 && pointer < MAX_POINTERS ? _flags[pointer] : 0;
	}

	public float getScreenX(int pointer) {
		return pointer >= 0 && pointer < MAX_POINTERS ? _x[pointer] : 0;
	}

	public float getScreenY(int pointer) {
		return pointer >= 0 && pointer < MAX_POINTERS ? _y[pointer] : 0;
	}

	/** Sets a pointer's flags and game-area position; call refresh() after the last one */
	public void setPointer(int pointer, int flags, float gameX, float gameY) {
		// Unlike the getters, there is no range check here: an index outside 0 to 9 throws
		// ArrayIndexOutOfBoundsException.
		_flags[pointer] = flags;
		_x[pointer] = gameX;
		_y[pointer] = gameY;
	}
}
