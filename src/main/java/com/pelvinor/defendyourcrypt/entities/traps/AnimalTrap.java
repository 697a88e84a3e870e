/*
 * A trap that, when activated, takes a pooled Animal from Registry.animals and resets it a quarter
 * tile below the trap's position. It then sets the animal's facing, shows the open-cage frame and
 * plays a sound before handing over to Trap.activate. update shows the closed frame again once the
 * active timer has finished, and isCageOpen exposes that state. Both the opening and the closing
 * set changed.
 */
package com.pelvinor.defendyourcrypt.entities.traps;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.Animal;
import com.pelvinor.spiller.SpiG;

public class AnimalTrap extends Trap
{
	protected int _animalFacing;
	protected boolean _cageOpen;
	
	public AnimalTrap(float X, float Y, int trapFacing)
	{
		super(X, Y);
		_animalFacing = trapFacing;
		
		// Gráficas
		loadGraphic(Assets.animalTrap, true, false, 20, 40);
		addAnimation("OPEN", new int[] {1}, 1, false);
		addAnimation("CLOSE", new int[] {0}, 1, false);

		_cageOpen = false;
		
		// The collision height is cut to 20 of the 40-pixel frame, and with offset.y at 0 the body
		// covers only the top half of the drawn frame.
		height = 20;
		offset.y = 0;
		
		_activeTime = Constants.ANIMAL_TRAP_ACTIVE;
		_reloadTime = Constants.ANIMAL_TRAP_RELOAD;
		_price = Constants.ANIMAL_TRAP_PRICE;
		
		_dangerArea.make(0, 0, 1, 3);
		// The touchable zone is the body grown by half a tile on every side: it is moved up and
		// left by half a tile, then widened and heightened by a full tile.
		_touchableZone.make(x, y, width, height);
		_touchableZone.x -= Constants.HALF_TILE_WIDTH;
		_touchableZone.y -= Constants.HALF_TILE_HEIGHT;
		_touchableZone.width += Constants.TILE_WIDTH;
		_touchableZone.height += Constants.TILE_HEIGHT;
		setUpLockAndRing();
	}
	
	@Override
	public void update() 
	{
		super.update();
		if(_activeTimer.finished && _cageOpen)
		{
			changed = true;
			_cageOpen = false;
			play("CLOSE");
		}
	}

	@Override
	public void activate()
	{		
		Animal animal = (Animal)Registry.animals.recycle(Animal.class);
		animal.reset(x, y + Constants.QUART_TILE_HEIGHT);
		// Constants.LEFT maps to LEFT, and any value other than -1 maps to RIGHT. With -1, the
		// facing depends on which half of the screen the animal spawns in.
		if(_animalFacing != -1)
		{
			animal.setFacing(_animalFacing == Constants.LEFT ? LEFT : RIGHT);
		}
		else
		{
			animal.setFacing(animal.x < SpiG.width / 2 ? LEFT : RIGHT);
		}
		
		changed = true;
		_cageOpen = true;
		play("OPEN");
		SpiG.play(Assets.animalTriggerSound);
		
		super.activate();
	}
	
	public boolean isCageOpen()
	{
		return _cageOpen;
	}
}
