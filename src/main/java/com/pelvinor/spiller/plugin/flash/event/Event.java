/*
 * Carries only a type string, which is the key EventDispatcher uses to find the listeners.
 */
package com.pelvinor.spiller.plugin.flash.event;

/**
 * An event of a type, sent by EventDispatcher.dispatchEvent to the listeners of that type.
 */
public class Event {
	public String type;

	public Event(String Type) {
		type = Type;
	}
}
