/*
 * A screen-fixed back button. On release it unpauses the game, resets the time scale and fades out
 * any music. It then fades the screen to black and, once the fade ends, switches to
 * LevelSelectState or MenuState depending on the flag given at construction.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.states.LevelSelectState;
import com.pelvinor.defendyourcrypt.states.MenuState;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.event.ISpiButton;
import com.pelvinor.spiller.event.ISpiCamera;

public class BackButton extends SpiButton {
	private boolean _onLevel;

	public BackButton(boolean onLevel) {
		super(0, 0, ""); //$NON-NLS-1$
		// A scroll factor of zero keeps the button fixed while the camera moves.
		scrollFactor.x = scrollFactor.y = 0;
		loadGraphic(Assets.back);
		_onLevel = onLevel;
		onUp = new ISpiButton() {

			@Override
			public void callback() {
				// Pause and timeScale are global on SpiG, so they are reset here; otherwise the
				// next state would start paused or slowed.
				if (SpiG.getPause())
					SpiG.setPause(false);
				SpiG.timeScale = 1;
				if (SpiG.music != null)
					SpiG.music.fadeOut(1);
				SpiG.fade(0xff000000, 1, new ISpiCamera() {

					@Override
					public void callback() {
						if (_onLevel)
							SpiG.switchState(new LevelSelectState());
						else
							SpiG.switchState(new MenuState());
					}
				});
			}
		};
	}

	/**
	 * The no-argument form always returns to MenuState.
	 */
	public BackButton() {
		this(false);
	}
}
