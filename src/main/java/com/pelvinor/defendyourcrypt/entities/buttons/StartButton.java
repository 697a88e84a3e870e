/*
 * A start button that fades out music and fades the screen to black. When the fade ends, it reads
 * the generalTutorial flag from the PREF_NAME preferences and switches to LevelSelectState if the
 * flag is set, or to GeneralTutorialState otherwise.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.states.GeneralTutorialState;
import com.pelvinor.defendyourcrypt.states.LevelSelectState;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.event.ISpiButton;
import com.pelvinor.spiller.event.ISpiCamera;
import com.pelvinor.spiller.plugin.store.SpiPreferences;

public class StartButton extends SpiButton {

	public StartButton(float X, float Y) {
		super(X, Y);
		loadGraphic(Assets.buttonStart);
		onUp = new ISpiButton() {

			@Override
			public void callback() {

				if (SpiG.music != null)
					SpiG.music.fadeOut(1);
				SpiG.fade(0xff000000, 1, new ISpiCamera() {

					@Override
					public void callback() {
						// Preferences
						SpiPreferences pref = SpiPreferences.initPreferences(Constants.PREF_NAME);

						// Check tutorial
						boolean generalTut = pref.getBoolean("generalTutorial", false); //$NON-NLS-1$
						// A missing key reads as false, so a fresh install goes to the general
						// tutorial first.
						if (generalTut)
							SpiG.switchState(new LevelSelectState());
						else
							SpiG.switchState(new GeneralTutorialState());
					}
				});
			}
		};
	}
}
