/*
 * Abstract base shared by the pads: a group with a position, a terminated flag and a
 * name-to-button map that subclasses fill and query.
 */
package com.pelvinor.spiller.system.input.pads;

import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiObject;

import java.util.Hashtable;

public abstract class SpiGamePad extends SpiGroup
{
	public static final int EXTENDED_GAMEPAD = 1;
	public static final int CONTROLLER_GAMEPAD = 2;
	public static final int DIGITAL_GAMEPAD = 3;
	public static final int ANALOG_GAMEPAD = 4;
	
	public float x;
	public float y;
	/**
	 * Keyed by names such as UP; each pad creates it in its constructor.
	 */
	protected Hashtable<String, SpiObject> _map;
	protected boolean _terminated;
	
	public abstract boolean pressed(String name);
	public abstract boolean justTouching(String name);
	public abstract boolean justRemoved(String name);
	public abstract void show();
	public abstract void hide();
	public abstract void terminate();
	public abstract boolean isTerminated();
	public abstract void setAlpha(float alpha);

}
