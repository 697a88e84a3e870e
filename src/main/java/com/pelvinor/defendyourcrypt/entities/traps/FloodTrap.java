/*
 * A flooding trap spanning _trapWidth tiles, clamped between the min and max constants and priced
 * by width. activate slides two door sprites along their paths, marks the door cells solid in _map
 * and starts the water rising. The water is this sprite itself, scaled vertically from its bottom
 * edge. update grows the water to full height, then, once the active timer has finished, drains
 * it, notifies the recorded victims once and reopens the doors when it is empty. The doors are
 * owned sprites driven by hand through preUpdate, update, postUpdate and draw.
 */
package com.pelvinor.defendyourcrypt.entities.traps;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.entities.thieves.Thief;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiPath;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiSprite;

public class FloodTrap extends Trap
{
	private boolean _visible;
	protected int _trapWidth;
	protected boolean _filling;
	protected SpiSprite _leftDoor;
	protected SpiSprite _rightDoor;
	private Array<Thief> _victims;
	private boolean _unfillNotified; 

	public FloodTrap(float X, float Y, int trapWidth, SpiPoint lockPoint)
	{
		super(X, Y);

		// Comprobación inicial y longitud
		if(trapWidth < Constants.FLOOD_TRAP_MIN_WIDTH)
		{
			trapWidth = Constants.FLOOD_TRAP_MIN_WIDTH;
		}
		_trapWidth = trapWidth > Constants.FLOOD_TRAP_MAX_WIDTH ? Constants.FLOOD_TRAP_MAX_WIDTH : trapWidth;

		// The body is shifted a quarter tile right and is one tile narrower than the trap, so the
		// water sits between the doors.
		x = x + Constants.QUART_TILE_WIDTH;
		makeGraphic(Constants.TILE_WIDTH * (_trapWidth-1), Constants.TILE_HEIGHT * 2,0x7F007FFF);
		
		// A bottom-left origin with scale.y at 0 makes the water start flat and grow upward from
		// its bottom edge.
		origin.x = 0;
		origin.y = height;
		scale.y = 0;
		
		setSolid(true);
		
		_activeTime = Constants.FLOOD_TRAP_ACTIVE;
		_reloadTime = Constants.FLOOD_TRAP_RELOAD;
		// Widths with no case here leave _price untouched by this constructor.
		switch (_trapWidth)
		{
			case 4:
				_price = Constants.FLOOD_TRAP_PRICE_4;
				break;
			case 5:
				_price = Constants.FLOOD_TRAP_PRICE_5;
				break;
			case 6:
				_price = Constants.FLOOD_TRAP_PRICE_6;
				break;
			case 7:
				_price = Constants.FLOOD_TRAP_PRICE_7;
				break;
			default:
				break;
		}
		
		_filling = false;
		
		_leftDoor = new SpiSprite(x - Constants.QUART_TILE_WIDTH,
				y - Constants.TILE_HEIGHT - Constants.HALF_TILE_HEIGHT);
		_leftDoor.loadGraphic(Assets.door);
		_leftDoor.path = new SpiPath();
		// Each door starts 1.5 tiles above the trap's y, and its path runs from half a tile into
		// the sprite down by two tiles, which lowers the door into the door cell.
		_leftDoor.path.add(_leftDoor.x + Constants.HALF_TILE_WIDTH, _leftDoor.y
				+ Constants.HALF_TILE_HEIGHT);
		_leftDoor.path.add(_leftDoor.x + Constants.HALF_TILE_WIDTH, _leftDoor.y
				+ Constants.TILE_HEIGHT * 2 + Constants.HALF_TILE_HEIGHT);

		// The right door sits _trapWidth - 1 tiles right of the left door, over the last cell of
		// the span.
		_rightDoor = new SpiSprite(x + Constants.TILE_WIDTH * _trapWidth
				- Constants.TILE_WIDTH - Constants.QUART_TILE_WIDTH, y
				- Constants.TILE_HEIGHT - Constants.HALF_TILE_HEIGHT);
		_rightDoor.loadGraphic(Assets.door);
		_rightDoor.path = new SpiPath();
		_rightDoor.path.add(_rightDoor.x + Constants.HALF_TILE_WIDTH, _rightDoor.y
				+ Constants.HALF_TILE_HEIGHT);
		_rightDoor.path.add(_rightDoor.x + Constants.HALF_TILE_WIDTH, _rightDoor.y
				+ Constants.TILE_HEIGHT * 2 + Constants.HALF_TILE_HEIGHT);
		
		_dangerArea.make(0, 0, _trapWidth, 2);
		// The touchable zone is two tiles square, centred on the lock point rather than on the
		// water.
		_touchableZone.make(lockPoint.x - Constants.HALF_TILE_WIDTH, lockPoint.y - Constants.HALF_TILE_HEIGHT, 
				Constants.TILE_WIDTH + Constants.TILE_WIDTH, Constants.TILE_HEIGHT + Constants.TILE_HEIGHT);
		
		setUpLockAndRing(lockPoint);
		_victims = new Array<Thief>();
		_unfillNotified = false;
	}
	
