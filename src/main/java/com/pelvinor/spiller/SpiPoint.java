/*
 * Holds a mutable 2D point. Its setters and transforms change it in place and return it, so calls
 * can be chained.
 */
package com.pelvinor.spiller;

/**
 * A 2D point. Two points are equal when their coordinates are.
 */
public class SpiPoint {
	public float x;
	public float y;

	public SpiPoint() {
	}

	public SpiPoint(float X, float Y) {
		x = X;
		y = Y;
	}

	public SpiPoint set(float X, float Y) {
		x = X;
		y = Y;
		return this;
	}

	public SpiPoint set(SpiPoint Point) {
		return set(Point.x, Point.y);
	}

	public SpiPoint copyFrom(SpiPoint Point) {
		return set(Point.x, Point.y);
	}

	public SpiPoint sub(float X, float Y) {
		x -= X;
		y -= Y;
		return this;
	}

	/** Rotates the point around (0, 0) by Degrees */
	public SpiPoint rotate(float Degrees) {
		double radians = Math.toRadians(Degrees);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		// Both new coordinates are computed from the old x and y before set stores them. With 90
		// degrees, (1, 0) becomes roughly (0, 1).
		return set(x * cos - y * sin, x * sin + y * cos);
	}

	public boolean equals(float X, float Y) {
		return x == X && y == Y;
	}

	@Override
	public boolean equals(Object Other) {
		return Other instanceof SpiPoint && equals(((SpiPoint) Other).x, ((SpiPoint) Other).y);
	}

	@Override
	public int hashCode() {
		// Mixes the raw bit patterns of x and y. Because x is weighted by 31, swapping the two
		// usually changes the hash.
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}
}
