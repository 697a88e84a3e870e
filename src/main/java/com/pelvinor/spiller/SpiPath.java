package com.pelvinor.spiller;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.spiller.plugin.SpiDebugPathDisplay;

/**
 * A list of points an object can follow with SpiObject.followPath.
 */
public class SpiPath {
	/** The debug display of paths; none is installed in this build */
	private static SpiDebugPathDisplay _manager;

	public Array<SpiPoint> nodes = new Array<SpiPoint>();

	public static SpiDebugPathDisplay getManager() {
		return _manager;
	}

	public SpiPath add(float X, float Y) {
		nodes.add(new SpiPoint(X, Y));
		return this;
	}

	/** Empties the path. The points themselves are left alone, as other paths may share them. */
	public void destroy() {
		if (_manager != null)
			_manager.remove(this);
		nodes.clear();
	}
}
