/*
 * Static-only helper that builds a Thief from position and type.
 */
package com.pelvinor.defendyourcrypt.entities.thieves;

public class ThievesFactory {
	
	private ThievesFactory() {
	}

	public static Thief newThief(float X, float Y, int type) {
		return new Thief(X, Y, type);
	}
}
