/*
 * Draws a level-select tile whose frame shows whether the level is locked and how many skulls it
 * has. Each sheet holds five frames per level: frame 0 is locked, and frames 1 to 4 stand for 0 to
 * 3 skulls. Only unlocked levels get an onUp callback, which fades to black, stores the level in
 * SpiG.level and switches to LoadingScreen.
 */
package com.pelvinor.defendyourcrypt.entities.buttons;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.GameTracker;
import com.pelvinor.defendyourcrypt.states.LoadingScreen;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.event.ISpiButton;
import com.pelvinor.spiller.event.ISpiCamera;

public class LevelButton extends SpiButton {

	public LevelButton(float X, float Y, int level) {
		super(X, Y);
		// Levels 1 to 10 share one sheet with base frame (level-1)*5. For example, level 3 has
		// base 10, so locked shows frame 10 and two skulls show frame 13.
		if (level >= 1 && level <= 10) {
			loadGraphic(Assets.level1to10, false, false, 60, 45);
			int frame = (level - 1) * 5;
			// A level counts as locked when it is above GameTracker.maxLevelOpen.
			if (GameTracker.maxLevelOpen < level) {
				setFrame(frame);
			} else {
				// A skull count outside 0 to 3 falls into default, and setFrame is not called.
				switch (GameTracker.getSkullsOnLevel(level)) {
					case 0:
						setFrame(frame + 1);
						break;
					case 1:
						setFrame(frame + 2);
						break;
					case 2:
						setFrame(frame + 3);
						break;
					case 3:
						setFrame(frame + 4);
						break;
		
					default:
						break;
				}
	
			}
		} else if (level >= 11 && level <= 21) {
			loadGraphic(Assets.level11to21, false, false, 60, 45);
			int frame = (level - 11) * 5;
			if (GameTracker.maxLevelOpen < level) {
				setFrame(frame);
			} else {
				switch (GameTracker.getSkullsOnLevel(level)) {
					case 0:
						setFrame(frame + 1);
						break;
					case 1:
						setFrame(frame + 2);
						break;
					case 2:
						setFrame(frame + 3);
						break;
					case 3:
						setFrame(frame + 4);
						break;
		
					default:
						break;
				}
			}
		} else if (level == 22 || level == 23) {
			loadGraphic(Assets.level22or23, false, false, 60, 45);
			int frame = (level - 22) * 5;
			if (GameTracker.maxLevelOpen < level) {
				setFrame(frame);
			} else {
				switch (GameTracker.getSkullsOnLevel(level)) {
					case 0:
						setFrame(frame + 1);
						break;
					case 1:
						setFrame(frame + 2);
						break;
					case 2:
						setFrame(frame + 3);
						break;
					case 3:
						setFrame(frame + 4);
						break;
		
					default:
						break;
				}
			}
		} else if (level == 24) {
			loadGraphic(Assets.level24, false, false, 60, 45);
			if (GameTracker.maxLevelOpen < level) {
				setFrame(0);
			} else {
				switch (GameTracker.getSkullsOnLevel(level)) {
					case 0:
						setFrame(1);
						break;
					case 1:
						setFrame(2);
						break;
					case 2:
						setFrame(3);
						break;
					case 3:
						setFrame(4);
						break;
					default:
						break;
				}
			}
		}
		changeAlpha = false;
		changeFrame = false;
		// Locked levels get no onUp, so releasing them starts nothing.
		if (level <= GameTracker.maxLevelOpen) {
			onUp = new ISpiButton() {
				@Override
				public void callback() {
					if (SpiG.music != null)
						SpiG.music.fadeOut(1);
					SpiG.fade(0xff000000, 1, new ISpiCamera() {

						@Override
						public void callback() {
							// Set before the switch so the value is in place when LoadingScreen is
							// built.
							SpiG.level = level;
							SpiG.switchState(new LoadingScreen());
						}
					});
				}
			};
		}
	}
}
