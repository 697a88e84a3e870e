/*
 * Stateless static helpers used across the engine. A few float wrappers return float instead of
 * double. Colours stay in Java ints as 0xAARRGGBB, and argbToRgba converts them when libGDX needs
 * RGBA. openURL only passes the address on to libGDX's net module.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.Gdx;

/**
 * Small math, text and colour helpers. Colours are ints, 0xAARRGGBB.
 */
public class SpiU {

	public static float abs(float Value) {
		return Value < 0 ? -Value : Value;
	}

	/** Angle in radians */
	public static float sin(float Angle) {
		return (float) Math.sin(Angle);
	}

	/** Angle in radians */
	public static float cos(float Angle) {
		return (float) Math.cos(Angle);
	}

	public static int round(float Value) {
		return Math.round(Value);
	}

	/** The number with leading zeros up to Digits digits: (7, 2) gives "07" */
	public static String getScoreFormat(int Value, int Digits) {
		// The width is built into the pattern. A value with more digits than Digits is not cut, so
		// (123, 2) gives "123".
		return String.format("%0" + Digits + "d", Value);
	}

	public static void openURL(String URL) {
		openURL(URL, true);
	}

	/** Opens the address in the system's browser (which decides about windows) */
	public static void openURL(String URL, boolean NewWindow) {
		// Nothing happens when Gdx.net is not set, and NewWindow does not change the call.
		if (Gdx.net != null)
			Gdx.net.openURI(URL);
	}

	/** 0xAARRGGBB to 0xRRGGBBAA, the form libGDX's Color and Pixmap take */
	public static int argbToRgba(int Color) {
		// The low three bytes move up and alpha drops to the bottom, so 0x80ff0000 becomes
		// 0xff000080.
		return (Color << 8) | (Color >>> 24);
	}

	/** An opaque colour from red, green and blue, each 0 to 255 */
	public static int makeColor(float Red, float Green, float Blue) {
		// Each channel is truncated to int and then masked to its low byte, so 300 wraps to 44
		// rather than clamping to 255.
		return 0xff000000 | (((int) Red & 0xff) << 16) | (((int) Green & 0xff) << 8) | ((int) Blue & 0xff);
	}

	/** Each channel (alpha too) multiplied: a * b / 255 */
	public static int multiplyColors(int Color1, int Color2) {
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			// Integer division rounds down: 0xff808080 times itself gives 128 * 128 / 255 = 64 per
			// colour channel, so 0xff404040, and alpha 255 stays 255.
			int channel = ((Color1 >>> shift) & 0xff) * ((Color2 >>> shift) & 0xff) / 255;
			result |= channel << shift;
		}
		return result;
	}
}
