/*
 * A single call into libGDX's GdxNativesLoader, which must run before any libGDX class that uses
 * native code.
 */
package com.pelvinor.spiller.system;

import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Loads libGDX's native library (only the first call loads it).
 */
public class SpiNativeLoader
{
	public static void load()
	{
		GdxNativesLoader.load();
	}
}
