/*
 * Sprite that shows the skull graphic at a given position.
 */
package com.pelvinor.defendyourcrypt.entities.hud;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiSprite;

public class Skull extends SpiSprite {

	public Skull(float X, float Y) {
		super(X, Y);
		
		loadGraphic(Assets.skull);
	}
}
