/*
 * Records each pointer's touch path in world coordinates and keeps a resolved copy beside it.
 * touchDown restarts the pointer's list, touchDragged appends points that pass the distance
 * filter, and each change runs the SwipeResolver from the raw list into that pointer's output
 * list. touchUp resolves again and passes the raw list to the listener. Lists exist only for
 * pointers 0 to 19.
 */
package com.pelvinor.spiller.system.input.gestures.swipe;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.event.ISpiSwipeListener;

import java.util.HashMap;

public class SpiSwipeDetector extends InputAdapter
{
	/**
	 * Minimum step for the second point of a swipe; later points need minDistance. Both are in
	 * world units, measured after camera conversion.
	 */
	public int initialDistance = 10;
	public int minDistance = 20;
	
	private Vector2 _lastPoint = new Vector2();

	private SwipeResolver _simplifier = new ResolverRadialChaikin();

	private HashMap<Integer, FixedList<Vector2>> _inputPoints = new HashMap<Integer, FixedList<Vector2>>();
	private HashMap<Integer, Array<Vector2>> _simplified;

	private ISpiSwipeListener _listener;

	/**
	 * Both maps get a list of capacity maxInputPoints for each pointer before resolve(0) runs,
	 * since resolve reads from both maps.
	 */
	public SpiSwipeDetector(int maxInputPoints, ISpiSwipeListener listener)
	{
		int i;
		for(i = 0; i < 20; i++)
		{
			_inputPoints.put(i, new FixedList<Vector2>(maxInputPoints, Vector2.class));
		}
		
		_simplified = new HashMap<Integer, Array<Vector2>>();	
		for(i = 0; i < 20; i++)
		{
			_simplified.put(i, new Array<Vector2>(true, maxInputPoints,Vector2.class));
		}
		
		_listener = listener;
		this.resolve(0);
	}

	/**
	 * Returns null for a pointer with no list, that is, one outside 0 to 19.
	 */
	public Array<Vector2> input(int pointer)
	{
		if(_inputPoints.containsKey(pointer)) return _inputPoints.get(pointer);
		return null;
	}

	public Array<Vector2> path(int pointer)
	{
		if(_simplified.containsKey(pointer)) return _simplified.get(pointer);
		return null;
	}

	public void resolve(int pointer)
	{
		_simplifier.resolve(_inputPoints.get(pointer), _simplified.get(pointer));
	}
	
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		if (SpiG.camera != null)
		{
			_inputPoints.get(pointer).clear();
			// Screen to world: subtract the camera offset, divide by zoom times screen scale,
			// truncate to an int, then add scroll. With screenX 105, camera.x 5, zoom 2 and scale
			// 1, viewX is 50.
			float viewX = (int) ((screenX - SpiG.camera.x) / (SpiG.camera.getZoom() * SpiG.camera._screenScaleFactorX));
			float viewY = (int) ((screenY - SpiG.camera.y) / (SpiG.camera.getZoom() * SpiG.camera._screenScaleFactorY));
			float x = viewX + SpiG.camera.scroll.x;
			float y = viewY + SpiG.camera.scroll.y;
			
			_lastPoint = new Vector2(x, y);
			
			_inputPoints.get(pointer).insert(_lastPoint);
			this.resolve(pointer);
		}
		return false;
	}

	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		this.resolve(pointer);
		if(_listener != null) _listener.onSwipe(_inputPoints.get(pointer), pointer);
		// Each handler returns false, so the event is not consumed and later input processors
		// still see it.
		return false;
	}

	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		if (SpiG.camera != null)
		{

			float viewX = (int) ((screenX - SpiG.camera.x)/ (SpiG.camera.getZoom() * SpiG.camera._screenScaleFactorX));
			float viewY = (int) ((screenY - SpiG.camera.y)/ (SpiG.camera.getZoom() * SpiG.camera._screenScaleFactorY));
			float x = viewX + SpiG.camera.scroll.x;
			float y = viewY + SpiG.camera.scroll.y;
			
			Vector2 v = new Vector2(x, y);
			
			// The distance is measured from this pointer's latest point. _lastPoint, shared by all
			// pointers, serves only a pointer that has none.
			Vector2 last = _inputPoints.get(pointer).size > 0 ? _inputPoints.get(pointer).peek() : _lastPoint;
			float dx = v.x - last.x;
			float dy = v.y - last.y;
			float len = (float) Math.sqrt(dx * dx + dy * dy);
			// A short step is dropped unless it would be the swipe's second point and is at least
			// initialDistance. With one point stored, a 15-unit step is kept; with three stored,
			// it is dropped.
			if((len < minDistance) && ((_inputPoints.get(pointer).size > 1) || (len < initialDistance))) return false; //merge duplicates when possible
			
			_inputPoints.get(pointer).insert(v);
			_lastPoint = v;
			_simplifier.resolve(_inputPoints.get(pointer), _simplified.get(pointer));
		
		}
		return false;
	}
}
