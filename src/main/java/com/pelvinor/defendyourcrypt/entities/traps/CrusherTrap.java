/*
 * A vertical crusher whose height in tiles is clamped between the min and max constants. It is
 * drawn by stamping the spike graphic near the bottom and tile-high strips above it, then lifted
 * above its placement point. activate sends it down a two-point path, marks the cells below it
 * solid in _map and gives the _reload callback to Trap.activate. update shakes the camera when the
 * fall ends, and clears those cells once the crusher is back up. preFind and postFind clear and
 * restore the same cells around a thief's path search.
 */
package com.pelvinor.defendyourcrypt.entities.traps;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.entities.thieves.Thief;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiPath;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.event.ISpiTimer;
import com.pelvinor.spiller.plugin.SpiTimer;

public class CrusherTrap extends Trap
{
	/**
	 * This is passed to super.activate. It sends the crusher back along path with PATH_BACKWARD at
	 * speed 16, then starts the reload timer.
	 */
	private ISpiTimer _reload = new ISpiTimer()
	{
		@Override
		public void callback(SpiTimer Timer)
		{
			followPath(path, 16, PATH_BACKWARD);
			_reloadTimer.start(_reloadTime);
		}
	};
	private int _trapHeight;
	private boolean _open;
	private boolean _falling;
	private boolean _preFindModified;
	
	public CrusherTrap(float X, float Y, int trapHeight)
	{
		super(X, Y);

		if(trapHeight < Constants.CRUSHER_TRAP_MIN_HEIGHT)
		{
			trapHeight = Constants.CRUSHER_TRAP_MIN_HEIGHT;
		}
		_trapHeight = trapHeight > Constants.CRUSHER_TRAP_MAX_HEIGHT ? Constants.CRUSHER_TRAP_MAX_HEIGHT : trapHeight;
		
		// The canvas is one tile taller than the trap height, leaving the top row for the body
		// above the spikes.
		makeGraphic(Constants.TILE_WIDTH, Constants.TILE_HEIGHT * (_trapHeight + 1), 0);
		
		SpiSprite crushGraphic = new SpiSprite(0,0, Assets.crushTrap);
		// Rellenar pinchos
		stamp(crushGraphic, 0, 0, (int)crushGraphic.width, (int)crushGraphic.height, 0, (_trapHeight - 1) * Constants.TILE_HEIGHT);
		if(_trapHeight - 1 > 0)
		{
			for(int h = _trapHeight - 2; h >= 0; h--)
			{
				stamp(crushGraphic, 0, 0, (int)crushGraphic.width, Constants.TILE_HEIGHT, 0, h * Constants.TILE_HEIGHT);
			}
		}
		
		// For heights 2 to 4 this lifts the sprite by _trapHeight - 1 tiles. Any other height
		// leaves y unchanged.
		switch (_trapHeight)
		{
			case 2:
				y -= Constants.TILE_HEIGHT;
				break;
			case 3:
				y -= Constants.TILE_HEIGHT * 2;
				break;
			case 4:
				y -= Constants.TILE_HEIGHT * 3;
				break;
			default:
				break;
		}

		_open = true;
		_falling = false;
		_preFindModified = false;
		
		// Fijar path
		path = new SpiPath();
		path.add(x + width / 2, y + height / 2);
		// The start point is the sprite centre and the end point is lower by a half tile per extra
		// height. For a height of 2, the path runs from 1.5 tiles to 3.5 tiles below the top.
		path.add(x + width / 2, y + (Constants.TILE_HEIGHT * (_trapHeight + 1) + (_trapHeight - 1) * Constants.HALF_TILE_HEIGHT));
		
		_activeTime = Constants.CRUSHER_TRAP_ACTIVE;
		_reloadTime = Constants.CRUSHER_TRAP_RELOAD;
		_price = Constants.CRUSHER_TRAP_PRICE;
		
		_dangerArea.make(0, 0, 1, _trapHeight + 2);
		_touchableZone.make(x - Constants.HALF_TILE_WIDTH, y + _trapHeight
				* Constants.TILE_HEIGHT - Constants.HALF_TILE_HEIGHT, width + Constants.TILE_WIDTH, 
				Constants.TILE_HEIGHT + Constants.TILE_HEIGHT);
		setUpLockAndRing();
	}
	
