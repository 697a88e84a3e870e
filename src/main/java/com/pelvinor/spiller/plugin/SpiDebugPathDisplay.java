package com.pelvinor.spiller.plugin;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.spiller.SpiPath;

/**
 * Holds the paths shown in debug mode.
 */
public class SpiDebugPathDisplay {
	private final Array<SpiPath> _paths = new Array<SpiPath>();

	public void remove(SpiPath Path) {
		_paths.removeValue(Path, true);
	}
}
