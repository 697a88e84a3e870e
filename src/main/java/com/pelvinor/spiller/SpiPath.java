/*
 * Holds an ordered list of points for an object to follow. add appends a new point and returns the
 * path for chaining, and destroy only clears the list.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.spiller.plugin.SpiDebugPathDisplay;

/**
 * A list of points an object can follow with SpiObject.followPath.
 */
public class SpiPath {
	public Array<SpiPoint> nodes = new Array<SpiPoint>();

	/** The debug display of paths: none in this build */
	public static SpiDebugPathDisplay getManager() {
		// Callers always get null here, so any use of the debug display must check for it first.
		return null;
	}

	public SpiPath add(float X, float Y) {
		nodes.add(new SpiPoint(X, Y));
		return this;
	}

	/** Empties the path. The points themselves are left alone, as other paths may share them. */
	public void destroy() {
		nodes.clear();
	}
}
