/*
 * Opens a tweet-intent page whose text is the localised TWEET string. A platform-specific
 * short-link code is appended to a URL-encoded short-link base.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.event.ISpiButton;

public class TwitterButton extends SpiButton {
	public TwitterButton(float X, float Y) {
		super(X, Y);
		scrollFactor.x = scrollFactor.y = 0;
		loadGraphic(Assets.buttonTwitter);
		changeFrame = false;
		onUp = new ISpiButton() {

			@Override
			public void callback() {
				// Stays empty on platforms other than Android and iOS, so the link then ends at
				// the base path.
				String url = ""; //$NON-NLS-1$
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					if (SpiG.isAmazon)
						url = "Xlu5bZ"; //$NON-NLS-1$
					else
						url = "xswUwV"; //$NON-NLS-1$
				} else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
					url = "U4ZjRa"; //$NON-NLS-1$
				}
				SpiU.openURL(
						"https://twitter.com/intent/tweet?source=webclient&text=" + SpiG.getString("TWEET") + "&url=http%3A%2F%2Fgoo.gl%2F" + url); //$NON-NLS-1$
			}
		};
	}
}
