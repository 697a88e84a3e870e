/*
 * Holds the flags SpiGroup checks before updating, drawing, counting or recycling a member, and
 * empty hooks for subclasses to override; kill and revive always flip alive and exists together.
 */
package com.pelvinor.spiller;

/**
 * The base of everything a group holds: the life flags and the update and draw hooks.
 */
public class SpiBasic {
	/** Updated by its group when true (together with exists) */
	public boolean active = true;
	/** Drawn by its group when true (together with exists) */
	public boolean visible = true;
	/** Neither updated nor drawn, and left out of collisions, when false */
	public boolean exists = true;
	public boolean alive = true;
	public boolean ignoreDrawDebug;

	public void preUpdate() {
	}

	public void update() {
	}

	public void postUpdate() {
	}

	public void draw() {
	}

	public void destroy() {
	}

	/**
	 * Clearing exists drops the object from its group's update and draw and from collisions, and
	 * lets SpiGroup.recycle hand it back; active and visible keep their values.
	 */
	public void kill() {
		alive = false;
		exists = false;
	}

	public void revive() {
		alive = true;
		exists = true;
	}
}
