/*
 * A one-method hook, so a button's action can be given as an anonymous class or a lambda.
 */
package com.pelvinor.spiller.event;

/** Called when a button is released after a press on it (SpiButton.onUp) */
public interface ISpiButton {
	void callback();
}
