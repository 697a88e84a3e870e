/*
 * Torch sprite on the tile grid, where X and Y are tile counts converted to pixels from the level
 * origin. A random pick among three rotations of the same frames keeps neighbouring torches
 * flickering out of step.
 */
package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.plugin.SpiMath;

public class Torch extends SpiSprite
{

	public Torch(float X, float Y) 
	{
		super(Constants.LEVEL_X + Constants.TILE_WIDTH * X, Constants.LEVEL_Y + Constants.TILE_HEIGHT * Y);
		
		loadGraphic(Assets.torch, true, false, 20, 20);
		
		ignoreDrawDebug = true;
		
		switch (SpiMath.rand(1f, 3f))
		{
			case 1:
				addAnimation("IDLE", new int[]{0, 1, 2}, 5);
				break;
			case 2:
				addAnimation("IDLE", new int[]{2, 0, 1}, 5);
				break;
			default:
				addAnimation("IDLE", new int[]{1, 2, 0}, 5);
				break;
		}
		
		play("IDLE");
	}
}
