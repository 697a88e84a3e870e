/*
 * A rate-app button that sends the user to the store page for Constants.MARKET_PACKAGE. Android
 * builds pick the Amazon web page or a market: URI according to SpiG.isAmazon, and iOS opens a
 * fixed App Store address. Other platforms do nothing.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.event.ISpiButton;

public class RateAppButton extends SpiButton {

	public RateAppButton(float X, float Y) {
		super(X, Y);
		loadGraphic(Assets.buttonRate);
		changeFrame = false;
		onUp = new ISpiButton() {

			@Override
			public void callback() {
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					// Amazon builds get an http page, while other Android builds get a market: URI
					// meant for the store app.
					if (SpiG.isAmazon) {
						SpiU.openURL("http://www.amazon.com/gp/mas/dl/android/" + Constants.MARKET_PACKAGE); //$NON-NLS-1$
					} else
						SpiU.openURL("market://details?id=" + Constants.MARKET_PACKAGE, true); //$NON-NLS-1$
				} else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
					SpiU.openURL("https://itunes.apple.com/us/app/apple-store/idAPP_STORE_ID?mt=8"); //$NON-NLS-1$
				}
			}
		};
	}
}
