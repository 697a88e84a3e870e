/*
 * Builds one colour per row by interpolating between neighbouring colour stops, with each of the
 * four channels handled separately and rounded.
 */
package com.pelvinor.spiller.plugin.powertools;

import com.badlogic.gdx.utils.Array;

public class SpiGradient {
	/**
	 * One ARGB colour per row of a gradient Height rows tall, going linearly through Colors from
	 * the first row to the last. Width is not used (every row is one colour).
	 */
	public static Array<Integer> createGradientArray(int Width, int Height, int[] Colors) {
		Array<Integer> result = new Array<Integer>(Height);
		int segments = Colors.length - 1;
		for (int i = 0; i < Height; i++) {
			// One colour, or a single row, fills every row with the first colour. Height 0 gives
			// an empty array.
			if (segments < 1 || Height == 1) {
				result.add(Colors[0]);
				continue;
			}
			// Example: Height 5 with 3 colours gives 2 segments. Row 3 maps to t = 3/4 × 2 = 1.5,
			// halfway between Colors[1] and Colors[2].
			float t = (float) i / (Height - 1) * segments;
			// On the last row t equals segments. Clamping s keeps s + 1 in bounds and gives F = 1,
			// which is exactly the last colour.
			int s = Math.min((int) t, segments - 1);
			result.add(lerp(Colors[s], Colors[s + 1], t - s));
		}
		return result;
	}

	private static int lerp(int From, int To, float F) {
		int color = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (From >>> shift) & 0xff;
			int b = (To >>> shift) & 0xff;
			color |= (Math.round(a + (b - a) * F) & 0xff) << shift;
		}
		return color;
	}
}
