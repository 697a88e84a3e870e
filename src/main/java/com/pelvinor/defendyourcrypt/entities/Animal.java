package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.thieves.Thief;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;

/**
 * Creature that falls, lands, can attack one thief, and dies when its time runs out, when it falls
 * too far or when it is killed.
 */
public class Animal extends SpiSprite
{
	private Thief _victim;
	private float _time;
	private boolean _killing;
	private boolean _dying;
	private boolean _falling;
	private float _lastY;
	public boolean beingKill;
	
	public Animal(float X, float Y)
	{
		super(X, Y);
		
		loadGraphic(Assets.animal, true, false, 40, 26);
		
		addAnimation("FALL", new int[]{1, 2, 3}, new int[]{6, 6, 9}, false);
		addAnimation("ATTACK", new int[]{4, 5, 6}, new int[]{6, 6, 9}, false);
		addAnimation("DEATH", new int[]{8, 9, 10, 11}, new int[]{6, 9, 3, 6}, false);
		
		_falling = true;
		// Height where the current fall began; the fall-death check measures from here.
		_lastY = y;
		// Hitbox is 20x20 inside a 40x26 frame: offset x (40 - 20) / 2 = 10 centres it, offset y
		// 26 - 20 = 6 puts it at the bottom.
		width = 20;
		height = 20;
		offset.x = 10;
		offset.y = 6;
		acceleration.y = 500;
	}

	public Animal()
	{
		this(0, 0);
	}
	
	public void update()
	{
		// Check if the animal is dying
		if (_dying)
		{
			// When the death animation finish, die
			if (finished)
				super.kill();
		}
		// Die if the animal lands after falling from too high
		else if (alive && justTouched(FLOOR) && y - _lastY > Constants.TILE_HEIGHT * Constants.FALL_DEATH)
			kill();
		else
		{
			// Kill the victim when the attack animation finishes
			if (_killing && finished)
			{
				// Cleared before the victim is killed so the kill happens only once.
				_killing = false;
				_victim.kill(7);
				_victim = null;
			}
			
			// Check if the animal will hit the floor
			if (_falling)
			{
				_point.set(x + width / 2, y + height + Constants.HALF_TILE_HEIGHT);
				if (Registry.level.overlapsPoint(_point))
				{
					_falling = false;
					play("FALL");
				}
			}
			
			// Hold frame 2 once the animation has finished
			if (_curAnim != null && (_curAnim.name.equals("FALL") || _curAnim.name.equals("ATTACK")) && finished)
				setFrame(2);
			
			// Update the time
			_time += SpiG.elapsed;
			
			// Kill the animal when time is over, once a running attack has finished
			if (_time > Constants.SCORPION_ALIVE_TIME && !_killing)
				kill();
			
			// Update the fall limit when the animal is on the ground
			if (isTouching(FLOOR))
				_lastY = y;
		}
	}
	
	@Override
	public void reset(float X, float Y)
	{
		// Clears all per-life state so a pooled animal starts over, falling.
		super.reset(X, Y);
		_falling = true;
		_time = 0;
		_dying = false;
		_killing = false;
		_victim = null;
		beingKill = false;
		_lastY = y;
		setFrame(0);
	}
	
	@Override
	public void kill()
	{
		// Only starts the DEATH animation; update calls super.kill once it has finished. Repeated
		// calls do nothing.
		if (!_dying)
		{
			_falling = false;
			_dying = true;
			play("DEATH");
		}
	}
	
	/**
	 * The victim is only killed in update once ATTACK finishes.
	 */
	public void attack(Thief victim)
	{
		_victim = victim;
		_falling = false;
		_killing = true;
		play("ATTACK");
	}
	
	public boolean isKilling()
	{
		return _killing;
	}
	
	public boolean isDying()
	{
		return _dying;
	}
}
