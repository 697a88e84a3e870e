/*
 * Debug screen that lays out a 3 by 10 grid of ThiefDummy sprites so every animation can be
 * checked side by side. Each row uses one of the values 1 to 3 as the dummies' third argument, and
 * each column plays a different animation. Touch gestures drive it. Pressing a third finger while
 * three are down pushes all dummies right or down. Pressing a second finger while two are down
 * steps the shared style up or down and rebuilds the grid. The back key manager calls
 * _backCallback, which returns to MenuState.
 */
package com.pelvinor.defendyourcrypt.cheats.states;

import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.cheats.entities.ThiefDummy;
import com.pelvinor.defendyourcrypt.entities.buttons.BackButton;
import com.pelvinor.defendyourcrypt.states.MenuState;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.event.ASpiGenericCallback;
import com.pelvinor.spiller.plugin.SpiBackKeyManager;
import com.pelvinor.spiller.plugin.SpiMath;

class ThiefTest extends SpiState
{
	/**
	 * Holds the grid of dummies; loadThieves empties and refills it each time the style changes.
	 */
	private SpiGroup _thieves;
	private BackButton _backButton;
	/**
	 * Style passed to every dummy; it starts at 1 and the gesture handling in update keeps it
	 * within 1..MAX_STYLE.
	 */
	private int _style;
	private SpiBackKeyManager _backManager;
	/**
	 * Called by the back key manager built in create; it leaves this state for a new MenuState.
	 */
	private ASpiGenericCallback _backCallback = new ASpiGenericCallback()
	{
		@Override
		public void call()
		{
			SpiG.switchState(new MenuState());
		}
	};
	
	@Override
	public void create()
	{
		SpiG.setBgColor(0xff140c1c);
		
		// Pinned to the bottom-left corner, 2 pixels from the left edge and 4 pixels above the
		// bottom of the screen.
		_backButton = new BackButton();
		_backButton.x = 2;
		_backButton.y = SpiG.height - _backButton.height - 4;
		_backManager = new SpiBackKeyManager(_backCallback);
		
		// The group must exist before loadThieves runs, since that method clears it first.
		_thieves = new SpiGroup();
		_style = 1;
		
		loadThieves();
		
		add(_backButton);
		add(_backManager);
		add(_thieves);
	}
	
	public void update()
	{
		super.update();
		
		// Fires when pointer index 2 is pressed this frame while exactly three pointers are down.
		// On the left half of the screen every dummy starts moving right at SPEED; on the right
		// half they start moving down. A press exactly on the midline matches neither branch.
		if (SpiG.mouse.activePointers == 3 && SpiG.mouse.justPressed(2) && SpiG.mouse.getWorldPosition().x < SpiG.width / 2)
		{
			for (int i = 0; i < _thieves.size(); i++)
			{
				ThiefDummy thiefDummy = (ThiefDummy) _thieves.members.get(i);
				thiefDummy.velocity.x = Constants.SPEED;
			}
		}
		else if (SpiG.mouse.activePointers == 3 && SpiG.mouse.justPressed(2) && SpiG.mouse.getWorldPosition().x > SpiG.width / 2)
		{
			for (int i = 0; i < _thieves.size(); i++)
			{
				ThiefDummy thiefDummy = (ThiefDummy) _thieves.members.get(i);
				thiefDummy.velocity.y = Constants.SPEED;
			}
		}
		
		// Fires when pointer index 1 is pressed while two pointers are down. The left half raises
		// the style and the right half lowers it; either way the whole grid is rebuilt so each
		// dummy picks up the new style.
		if (SpiG.mouse.activePointers == 2 && SpiG.mouse.justPressed(1) && SpiG.mouse.getWorldPosition().x < SpiG.width / 2)
		{
			// Steps up by one but not past MAX_STYLE; at the cap the grid is still rebuilt with
			// fresh dummies.
			_style = SpiMath.maxAdd(_style, 1, Constants.MAX_STYLE);
			loadThieves();
		}
		else if (SpiG.mouse.activePointers == 2 && SpiG.mouse.justPressed(1) && SpiG.mouse.getWorldPosition().x > SpiG.width / 2)
		{
			// Steps down by one with 1 as the floor, matching the starting style.
			_style = SpiMath.minSub(_style, 1, 1);
			loadThieves();
		}
	}
	
