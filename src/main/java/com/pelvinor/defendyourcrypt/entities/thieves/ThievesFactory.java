package com.pelvinor.defendyourcrypt.entities.thieves;

public class ThievesFactory {
	
	private ThievesFactory() {
	}

	/**
	 * Always builds a new Thief. Recycling happens in ThievesManager instead.
	 */
	public static Thief newThief(float X, float Y, int type) {
		Thief thief = new Thief(X, Y, type);
		return thief;
	}
}