	protected void setUpLockAndRing(SpiPoint lockPoint)
	{
		super.setUpLockAndRing();
		// With a null lockPoint, the lock and ring keep the positions Trap.setUpLockAndRing gave
		// them.
		if(lockPoint != null)
		{
			_lock.x = lockPoint.x;
			_lock.y = lockPoint.y;
			_loadRing.x = lockPoint.x;
			_loadRing.y = lockPoint.y;
		}	
	}
	
	@Override
	public void preUpdate()
	{
		super.preUpdate();
		
		_leftDoor.preUpdate();
		_rightDoor.preUpdate();
	}
	
	@Override
	public void update() 
	{
		super.update();
		if(_filling && scale.y < 1) // Filling
		{
			// Filling takes _activeTime - 2 of elapsed time. With an active time of 6, scale.y
			// gains elapsed / 4 each frame and reaches 1 after about 4.
			scale.y += SpiG.elapsed / (_activeTime - 2);
			if(scale.y >= 1)
			{
				_filling = false;
			}
		}
		else if(_activeTimer.finished && scale.y > 0) // Unfilling
		{
			// Draining runs at elapsed / _reloadTime, so the water empties over about one reload
			// time.
			scale.y -= SpiG.elapsed / _reloadTime;
			
			// Every victim gets notifyEmpty exactly once per drain, on its first frame.
			if(!_unfillNotified)
			{
				_unfillNotified = true;
				for(int i = 0; i < _victims.size; i ++)
				{
					_victims.get(i).notifyEmpty();
				}
			}
			
			// When fully drained, forget the victims, hide the water, send the doors back along
			// their paths with PATH_BACKWARD, and free the two door tiles.
			if(scale.y <= 0)
			{
				_victims.clear();
				_unfillNotified = false;
				_visible = false;
				_leftDoor.followPath(_leftDoor.path, 300, PATH_BACKWARD);
				_rightDoor.followPath(_rightDoor.path, 300, PATH_BACKWARD);
				_map.setTile((int)_tile.x, (int)_tile.y + 1, 0);
				_map.setTile((int)_tile.x + _trapWidth - 1, (int)_tile.y + 1, 0);
				changed = true;
			}
		}
		
		_leftDoor.update();
		_rightDoor.update();
	}
	
	@Override
	public void postUpdate()
	{
		super.postUpdate();
		
		_leftDoor.postUpdate();
		_rightDoor.postUpdate();
	}
	
	@Override
	public void draw() 
	{
		// _visible hides the water until activation and again after draining, while the doors are
		// always drawn.
		if(_visible)
			super.draw();
		_leftDoor.draw();
		_rightDoor.draw();
	}
	
	@Override
	public void destroy() 
	{
		super.destroy();
		if(_victims != null)
		{
			_victims.clear();
		}
		_victims = null;
	}

	@Override
	public void activate()
	{
		_leftDoor.followPath(_leftDoor.path, 500, 0);
		_rightDoor.followPath(_rightDoor.path, 500, 0);
		_map.setTile((int)_tile.x, (int)_tile.y + 1,1);
		_map.setTile((int)_tile.x + _trapWidth - 1, (int)_tile.y + 1,1);
		changed = true;
		
		_filling = true;
		_visible = true;
		SpiG.play(Assets.waterTriggerSound);
		
		super.activate();
	}
	
	public boolean isFilling()
	{
		return _filling;
	}
	
	public SpiPoint getTrapMidpoint()
	{
		_point.x = x + width * 0.5f;
		// The point follows the water surface: bottom edge minus half the current water height. A
		// height of 40 at scale 0.5 gives y + 30.
		_point.y = y + height - height * 0.5f * scale.y;
		return _point;
	}
	
	public void addThiefKilled(Thief victim)
	{
		_victims.add(victim);
	}
	
	public void preparePath(Thief victim)
	{
		// waitingForDrown makes this build each victim's path only once.
		if(!victim.waitingForDrown)
		{				
			SpiPath path = new SpiPath();
			// A thief moving right starts from the right door's inner edge, otherwise from the
			// left. PATH_YOYO then keeps it swimming between the two inner edges, at its own speed
			// and at its current midpoint height.
			if(victim.velocity.x > 0)
			{
				path.add(_rightDoor.x - victim.width / 2, victim.getMidpoint().y);
				path.add(_leftDoor.x + _leftDoor.width + victim.width / 2, victim.getMidpoint().y);
			}
			else
			{
				path.add(_leftDoor.x + _leftDoor.width + victim.width / 2, victim.getMidpoint().y);
				path.add(_rightDoor.x - victim.width / 2, victim.getMidpoint().y);
			}
			
			victim.stopFollowingPath(true);
			victim.followPath(path, victim.getSpeed(), PATH_YOYO | PATH_HORIZONTAL_ONLY);
			victim.waitingForDrown = true;
		}
	}
}
