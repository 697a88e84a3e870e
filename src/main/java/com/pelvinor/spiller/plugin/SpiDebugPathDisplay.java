/*
 * remove does nothing, so callers may remove any path, or the same path twice, with no effect.
 */
package com.pelvinor.spiller.plugin;

import com.pelvinor.spiller.SpiPath;

/**
 * The debug display of paths. This build has none (SpiPath.getManager() gives null); the type
 * is there for the game's null-checked call.
 */
public class SpiDebugPathDisplay {
	public void remove(SpiPath Path) {
	}
}