	private void loadThieves()
	{	
		// Empty the group first so repeated reloads replace the grid instead of stacking 30 more
		// sprites on the old ones.
		_thieves.secureClear();
		
		ThiefDummy thief;
		
		// Row 1 sits at y = 32, with columns 32 pixels apart from x = 0 to x = 288. Zero vertical
		// acceleration keeps each dummy hanging in place instead of falling.
		thief = new ThiefDummy(0, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("walk");
        _thieves.add(thief);
        
        thief = new ThiefDummy(32, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("jump");
        _thieves.add(thief);
 
        thief = new ThiefDummy(64, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("death");
        _thieves.add(thief);
        
        thief = new ThiefDummy(96, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("deathWater");
        _thieves.add(thief);
        
        thief = new ThiefDummy(128, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("ladder");
        _thieves.add(thief);
        
        thief = new ThiefDummy(160, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("fireIgnition");
        _thieves.add(thief);
        
        thief = new ThiefDummy(192, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("fireRun");
        _thieves.add(thief);
        
        thief = new ThiefDummy(224, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("fireFall");
        _thieves.add(thief);
        
        thief = new ThiefDummy(256, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("gun");
        _thieves.add(thief);
        
        thief = new ThiefDummy(288, 32, 1, _style);
        thief.acceleration.y = 0;
        thief.play("gunshoot");
        _thieves.add(thief);
		
		// Row 2 at y = 64 repeats the same ten animations with 2 as the third argument.
		thief = new ThiefDummy(0, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("walk");
        _thieves.add(thief);
        
        thief = new ThiefDummy(32, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("jump");
        _thieves.add(thief);
 
        thief = new ThiefDummy(64, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("death");
        _thieves.add(thief);
        
        thief = new ThiefDummy(96, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("deathWater");
        _thieves.add(thief);
        
        thief = new ThiefDummy(128, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("ladder");
        _thieves.add(thief);
        
        thief = new ThiefDummy(160, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("fireIgnition");
        _thieves.add(thief);
        
        thief = new ThiefDummy(192, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("fireRun");
        _thieves.add(thief);
        
        thief = new ThiefDummy(224, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("fireFall");
        _thieves.add(thief);
        
        thief = new ThiefDummy(256, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("gun");
        _thieves.add(thief);
        
        thief = new ThiefDummy(288, 64, 2, _style);
        thief.acceleration.y = 0;
        thief.play("gunshoot");
        _thieves.add(thief);
		
		thief = new ThiefDummy(0, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("walk");
        _thieves.add(thief);
        
        thief = new ThiefDummy(32, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("jump");
        _thieves.add(thief);
 
        thief = new ThiefDummy(64, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("death");
        _thieves.add(thief);
        
        thief = new ThiefDummy(96, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("deathWater");
        _thieves.add(thief);
        
        thief = new ThiefDummy(128, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("ladder");
        _thieves.add(thief);
        
        thief = new ThiefDummy(160, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("fireIgnition");
        _thieves.add(thief);
        
        thief = new ThiefDummy(192, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("fireRun");
        _thieves.add(thief);
        
        thief = new ThiefDummy(224, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("fireFall");
        _thieves.add(thief);
        
        // Row 3 swaps the last two columns' gun animations for punch and crusher_grab.
        thief = new ThiefDummy(256, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("punch");
        _thieves.add(thief);
        
        thief = new ThiefDummy(288, 96, 3, _style);
        thief.acceleration.y = 0;
        thief.play("crusher_grab");
        _thieves.add(thief);
	}
}