	@Override
	protected void setUpLockAndRing()
	{
		super.setUpLockAndRing();
		// Lock and ring sit _trapHeight tiles below the top, which is the last row of the canvas
		// rather than the default position.
		_lock.y = y + _trapHeight * Constants.TILE_HEIGHT;
		_loadRing.y = y + _trapHeight * Constants.TILE_HEIGHT;
	}
	
	@Override
	public void update()
	{
		super.update();

		// Ha caído pero no se ha reseteado
		if (_falling && pathSpeed == 0)
		{
			_falling = false;
			SpiG.camera.shake(0.02f,0.065f);
		}

		// This runs only after the drop has ended and before the cells have been freed, once the
		// crusher has risen back to the centre of its tile row or above it.
		if (!_falling && !_open && this.y <= Constants.LEVEL_Y + (_tile.y + 0.5f)
				* Constants.TILE_HEIGHT)
		{
			// Liberar la casilla bajo la trampa
			if (_tile.x >= 0 && _tile.y + 1 >= 0)
				_map.setTile((int)_tile.x, (int)_tile.y + 1, 0);

			// Liberar las casillas del recorrido
			for (int y = 0; y < _trapHeight; y++)
			{
				if (_tile.x >= 0 && _tile.y + 2 + y >= 0)
					_map.setTile((int)_tile.x, (int)_tile.y + 2 + y, 0);
			}

			changed = true;
			_open = true;
		}
	}

	@Override
	public void activate()
	{
		followPath(path, 320, 0);
		
		// The cells blocked are the one directly below _tile plus _trapHeight more below that.
		// Negative indices are skipped here and in every matching loop.
		if (_tile.x >= 0 && _tile.y + 1 >= 0)
			_map.setTile((int)_tile.x, (int)_tile.y + 1,1);

		for (int y = 0; y < _trapHeight; y++)
		{
			if (_tile.x >= 0 && _tile.y + 2 + y >= 0)
				_map.setTile((int)_tile.x, (int)_tile.y + 2 + y, 1);
		}

		changed = true;
		_falling = true;
		_open = false;
		SpiG.play(Assets.crusherTriggerSound);
		
		super.activate(_reload);
	}
	
	public boolean isFalling()
	{
		return _falling;
	}

	public void preFind(Thief thief)
	{
		if (!_open)
		{
			boolean farEnough = false;
			float deltaX = SpiU.abs(getMidpoint().x - thief.x);
			float deltaY = SpiU.abs(getMidpoint().y - thief.y);
			
			// The thief counts as far enough only if, on both axes, distance divided by its speed
			// exceeds the time left on both timers together. For example, 100 px at speed 50 takes
			// 2, so 1.5 left on the timers clears the cells.
			if(deltaX / thief.getSpeed() > _reloadTimer.getTimeLeft() + _activeTimer.getTimeLeft()
				&&	deltaY / thief.getSpeed() > _reloadTimer.getTimeLeft()	+ _activeTimer.getTimeLeft())
			{
				farEnough = true;
			}
			
			if (farEnough)
			{
				// This flag lets postFind restore the cells as solid only when this call cleared
				// them.
				_preFindModified = true;
				if (_tile.x >= 0 && _tile.y + 1 >= 0)
					_map.setTile((int)_tile.x, (int)_tile.y + 1, 0);

				for (int y = 0; y < _trapHeight; y++)
				{
					if (_tile.x >= 0 && _tile.y + 2 + y >= 0)
						_map.setTile((int)_tile.x, (int)_tile.y + 2 + y, 0);
				}
			}
		}
	}

	public void postFind()
	{
		if (_preFindModified)
		{
			_preFindModified = false;
			if (_tile.x >= 0 && _tile.y + 1 >= 0)
				_map.setTile((int)_tile.x, (int)_tile.y + 1,1);

			for (int y = 0; y < _trapHeight; y++)
			{
				if (_tile.x >= 0 && _tile.y + 2 + y >= 0)
					_map.setTile((int)_tile.x, (int)_tile.y + 2 + y, 1);
			}
		}
	}
}
