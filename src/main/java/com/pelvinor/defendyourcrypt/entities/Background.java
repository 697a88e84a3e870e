package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.spiller.SpiSprite;

/**
 * Static background sprite.
 */
public class Background extends SpiSprite
{
	public Background(float X, float Y)
	{
		super(X, Y);
		
		loadGraphic("atlas/atlas7.txt:background");
	}

	public Background()
	{
		this(0, 0);
	}
}
