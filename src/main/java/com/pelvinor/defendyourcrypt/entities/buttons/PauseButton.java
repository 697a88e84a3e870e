/*
 * A screen-fixed pause toggle drawn from 44x44 frames. The animation "on" shows frame 1 and "off"
 * shows frame 0; which of them plays is left to the owner.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiButton;

public class PauseButton extends SpiButton {
	public PauseButton() {
		super(0, 0);
		scrollFactor.x = scrollFactor.y = 0;
		changeFrame = false;
		loadGraphic(Assets.pause, true, true, 44, 44);
		addAnimation("on", new int[] { 1 }); //$NON-NLS-1$
		addAnimation("off", new int[] { 0 }); //$NON-NLS-1$
	}
}
