/*
 * Main menu: background, logo, start and more-games buttons, a mute toggle, social and rate
 * buttons, and a cloud-save panel. Opening the panel deactivates the main buttons, and closing it
 * reactivates them. The back key closes the panel first and exits only when the panel is hidden.
 * update() also watches for the hidden cheat-menu gesture. It keeps the panel inactive whenever it
 * is invisible.
 */
package com.pelvinor.defendyourcrypt.states;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.GamePreferences;
import com.pelvinor.defendyourcrypt.cheats.states.CheatMenu;
import com.pelvinor.defendyourcrypt.entities.Background;
import com.pelvinor.defendyourcrypt.entities.buttons.CloudButton;
import com.pelvinor.defendyourcrypt.entities.buttons.FacebookButton;
import com.pelvinor.defendyourcrypt.entities.buttons.MoreGamesButton;
import com.pelvinor.defendyourcrypt.entities.buttons.RateAppButton;
import com.pelvinor.defendyourcrypt.entities.buttons.StartButton;
import com.pelvinor.defendyourcrypt.entities.buttons.TwitterButton;
import com.pelvinor.defendyourcrypt.entities.cloudsave.CloudManager;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.event.ASpiGenericCallback;
import com.pelvinor.spiller.event.ISpiButton;
import com.pelvinor.spiller.plugin.SpiBackKeyManager;

public class MenuState extends SpiState {
    private Background _background;
    private SpiSprite _logo;

    private StartButton _startButton;
    private MoreGamesButton _moreGamesButton;

    private CloudButton _cloudButton;
    private FacebookButton _facebookButton;
    private TwitterButton _twitterButton;
    private RateAppButton _rateAppButton;

    private SpiButton _muteButton;

    private SpiBackKeyManager _backManager;

    private CloudManager _cloudGroup;

    /**
     * Shows and starts the cloud panel and deactivates six main buttons so they ignore input
     * behind it; the mute button stays active.
     */
    private ISpiButton _cloudCallback = new ISpiButton() {

        @Override
        public void callback() {
            _cloudGroup.visible = true;
            _cloudGroup.active = true;
            _cloudGroup.start();

            _startButton.active = false;
            _moreGamesButton.active = false;
            _twitterButton.active = false;
            _facebookButton.active = false;
            _rateAppButton.active = false;
            _cloudButton.active = false;
        }
    };

    /**
     * Hides the panel and reactivates the same six buttons. It leaves _cloudGroup.active set, and
     * update() clears it on the next frame because the panel is now invisible.
     */
    private ISpiButton _cloudBackCallback = new ISpiButton() {

        @Override
        public void callback() {
            _cloudGroup.visible = false;

            _startButton.active = true;
            _moreGamesButton.active = true;
            _twitterButton.active = true;
            _facebookButton.active = true;
            _rateAppButton.active = true;
            _cloudButton.active = true;
        }
    };

    /**
     * Frame 0 marks muted and frame 1 marks unmuted, matching the choice in create(). The
     * preference is saved on every toggle, and music restarts only when sound is turned back on.
     */
    private ISpiButton _muteButtonOnUp = new ISpiButton() {
        @Override
        public void callback() {
            if (GamePreferences.mute) {
                GamePreferences.mute = false;
                _muteButton.setFrame(1);
            } else {
                GamePreferences.mute = true;
                _muteButton.setFrame(0);
            }

            GamePreferences.savePreferences();

            if (!GamePreferences.mute) {
                SpiG.playMusic(Assets.menu);
            }
        }
    };

    /**
     * On iOS the panel is never added, but it stays invisible, so the back key always exits there.
     */
    private ASpiGenericCallback _backCallback = new ASpiGenericCallback() {

        @Override
        public void call() {
            if (_cloudGroup.visible) {
                _cloudBackCallback.callback();
            } else {
                SpiG.exit();
            }
        }
    };

    @Override
    public void create() {
        SpiG.setBgColor(0xff140c1c);
        SpiG.setDisablePause(true);

        // GamePreferences decides whether to prompt; the menu only triggers the prompt.
        if (GamePreferences.shouldShowRatePopUp()) {
            GamePreferences.showRatePopUp();
        }

        _background = new Background();

        _logo = new SpiSprite(113, 15, Assets.logoDYC);

        _startButton = new StartButton(163, 165);
        _moreGamesButton = new MoreGamesButton(163, 220);

        _muteButton = new SpiButton(0, 0, "");
        _muteButton.onUp = _muteButtonOnUp;
        _muteButton.changeFrame = false;
        _muteButton.loadGraphic(Assets.buttonMute, true, false, 40, 40);

        _muteButton.x = 435;
        _muteButton.y = 5;

        // The initial frame follows the stored mute flag, using the same frame mapping as
        // _muteButtonOnUp.
        if (GamePreferences.mute) {
            _muteButton.setFrame(0);
        } else {
            _muteButton.setFrame(1);
        }

        _facebookButton = new FacebookButton(152, 275);
        _twitterButton = new TwitterButton(197, 275);
        _rateAppButton = new RateAppButton(243, 275);
        _cloudButton = new CloudButton(288, 275, _cloudCallback);

        _cloudGroup = new CloudManager(_cloudBackCallback);
        _cloudGroup.visible = false;
        _cloudGroup.active = false;

        _backManager = new SpiBackKeyManager(_backCallback);

        add(_background);
        add(_logo);
        add(_startButton);
        add(_moreGamesButton);
        add(_muteButton);
        add(_twitterButton);
        add(_facebookButton);
        add(_rateAppButton);
        add(_backManager);

        // The cloud button and panel are added only outside iOS. _cloudGroup is still created
        // there, so the back callback and update() can read it without a null check.
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            add(_cloudButton);
            add(_cloudGroup);
        }

        SpiG.playMusic(Assets.menu);

        SpiG.adManager.hideAd();
    }

    @Override
    public void update() {
        super.update();

        // Hidden cheat menu: four-finger tap on the logo, or D + Y + C on a keyboard
        if ((_logo.overlapsPoint(SpiG.mouse.getWorldPosition()) && SpiG.mouse.activePointers == 4
                && SpiG.mouse.justPressed(3)) || (SpiG.keys.D && SpiG.keys.Y && SpiG.keys.justPressed("C"))) {
            SpiG.switchState(new CheatMenu());
        }

        // Keeps the panel inactive after _cloudBackCallback hides it, because that callback only
        // clears visible.
        if (!_cloudGroup.visible) {
            _cloudGroup.active = false;
        }
    }
}
