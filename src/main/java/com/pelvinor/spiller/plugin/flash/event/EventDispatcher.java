/*
 * Keeps a list of listeners per event type, each added at most once. dispatchEvent calls them in
 * the order they were added.
 */
package com.pelvinor.spiller.plugin.flash.event;

import java.util.HashMap;

import com.badlogic.gdx.utils.Array;

/**
 * Delivers events to the listeners added for their type (SpiG.getStage() is one).
 */
public class EventDispatcher {
	private final HashMap<String, Array<Listener>> _listeners = new HashMap<String, Array<Listener>>();

	public void addEventListener(String Type, Listener Listener) {
		Array<Listener> listeners = _listeners.get(Type);
		if (listeners == null) {
			listeners = new Array<Listener>();
			_listeners.put(Type, listeners);
		}
		// Compared by identity, so adding the same object again does nothing.
		if (!listeners.contains(Listener, true))
			listeners.add(Listener);
	}

	public void removeEventListener(String Type, Listener Listener) {
		Array<Listener> listeners = _listeners.get(Type);
		// Removing an unknown listener or type does nothing. An emptied list stays in the map, and
		// dispatchEvent treats it as having no listeners.
		if (listeners != null)
			listeners.removeValue(Listener, true);
	}

	/** Calls each listener of the event's type; true if there was any */
	public boolean dispatchEvent(Event Event) {
		Array<Listener> listeners = _listeners.get(Event.type);
		if (listeners == null || listeners.size == 0)
			return false;
		// A copy, as listeners may add or remove listeners
		for (Listener listener : new Array<Listener>(listeners))
			listener.onEvent(Event);
		return true;
	}
}
