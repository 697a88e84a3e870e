package com.pelvinor.spiller.data;

/**
 * The engine's own graphics, regions of the placeholder atlas spiller/system.txt.
 */
public class SpiSystemAsset {
	/** Digital pad: up, down, left, right (40x40 each), base (120x120). */
	public static String[] dpad = { "spiller/system.txt:dpadUp", "spiller/system.txt:dpadDown",
			"spiller/system.txt:dpadLeft", "spiller/system.txt:dpadRight", "spiller/system.txt:dpadBase" };
	/** Controller pad: up, down, left, right (40x40 each). */
	public static String[] gpad = { "spiller/system.txt:gpadUp", "spiller/system.txt:gpadDown",
			"spiller/system.txt:gpadLeft", "spiller/system.txt:gpadRight" };
	/** Default pad button: 3 frames of 80x20 (normal, just pressed, pressed). */
	public static String ImgDefaultButton = "spiller/system.txt:button";
}
