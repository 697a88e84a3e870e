/*
 * Two parallel arrays hold every key name seen and its flags; a name gets a slot the first time it
 * is queued or set. Each frame, update first clears the one-frame flags, then applies queued
 * events in arrival order until a key comes up twice. The remaining events wait for a later frame,
 * and refresh copies D and Y into the public fields.
 */
package com.pelvinor.spiller.system.input;

import java.util.ArrayList;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Key state by name ("BACK", "LEFT", "RIGHT", "SPACE", "A".."Z"). Events queued by SpiInputHandler
 * are applied in update(), at most one press or release per key and frame.
 */
public class SpiKeyboard {

	/**
	 * These are bit flags. A held key has PRESSED, plus JUST_PRESSED in its first frame.
	 * JUST_RELEASED on its own marks the frame the key was let go.
	 */
	public static final int PRESSED = 1, JUST_PRESSED = 2, JUST_RELEASED = 4;

	/** Held state of keys D and Y */
	public boolean D, Y;

	private final Array<String> _names = new Array<String>();
	private final IntArray _flags = new IntArray();
	/** Queued events: "+NAME" down, "-NAME" up */
	private final ArrayList<String> _events = new ArrayList<String>();
	private final ObjectSet<String> _changed = new ObjectSet<String>();

	void queue(String name, boolean down) {
		_events.add((down ? "+" : "-") + name);
	}

	public void update() {
		// Keeping only PRESSED makes JUST_PRESSED and JUST_RELEASED last one frame.
		for (int i = 0; i < _flags.size; i++) _flags.items[i] &= PRESSED;
		_changed.clear();
		int i = 0;
		for (; i < _events.size(); i++) {
			String event = _events.get(i);
			String name = event.substring(1);
			// A second press or release of the same key waits for the next frame
			if (!_changed.add(name)) break;
			int k = index(name);
			int flags = _flags.items[k];
			if (event.charAt(0) == '+') {
				// A press of a key already held, or a release of a key not held, changes nothing.
				if ((flags & PRESSED) == 0) _flags.items[k] = PRESSED | JUST_PRESSED;
			} else if ((flags & PRESSED) != 0) {
				_flags.items[k] = JUST_RELEASED;
			}
		}
		// Removes only the events applied this frame; the rest stay queued in order.
		_events.subList(0, i).clear();
		refresh();
	}

	public void reset() {
		// Queued events are kept and apply at the next update.
		for (int i = 0; i < _flags.size; i++) _flags.items[i] = 0;
		refresh();
	}

	public boolean pressed(String name) {
		return (getFlags(name) & PRESSED) != 0;
	}

	public boolean justPressed(String name) {
		return (getFlags(name) & JUST_PRESSED) != 0;
	}

	/** Updates the held flags from the key states */
	public void refresh() {
		D = pressed("D");
		Y = pressed("Y");
	}

	// Key state, read and written by SpiReplay

	/** Names of every key seen so far */
	public Array<String> getNames() {
		return _names;
	}

	public int getFlags(String name) {
		int i = _names.indexOf(name, false);
		// An unknown name reads as 0 and, unlike setKey, adds no slot.
		return i < 0 ? 0 : _flags.items[i];
	}

	/** Sets a key's flags; call refresh() after the last one */
	public void setKey(String name, int flags) {
		_flags.items[index(name)] = flags;
	}

	private int index(String name) {
		int i = _names.indexOf(name, false);
		if (i < 0) {
			_names.add(name);
			_flags.add(0);
			i = _names.size - 1;
		}
		return i;
	}
}
