/*
 * Keeps members in insertion order and visits them in that order on each update and draw, so later
 * members draw over earlier ones. Nested groups are reached through their own update and draw.
 * recycle and countLiving read the exists and alive flags that kill and revive set.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.utils.Array;

/**
 * An ordered list of objects (and groups) updated and drawn together. update() runs, for each
 * member that exists and is active, preUpdate(), update() and postUpdate(); draw() draws each
 * member that exists and is visible.
 */
public class SpiGroup extends SpiBasic {
	public Array<SpiBasic> members = new Array<SpiBasic>();

	/** Adds the object at the end, once; returns it */
	public SpiBasic add(SpiBasic Object) {
		// Identity check: adding an object already present changes nothing and returns it; null is
		// returned and not added.
		if (Object != null && !members.contains(Object, true))
			members.add(Object);
		return Object;
	}

	public SpiBasic remove(SpiBasic Object) {
		members.removeValue(Object, true);
		return Object;
	}

	/**
	 * The first member of that class that doesn't exist (for the caller to reset), or else a new
	 * one made with its no-argument constructor and added.
	 */
	public SpiBasic recycle(Class<? extends SpiBasic> ObjectClass) {
		for (int i = 0; i < members.size; i++) {
			SpiBasic member = members.get(i);
			// Exact class match, so a member of a subclass isn't returned; the member comes back
			// still dead and in place, for the caller to reset.
			if (member != null && !member.exists && member.getClass() == ObjectClass)
				return member;
		}
		try {
			return add(ObjectClass.getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			throw new RuntimeException("Can't create " + ObjectClass.getName(), e);
		}
	}

	public int size() {
		return members.size;
	}

	/** Members that exist and are alive */
	public int countLiving() {
		int count = 0;
		for (int i = 0; i < members.size; i++) {
			SpiBasic member = members.get(i);
			if (member != null && member.exists && member.alive)
				count++;
		}
		return count;
	}

	/** Destroys and removes every member */
	public void secureClear() {
		SpiBasic[] old = members.toArray(SpiBasic.class);
		// Emptied before any destroy runs, so a member's destroy that touches this group finds it
		// already empty.
		members.clear();
		for (SpiBasic member : old) {
			if (member != null)
				member.destroy();
		}
	}

	@Override
	public void update() {
		// size is read on each pass, so members added during the loop are updated in the same
		// frame.
		for (int i = 0; i < members.size; i++) {
			SpiBasic member = members.get(i);
			if (member != null && member.exists && member.active) {
				member.preUpdate();
				member.update();
				member.postUpdate();
			}
		}
	}

	@Override
	public void draw() {
		for (int i = 0; i < members.size; i++) {
			SpiBasic member = members.get(i);
			if (member != null && member.exists && member.visible)
				member.draw();
		}
	}

	/** Destroys every member (the group stays usable, empty) */
	@Override
	public void destroy() {
		secureClear();
	}
}
