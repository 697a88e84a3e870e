/*
 * Simplifies a swipe path in two passes. First it keeps a point only once it is at least tolerance
 * away from the last kept point, and appends the final point if that pass dropped it. Then each
 * round replaces every segment with points at its quarter and three-quarter marks.
 */
package com.pelvinor.spiller.system.input.gestures.swipe;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Drops points that lie within <code>tolerance</code> of the last kept one (radial distance), then
 * rounds the corners of what is left with Chaikin's corner cutting.
 */
public class ResolverRadialChaikin implements SwipeResolver
{
	public float tolerance = 35;
	public int iterations = 1;

	private Array<Vector2> _tmp = new Array<Vector2>(Vector2.class);

	@Override
	public void resolve(Array<Vector2> input, Array<Vector2> output)
	{
		output.clear();
		// Two or fewer points have no corner to cut, so they are copied as is.
		if (input.size <= 2)
		{
			output.addAll(input);
			return;
		}

		// Radial distance; the last point always stays.
		Vector2 last = input.first();
		output.add(last);
		for (int i = 1; i < input.size; i++)
		{
			Vector2 p = input.get(i);
			// Compares squared distances. With tolerance 35, a point must be at least 1225 in
			// squared distance (35 units) from the last kept point.
			if (p.dst2(last) >= tolerance * tolerance)
			{
				output.add(p);
				last = p;
			}
		}
		if (last != input.peek())
			output.add(input.peek());

		// Chaikin: each segment gives its points at 1/4 and 3/4; both ends stay.
		for (int n = 0; n < iterations; n++)
		{
			// _tmp holds the previous round so output can be rebuilt. Each round turns k points
			// into 2k: the first point, two per segment, and the last point.
			_tmp.clear();
			_tmp.addAll(output);
			output.clear();
			output.add(_tmp.first());
			for (int i = 0; i < _tmp.size - 1; i++)
			{
				Vector2 a = _tmp.get(i);
				Vector2 b = _tmp.get(i + 1);
				output.add(new Vector2(0.75f * a.x + 0.25f * b.x, 0.75f * a.y + 0.25f * b.y));
				output.add(new Vector2(0.25f * a.x + 0.75f * b.x, 0.25f * a.y + 0.75f * b.y));
			}
			output.add(_tmp.peek());
		}
	}
}
