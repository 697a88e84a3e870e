/*
 * Holds an axis-aligned rectangle that make resets in place and that contains tests points
 * against.
 */
package com.pelvinor.spiller;

/**
 * A rectangle: top-left corner and size.
 */
public class SpiRect {
	public float x;
	public float y;
	public float width;
	public float height;

	public SpiRect(float X, float Y, float Width, float Height) {
		make(X, Y, Width, Height);
	}

	public SpiRect make(float X, float Y, float Width, float Height) {
		x = X;
		y = Y;
		width = Width;
		height = Height;
		return this;
	}

	/** True when the point lies inside (the left and top edges included) */
	public boolean contains(SpiPoint Point) {
		// The right and bottom edges count as outside: with x 0 and width 10, a point at x 10 is
		// not contained.
		return Point.x >= x && Point.x < x + width && Point.y >= y && Point.y < y + height;
	}
}
