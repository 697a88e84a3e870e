/*
 * A screen-fixed button that opens one fixed web page on release, with changeFrame off.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.event.ISpiButton;

public class FacebookButton extends SpiButton {

	public FacebookButton(float X, float Y) {
		super(X, Y);
		scrollFactor.x = scrollFactor.y = 0;
		loadGraphic(Assets.buttonFacebook);
		changeFrame = false;
		onUp = new ISpiButton() {

			@Override
			public void callback() {
				SpiU.openURL("http://www.facebook.com/examplestudio"); //$NON-NLS-1$
			}
		};
	}
}
