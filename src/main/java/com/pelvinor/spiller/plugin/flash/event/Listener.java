/*
 * A single-method receiver, so one object can listen to several types through one onEvent.
 */
package com.pelvinor.spiller.plugin.flash.event;

/** Receives the events of the types it was added for */
public interface Listener {
	void onEvent(Event Event);
}
