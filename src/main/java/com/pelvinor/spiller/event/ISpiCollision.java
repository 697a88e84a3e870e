/*
 * A one-method hook that gets both objects of each overlapping pair, so a game can react per pair.
 */
package com.pelvinor.spiller.event;

import com.pelvinor.spiller.SpiObject;

/** Called by SpiG.overlap for each overlapping pair, the object from its first argument first */
public interface ISpiCollision {
	void callback(SpiObject Object1, SpiObject Object2);
}
