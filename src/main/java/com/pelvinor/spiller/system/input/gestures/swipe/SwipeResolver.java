/*
 * Contract for turning a raw point list into a filled output list.
 */
package com.pelvinor.spiller.system.input.gestures.swipe;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public interface SwipeResolver
{
	public void resolve(Array<Vector2> input, Array<Vector2> output);
}
