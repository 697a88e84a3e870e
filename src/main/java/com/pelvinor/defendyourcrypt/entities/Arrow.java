/*
 * Arrow sprite that flies until it hits a wall. kill() then turns it into a tumbling, falling
 * arrow that bounces at half speed until it settles and stops existing.
 */
package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;

public class Arrow extends SpiSprite
{
	public Arrow()
	{
		super();
		
		loadGraphic(Assets.arrow);
		
		elasticity = 0.5f;
	}
	
	@Override
	public void update()
	{
		if (!alive)
		{
			if (justTouched(FLOOR))
			{
				// Stop sliding on the ground; vanish once it no longer bounces high
				drag.x = 2000;
				if (velocity.y > -20)
					exists = false;
				else
					angularVelocity = -angularVelocity;
			}
			else
				drag.x = 0;
		}
		else
		{
			if (justTouched(LEFT | RIGHT))
				kill();
		}
	}
	
	@Override
	public void kill()
	{
		// Gives an upward kick of 50 to 100 and a spin of 360 to 720 in a random direction. The
		// arrow is only marked not alive, so it keeps falling and bouncing.
		velocity.y = -50 - SpiG.random() * 50;
		alive = false;
		
		// Rotation
		angularVelocity = SpiG.random() * 360 + 360;
		if (SpiG.random() < 0.5f)
			angularVelocity = -angularVelocity;
		
		// Gravity
		acceleration.y = 500;
	}
	
	@Override
	public void reset(float X, float Y)
	{
		super.reset(X, Y);
		angularVelocity = 0;
		acceleration.y = 0;
		clearAngle();
		drag.x = 0;
	}
}
