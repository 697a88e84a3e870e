/*
 * Lock icon drawn half transparent, with its sheet picked by price. Callers switch it between the
 * can-buy, can't-buy, blinking pre-buy and shake states. playBought runs the blue frame once,
 * after which update kills and hides the lock.
 */
package com.pelvinor.defendyourcrypt.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiSprite;

public class Lock extends SpiSprite
{
	public Lock(float X, float Y, int price) 
	{
		super(X, Y);
		
		switch (price) 
		{
			case 3:
				loadGraphic(Assets.lock3, false, false, 20, 22);
				break;
			case 4:
				loadGraphic(Assets.lock4, false, false, 20, 22);
				break;
			case 5:
				loadGraphic(Assets.lock5, false, false, 20, 22);
				break;
			case 6:
				loadGraphic(Assets.lock6, false, false, 20, 22);
				break;
			case 7:
				loadGraphic(Assets.lock7, false, false, 20, 22);
				break;
			case 8:
				loadGraphic(Assets.lock8, false, false, 20, 22);
				break;
			case 9:
				loadGraphic(Assets.lock9, false, false, 20, 22);
				break;
			case 10:
				loadGraphic(Assets.lock10, false, false, 20, 22);
				break;
			case 11:
				loadGraphic(Assets.lock11, false, false, 20, 22);
				break;
			case 12:
				loadGraphic(Assets.lock12, false, false, 20, 22);
				break;
			case 13:
				loadGraphic(Assets.lock13, false, false, 20, 22);
				break;
			case 14:
				loadGraphic(Assets.lock14, false, false, 20, 22);
				break;
			case 15:
				loadGraphic(Assets.lock15, false, false, 20, 22);
				break;
			case 16:
				loadGraphic(Assets.lock16, false, false, 20, 22);
				break;
			case 32:
				loadGraphic(Assets.lock32, false, false, 20, 22);
				break;
			// Prices without their own sheet, such as 17 or 0, fall back to the price 3 graphic.
			default:
				loadGraphic(Assets.lock3, false, false, 20, 22);
				break;
		}
		
		addAnimation("idle", new int[]{1}, 8, false);
		addAnimation("lock", new int[]{3}, 8, false);
		addAnimation("lockTouch", new int[]{3, 4, 5, 3, 6, 7}, 14, false);
		addAnimation("black", new int[]{0, 1}, 4, true);
		addAnimation("blue", new int[] {2}, 12, false);
		setAlpha(0.5f);
	}
	
	public void update()
	{
		// Only the one-shot blue animation ends the lock; the other states keep it alive.
		if (_curAnim != null && _curAnim.name.equals("blue") & finished)
		{
			kill();
			visible = false;
		}
	}
	
	public void playPreBuy()
	{
		// Passing true restarts the animation even when it is already playing.
		play("black", true);
	}
	
	public void playLocked()
	{
		play("lockTouch", true);
	}
	
	public void cantBuy()
	{
		// Leaves a running lockTouch shake alone so it is not cut off. When no animation has
		// played yet, only the alpha changes.
		if (_curAnim != null && !_curAnim.name.equals("lockTouch"))
			play("lock");
		setAlpha(0.8f);
	}
	
	public void canBuy()
	{
		play("idle");
		setAlpha(0.5f);
	}
	
	public void playBought()
	{
		play("blue");
	}
}
