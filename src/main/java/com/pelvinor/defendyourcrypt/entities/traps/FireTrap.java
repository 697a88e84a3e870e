/*
 * A flame-thrower trap. activate switches it on once per cycle and passes _reload to
 * Trap.activate. While it is on, update emits pooled Flame entities from the trap's midpoint every
 * 0.1 of elapsed time, each moving at _speed plus random jitter. The _reload callback switches it
 * off, allows activation again and starts the reload timer.
 */
package com.pelvinor.defendyourcrypt.entities.traps;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.Flame;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.event.ISpiTimer;
import com.pelvinor.spiller.plugin.SpiTimer;

public class FireTrap extends Trap
{
	private boolean _activated;
	private float _flameTick;
	private float _speed;
	private ISpiTimer _reload = new ISpiTimer()
	{
		@Override
		public void callback(SpiTimer Timer)
		{
			_on = false;
			_activated = false;
			_reloadTimer.start(_reloadTime);
		}
	};
	private SpiGroup _flames;
	private boolean _on;
	
	public FireTrap(float X, float Y, int trapFacing) 
	{
		super(X, Y);
		
		loadGraphic(Assets.fireTrap);

		setSolid(false);
		moves = false;
		_flames = Registry.flames;

		setFacing(trapFacing);
		
		_on = false;
		_activeTime = Constants.FIRE_TRAP_ACTIVE;
		_reloadTime = Constants.FIRE_TRAP_RELOAD;
		_price = Constants.FIRE_TRAP_PRICE;
		
		setUpLockAndRing();
	}
	
	@Override
	public void update()
	{
		if(_on)
		{
			_flameTick += SpiG.elapsed;
			// Accumulated time is spent in 0.1 steps, so a long frame spawns several flames. A
			// 0.25 frame spawns two and carries about 0.05 over.
			while(_flameTick > 0.1f)
			{
				_flameTick -= 0.1f;
				Flame flame = (Flame)_flames.recycle(Flame.class);	
				getMidpoint(_point);
				flame.reset(_point.x - flame.width / 2, _point.y - flame.height / 2);
				// Each flame gets _speed plus SpiG.random() * 20 - 10 of horizontal velocity, so
				// the flames spread around the facing direction.
				flame.velocity.x = _speed + SpiG.random() * 20 - 10;
			}
		}
		
		super.update();
	}
	
	@Override
	public void activate()
	{
		// _activated blocks re-triggering until _reload clears it, so a call made while the trap
		// is firing does nothing.
		if(!_activated)
		{
			_on = true;
			_activated = true;
			_flameTick = 0;
			SpiG.play(Assets.fireTriggerSound);
			super.activate(_reload);
		}
	}
	
	@Override
	public void setFacing(int facing)
	{
		getMidpoint(_point);
		if (facing == Constants.LEFT)
		{
			_point.x -= Constants.TILE_WIDTH;
			 // Speed, _dangerZone.x and facing change only when the point one tile to that side is
			 // not in _map. Otherwise they keep their earlier values.
			 if(!_map.overlapsPoint(_point))
			{
				 _speed = -Constants.FLAME_SPEED;
				 _dangerZone.x = -1;
				 super.setFacing(LEFT);
			}
		}
		else if(facing == Constants.RIGHT)
		{
			 _point.x += Constants.TILE_WIDTH;
			 if(!_map.overlapsPoint(_point))
			{
				_speed = Constants.FLAME_SPEED;
				_dangerZone.x = 1;
				super.setFacing(RIGHT);
			}
		}
	}
}
