/*
 * A one-method hook that a camera effect runs when it ends.
 */
package com.pelvinor.spiller.event;

/** Called once a camera effect (SpiG.fade) has completed */
public interface ISpiCamera {
	void callback();
}
