/*
 * Plain sprite showing the background image, placed at the given point or the origin.
 */
package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiSprite;

public class Background extends SpiSprite
{
	public Background(float X, float Y)
	{
		super(X, Y);
		
		loadGraphic(Assets.background);
	}

	public Background()
	{
		this(0, 0);
	}
}
