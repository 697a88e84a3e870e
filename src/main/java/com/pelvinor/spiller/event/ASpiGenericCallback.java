/*
 * Both forms do nothing by default, so a caller may invoke either one and only the form a subclass
 * overrides has an effect.
 */
package com.pelvinor.spiller.event;

/**
 * A callback with an optional int argument; each user overrides the form it needs.
 */
public abstract class ASpiGenericCallback {

	public void call() {
	}

	public void call(int Value) {
	}
}
