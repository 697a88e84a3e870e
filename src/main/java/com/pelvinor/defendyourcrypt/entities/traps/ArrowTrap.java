package com.pelvinor.defendyourcrypt.entities.traps;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.Arrow;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;

public class ArrowTrap extends Trap
{
	private float _speed;
	private SpiGroup _arrows;
	
	public ArrowTrap(float X, float Y, int trapFacing) 
	{
		super(X, Y);
		
		loadGraphic(Assets.arrowTrap, true, false, 20, 20);
		addAnimation("FIRE", new int[] {0,1,2,1,0}, 20, false);
		
		setSolid(false);
		moves = false;
		_arrows = Registry.arrows;
		
		setFacing(trapFacing);
		
		_activeTime = Constants.ARROW_TRAP_ACTIVE;
		_reloadTime = Constants.ARROW_TRAP_RELOAD;
		_price = Constants.ARROW_TRAP_PRICE;
		
		setUpLockAndRing();
	}
	
	@Override
	public void activate()
	{
		Arrow arrow = (Arrow)_arrows.recycle(Arrow.class);
		// _point is shared scratch space, and setFacing also overwrites it.
		getMidpoint(_point);
		arrow.reset(_point.x - arrow.width / 2, _point.y - arrow.height / 2);
		arrow.velocity.x = _speed;
		play("FIRE");
		
		// Arrow facing follows the sign of _speed, and a speed of 0 gives RIGHT.
		if(_speed < 0)
			arrow.setFacing(LEFT);
		else
			arrow.setFacing(RIGHT);
		
		SpiG.play(Assets.arrowTriggerSound);
		
		super.activate();
	}
	
	/**
	 * Only facings Constants.LEFT and Constants.RIGHT are handled. The point one tile to that side
	 * must not overlap _map; otherwise _speed and facing keep their previous values (_speed starts
	 * at 0).
	 */
	@Override
	public void setFacing(int facing)
	{
		getMidpoint(_point);
		if (facing == Constants.LEFT)
		{
			_point.x -= Constants.TILE_WIDTH;
			if(!_map.overlapsPoint(_point))
			{
				_speed = -Constants.ARROW_SPEED;
				super.setFacing(LEFT);
			}
		}
		else if(facing == Constants.RIGHT)
		{
			_point.x += Constants.TILE_WIDTH;
			if(!_map.overlapsPoint(_point))
			{
				_speed = Constants.ARROW_SPEED;
				super.setFacing(RIGHT);
			}
		}
	}
}
