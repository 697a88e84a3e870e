/*
 * A screen-fixed replay button with its own graphic and changeFrame off. It sets no onUp, so the
 * owner must supply its action.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiButton;

public class ReplayButton extends SpiButton {

	public ReplayButton() {
		scrollFactor.x = scrollFactor.y = 0;
		changeFrame = false;
		loadGraphic(Assets.replayButton);
	}
}
