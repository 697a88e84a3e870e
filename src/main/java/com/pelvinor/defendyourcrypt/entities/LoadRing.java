/*
 * Ring sprite cut into 20x20 frames; hide() jumps to frame 8 and sets the public hidden flag for
 * callers.
 */
package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiSprite;

public class LoadRing extends SpiSprite
{
	public boolean hidden;
	
	public LoadRing(float X, float Y)
	{
		super(X, Y);
		loadGraphic(Assets.loadRing, true, false, 20, 20);
	}

	public void hide()
	{
		setFrame(8);
		hidden = true;
	}
}
