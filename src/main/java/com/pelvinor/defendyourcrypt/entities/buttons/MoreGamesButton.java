/*
 * A more-games button whose action depends on the platform. On Android it calls SpiG.openMoreGames
 * with the same address and code 1 for Amazon builds or 2 otherwise. On iOS it opens a URL
 * carrying Constants.MARKET_PACKAGE and an ios platform parameter. Other platforms do nothing.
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

public class MoreGamesButton extends SpiButton {
	public MoreGamesButton(float X, float Y) {
		super(X, Y);
		loadGraphic(Assets.buttonMoreGames);
		onUp = new ISpiButton() {

			@Override
			public void callback() {
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					if (SpiG.isAmazon)
						SpiG.openMoreGames.openMoreGames("http://news.studio.example", 1); //$NON-NLS-1$
					else
						SpiG.openMoreGames.openMoreGames("http://news.studio.example", 2); //$NON-NLS-1$
				} else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
					// The package constant is passed as bundle_id so the page knows which app sent
					// the user.
					SpiU.openURL("http://news.studio.example/?bundle_id=" + Constants.MARKET_PACKAGE + "&platform=ios"); //$NON-NLS-1$
				}
			}
		};
	}
}
