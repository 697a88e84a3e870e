/*
 * Each component is masked to its low byte before packing, so getColor32(0x80, 255, 0, 0) gives
 * 0x80ff0000 and 256 would become 0.
 */
package com.pelvinor.spiller.plugin.powertools;

public class SpiColor {
	/** Packs the components (0..255 each) into an ARGB int. */
	public static int getColor32(int Alpha, int Red, int Green, int Blue) {
		return (Alpha & 0xff) << 24 | (Red & 0xff) << 16 | (Green & 0xff) << 8 | (Blue & 0xff);
	}
}
