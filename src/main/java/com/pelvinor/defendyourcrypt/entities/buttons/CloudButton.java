/*
 * A screen-fixed button with the cloud graphic and changeFrame off, which runs the callback given
 * by the caller on release.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.event.ISpiButton;

public class CloudButton extends SpiButton {

	public CloudButton(float X, float Y, ISpiButton callback) {
		super(X, Y);
		scrollFactor.x = scrollFactor.y = 0;
		loadGraphic(Assets.buttonCloud);
		changeFrame = false;
		onUp = callback;
	}
}
