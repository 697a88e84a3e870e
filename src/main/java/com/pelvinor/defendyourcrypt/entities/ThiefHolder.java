/*
 * Walking thief sprite whose sheet and speed come from its type; it moves right at that speed and
 * wraps around the screen. Types other than the three handled load no graphic and keep a speed of
 * 0.
 */
package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;

public class ThiefHolder extends SpiSprite
{
	protected int   _type;
	protected float _speed;
	
	public ThiefHolder(float X, float Y, int type) {
		super(X, Y);
		_type = type;
		
		switch (_type)
		{
			case Constants.BASIC_THIEF:
				loadGraphic(Assets.maleHolder, true, true, 32, 32);
				_speed = Constants.SPEED;
				break;
			case Constants.FAST_THIEF:
				loadGraphic(Assets.femaleHolder, true, true, 32, 32);
				_speed = Constants.SPEED_FAST_THIEF;
				break;
			case Constants.BRUTE_THIEF:
				loadGraphic(Assets.bruteHolder, true, true, 32, 32);
				_speed = Constants.SPEED;
				break;
		}
		
		addAnimation("walk", new int[] {0, 1, 2, 3}, new int[] {6, 9, 6, 9}, true);
		
		play("walk");
		
		velocity.x = _speed;
	}
	
	public ThiefHolder(float X, float Y)
	{
		this(X, Y, Constants.BASIC_THIEF);
	}
	
	public ThiefHolder()
	{
		this(0, 0, Constants.BASIC_THIEF);
	}
	
	@Override
	public void draw()
	{
		// Move the sprite up while walking
		if (getFrame() == 1 || getFrame() == 2)
		{
			// Raised one pixel only for this draw and then restored, so the bob on frames 1 and 2
			// never changes the position used for movement.
			y -= 1;
			super.draw();
			y += 1;
		}
		else
			super.draw();
	}
	
	public void update() 
	{
		// Past the right edge the holder jumps to x = -width, just off the left edge, and walks
		// back in.
		if (x > SpiG.width)
			x = -width;
	}
}
