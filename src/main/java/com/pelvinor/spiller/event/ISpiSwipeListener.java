/*
 * The listener gets the points the pointer passed, plus the pointer's index to tell fingers apart.
 */
package com.pelvinor.spiller.event;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Receives a pointer's swipe points when it is lifted.
 */
public interface ISpiSwipeListener
{
	public void onSwipe(Array<Vector2> points, int pointer);
}
