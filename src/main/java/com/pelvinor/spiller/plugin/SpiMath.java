/*
 * Stateless integer helpers: clamped add and subtract, a 1-based wrap, and two inclusive random
 * picks whose float bounds are cut to int first.
 */
package com.pelvinor.spiller.plugin;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.pelvinor.spiller.SpiG;

/**
 * Integer helpers; the random ones draw from SpiG.random().
 */
public class SpiMath {

	/** A whole number from Min to Max, both included */
	public static int rand(float Min, float Max) {
		// The casts truncate toward zero, so rand(2.7, 5.9) picks from 2 to 5.
		int min = (int) Min;
		int max = (int) Max;
		if (max <= min)
			return min;
		// Example: min 2 and max 5 give 4 values, and a draw of 0.6 gives 2 + 2 = 4. Math.min
		// keeps the result at max even if SpiG.random() returns 1.
		return Math.min(max, min + (int) (SpiG.random() * (max - min + 1)));
	}

	/** A whole number from Min to Max, both included, that is not in Excludes (Min when all are) */
	public static int rand(float Min, float Max, Array<Integer> Excludes) {
		IntArray options = new IntArray();
		// contains with false compares by equals, so the boxed Integers in Excludes match the loop
		// value.
		for (int i = (int) Min; i <= (int) Max; i++) {
			if (Excludes == null || !Excludes.contains(i, false))
				options.add(i);
		}
		if (options.size == 0)
			return (int) Min;
		// Each allowed value is equally likely; Math.min keeps the index in range if the draw is
		// 1.
		return options.get(Math.min(options.size - 1, (int) (SpiG.random() * options.size)));
	}

	/** Value + Amount, at most Max */
	public static int maxAdd(int Value, int Amount, int Max) {
		return Math.min(Value + Amount, Max);
	}

	/** Value - Amount, at least Min */
	public static int minSub(int Value, int Amount, int Min) {
		return Math.max(Value - Amount, Min);
	}

	/** Value + Amount wrapped into 1..Max: Max + 1 gives 1, 0 gives Max (0 when Max is below 1) */
	public static int wrapValue(int Value, int Amount, int Max) {
		if (Max < 1)
			return 0;
		// Shifting to 0-based first lets the modulo do the wrap: Value 5, Amount 1, Max 5 gives 5
		// % 5 = 0, so 1.
		int result = (Value + Amount - 1) % Max;
		// Java's % keeps the dividend's sign: Value 1, Amount -1 gives -1, plus 5 is 4, so the
		// result is 5.
		if (result < 0)
			result += Max;
		return result + 1;
	}
}
