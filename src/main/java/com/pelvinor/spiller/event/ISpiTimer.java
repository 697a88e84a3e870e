/*
 * The timer is passed in, so one callback can serve several timers or change the timer that fired.
 */
package com.pelvinor.spiller.event;

import com.pelvinor.spiller.plugin.SpiTimer;

/** Called by a SpiTimer each time it runs out */
public interface ISpiTimer {
	void callback(SpiTimer Timer);
}
