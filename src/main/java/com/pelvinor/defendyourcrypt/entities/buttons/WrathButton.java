/*
 * A screen-fixed toggle drawn from 44x44 frames. Its mapping is the reverse of PauseButton: "on"
 * shows frame 0 and "off" shows frame 1, so a caller must not assume both buttons use the same
 * frame order.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiButton;

public class WrathButton extends SpiButton {
	public WrathButton() {
		super();
		scrollFactor.x = scrollFactor.y = 0;
		changeFrame = false;
		loadGraphic(Assets.wrath, true, false, 44, 44);
		addAnimation("on", new int[] { 0 }); //$NON-NLS-1$
		addAnimation("off", new int[] { 1 }); //$NON-NLS-1$
	}
}
