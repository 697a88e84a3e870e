/*
 * An Array subclass that keeps insertion order and, through insert(), holds at most the given
 * number of items.
 */
package com.pelvinor.spiller.system.input.gestures.swipe;

import com.badlogic.gdx.utils.Array;

/**
 * An ordered Array that keeps only the latest <code>capacity</code> items inserted.
 */
public class FixedList<T> extends Array<T>
{
	private final int _capacity;

	public FixedList(int capacity, Class<T> type)
	{
		super(true, capacity, type);
		_capacity = capacity;
	}

	/**
	 * Appends the item, dropping the oldest one when the list is full.
	 */
	public void insert(T item)
	{
		// removeIndex(0) shifts every element of an ordered Array. Plain add() ignores the limit.
		if (size == _capacity)
			removeIndex(0);
		add(item);
	}
}
