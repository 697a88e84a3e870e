/*
 * Replaces the pad button's hit test. Once addRectangle has been called, a touch counts only
 * inside that rectangle, after toObjectSpace turns the point into the button's coordinates. Until
 * then the inherited test applies.
 */
package com.pelvinor.spiller.plugin;

import com.pelvinor.spiller.SpiCamera;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiRect;
import com.pelvinor.spiller.system.input.pads.SpiPadButton;

/**
 * A pad button whose touch area is a rectangle of its own (addRectangle), usually larger than
 * its graphic.
 */
public class SpiRectangleButton extends SpiPadButton {
	private SpiRect _area;

	/** Type is not used (the pads pass 3). */
	public SpiRectangleButton(int Type) {
		super();
	}

	/** The touch area, in the same coordinates as the button's x and y. */
	public void addRectangle(float X, float Y, float Width, float Height) {
		// Each call replaces the previous area, so a button has at most one.
		_area = new SpiRect(X, Y, Width, Height);
	}

	@Override
	public boolean overlapsPoint(SpiPoint Point, boolean InScreenSpace, SpiCamera Camera) {
		if (_area == null)
			return super.overlapsPoint(Point, InScreenSpace, Camera);
		return _area.contains(toObjectSpace(Point, InScreenSpace, Camera));
	}
}
