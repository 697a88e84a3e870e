/*
 * Shows the level selection screen: a background, a back button, a button that opens
 * GeneralTutorialState, and one LevelButton for each level counted by Constants.TOTAL_LEVELS,
 * numbered from 1. The back key returns to MenuState. The level-select music starts when the
 * screen is created.
 */
package com.pelvinor.defendyourcrypt.states;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.entities.buttons.BackButton;
import com.pelvinor.defendyourcrypt.entities.buttons.LevelButton;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.event.ASpiGenericCallback;
import com.pelvinor.spiller.event.ISpiButton;
import com.pelvinor.spiller.plugin.SpiBackKeyManager;

public class LevelSelectState extends SpiState {
    private BackButton _backButton;
    private SpiSprite _background;
    private SpiButton _generalTutButton;
    private SpiBackKeyManager _backManager;

    private ASpiGenericCallback _backCallback = new ASpiGenericCallback() {

        @Override
        public void call() {
            SpiG.switchState(new MenuState());
        }
    };

    @Override
    public void create() {
        SpiG.setBgColor(0xff140c1c);
        SpiG.setDisablePause(true);

        _background = new SpiSprite();
        _background.loadGraphic(Assets.levelSelectBg);

        _backButton = new BackButton();
        _backButton.x = 2;
        // Sits the button's own height plus 4 pixels up from SpiG.height.
        _backButton.y = SpiG.height - _backButton.height - 4;

        _generalTutButton = new SpiButton();
        _generalTutButton.loadGraphic(Assets.generalTutButton);
        // Both offsets use the button's height and keep it 4 pixels in from the right and bottom
        // edges.
        _generalTutButton.x = SpiG.width - _generalTutButton.height - 4;
        _generalTutButton.y = SpiG.height - _generalTutButton.height - 4;
        _generalTutButton.changeFrame = false;
        _generalTutButton.onUp = new ISpiButton() {
            @Override
            public void callback() {
                SpiG.switchState(new GeneralTutorialState());
            }
        };

        _backManager = new SpiBackKeyManager(_backCallback);

        add(_background);
        add(_backButton);
        add(_generalTutButton);
        add(_backManager);

        float X = 50;
        float Y = 29;

        // Lay out the level buttons in rows of six
        for (int i = 0; i < Constants.TOTAL_LEVELS; i++) {
            LevelButton button = new LevelButton(X, Y, (i + 1));

            add(button);

            // Each next button starts 4 pixels after the previous button's right edge.
            X = button.x + button.width + 4;

            // After every sixth button (i = 5, 11, ...), X resets to 50 and Y moves down by the
            // button height plus 15. For example, levels 1 to 6 fill the first row and level 7
            // starts the second.
            if ((i + 1) % 6 == 0) {
                X = 50;
                Y = button.y + button.height + 15;
            }
        }

        SpiG.playMusic(Assets.levelSelector);

        SpiG.adManager.hideAd();
    }
}
