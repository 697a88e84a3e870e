/*
 * Treasure that starts with TREASURE_LIVES; steal() removes one and advances the frame, hiding the
 * sprite at zero. Call loadGraphic before locate, because locate applies offset.x.
 */
package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiSprite;

public class Treasure extends SpiSprite
{
	private int _remaining;
	
	public Treasure()
	{
		_remaining = Constants.TREASURE_LIVES;
	}
	
	public void loadGraphic(int size)
	{
		// Size in tiles
		switch (size)
		{
			// Hitbox narrowed and centred in the frame: 40 wide becomes 30 with 5 pixels each
			// side, and for size 3, 60 becomes 24 with 18 each side.
			case 2:
				loadGraphic(Assets.treasure1, true, false, 40, 20);
				width -= 10;
				offset.x = 5;
				break;
			case 3:
				loadGraphic(Assets.treasure2, true, false, 60, 20);
				width -= 36;
				offset.x = 18;
				break;
		}
	}
	
	public boolean stillRemaining()
	{
		return _remaining > 0;
	}
	
	public int getSkulls()
	{
		// Full lives give 3, one lost gives 2, and any lower count gives 1.
		return _remaining == Constants.TREASURE_LIVES ? 3 : (_remaining == Constants.TREASURE_LIVES - 1 ? 2 : 1);
	}
	
	public void steal()
	{
		_remaining--;
		if (_remaining == 0)
			visible = false;
		else
			setFrame(getFrame() + 1);
	}
	
	public SpiPoint locate(SpiPoint p, int size)
	{
		x = p.x * Constants.TILE_WIDTH + Constants.LEVEL_X;
		y = p.y * Constants.TILE_HEIGHT + Constants.LEVEL_Y;
		
		// The anchor is taken before the offset shift: size half-tiles right of the tile corner
		// and half a tile down.
		SpiPoint point = new SpiPoint(x + Constants.HALF_TILE_WIDTH * size, y + Constants.HALF_TILE_HEIGHT);
		x += offset.x;
		
		return point;
	}
}
