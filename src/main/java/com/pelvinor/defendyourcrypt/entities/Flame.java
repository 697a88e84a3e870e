/*
 * Fire projectile that loops FLY while a horizontal drag of 200 slows it. update kills it once its
 * speed falls below 10, and reset gives each reused flame an upward pull of -30.
 */
package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiU;

public class Flame extends SpiSprite
{
	public Flame()
	{
		super();
		
		// Common Graphics 
		loadGraphic(Assets.fire, true, false, 20, 20);
		
		addAnimation("FLY", new int[] {0, 1, 2}, 4, true);
		addAnimation("EXPLODE", new int[] {3, 4, 5, 6, 7, 8}, 6, false);
		
		play("FLY");
		
		drag.x = 200;
	}
	
	// Burn out once the flame has slowed down enough
	@Override public void update() 
	{
		if (SpiU.abs(velocity.x) < 10f) 
			kill();
	}    
	
    public void reset(float X, float Y)
    {
    	super.reset(X, Y);
    	acceleration.y = -30;
    }
}
