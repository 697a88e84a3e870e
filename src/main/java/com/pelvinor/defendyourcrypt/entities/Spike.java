package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.entities.traps.SpikeTrap;
import com.pelvinor.spiller.SpiPath;
import com.pelvinor.spiller.SpiSprite;

public class Spike extends SpiSprite
{
	private SpikeTrap _father;
	private boolean _activated;
	
	public Spike(float X, float Y, SpikeTrap father)
	{
		super(X, Y);
		
		loadGraphic(Assets.spikeTrap);
		
		allowCollisions = UP;
		
		// Node 0 is the spike's resting centre. Node 1 is TILE_HEIGHT - HALF_TILE_HEIGHT above its
		// top edge.
		path = new SpiPath();
		path.add(x + width / 2, y + height / 2);
		path.add(x + width / 2, y - Constants.TILE_HEIGHT + Constants.HALF_TILE_HEIGHT);
		
		_father = father;
	}
	
	@Override
	public void update()
	{
		super.update();
		
		// Once the path stops, go back with PATH_BACKWARD; when that ends, deactivate
		if (pathSpeed == 0 && _pathMode == 0 && _activated)
			followPath(path, 35, PATH_BACKWARD);
		else if (pathSpeed == 0 && _pathMode == PATH_BACKWARD && _activated)
			_activated = false;
	}
	
	@Override
	public void postUpdate()
	{
		super.postUpdate();

		// Keep the spike from going past the top node of its path
		if (path != null && getMidpoint().y < path.nodes.get(1).y)
			y = path.nodes.get(1).y - Constants.HALF_TILE_HEIGHT;
	}
	
	public void activate()
	{
		_activated = true;
		// Shoots up fast (320). update then brings it back slowly (35) with PATH_BACKWARD.
		followPath(path, 320, 0);
	}
	
	public void deactivate()
	{
		_activated = false;
		stopFollowingPath();
		// Snaps the spike's centre back onto node 0.
		y = path.nodes.first().y - (height / 2);
	}
	
	public boolean active()
	{
		return _activated;
	}
	
	public boolean trapActive()
	{
		// The owning trap's state, which can differ from the spike's own.
		return _father.isActive();
	}
}
