/*
 * Splash screen that runs once at startup. It loads preferences, config, level scores and, when
 * enabled, cloud save data, and requests an ad. It then shows a logo with two text sprites beneath
 * it while the base asset group loads. A box over the text slides right in step with loading
 * progress. TIME seconds after loading finishes, it switches to MenuState.
 */
package com.pelvinor.defendyourcrypt.states;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.GamePreferences;
import com.pelvinor.defendyourcrypt.GameTracker;
import com.pelvinor.defendyourcrypt.entities.cloudsave.SaveManager;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.plugin.SpiLanguagesManager;
import com.pelvinor.spiller.plugin.ads.SpiAdManager;
import com.pelvinor.spiller.system.SpiAssetManager;

public class Preloader extends SpiState {
    /**
     * GAP and SPACE are static and are multiplied by the scale in create(), so scaled values
     * persist for the life of the class.
     */
    private static int GAP = 32;
    private static int SPACE = 9;
    /**
     * Seconds the splash stays up after loading completes.
     */
    public static float TIME = 1.5f;

    private SpiAssetManager _assetManager;
    private float _counter;
    private SpiSprite _blackBox;
    private float _increment;
    private float _loadingCounter;
    private SpiSprite _logo;
    private SpiSprite _pelvinor;
    private SpiSprite _games;

    @Override
    public void create() {
        SpiG.setBgColor(-1);
        SpiG.setDisablePause(true);

        SpiLanguagesManager.getInstance();

        // Preferences load first, because recordPlay and the cloud-sync check below read them.
        GamePreferences.loadPreferences();
        GamePreferences.recordPlay();
        Constants.configLoader();
        GameTracker.loadLevelScores();

        if (GamePreferences.usingCloud && GamePreferences.autoSync) {
            SaveManager.loadFromCloud();
        }

        SpiG.adManager.requestAd(SpiAdManager.Position.RIGHT);

        _counter = 0f;

        _logo = new SpiSprite();
        _pelvinor = new SpiSprite();
        _games = new SpiSprite();

        _logo.loadGraphic(Assets.logo);
        _pelvinor.loadGraphic(Assets.pelvinor);
        _games.loadGraphic(Assets.games);

        // Shrink the logo if it does not fit the screen width
        if (_pelvinor.width + _games.width + GAP > SpiG.width) {
            // The scale equals the screen width divided by the row width. For example, a 600-pixel
            // row on a 480-wide screen gives 1 / (600 / 480) = 0.8.
            float scale = 1f / ((_pelvinor.width + _games.width + GAP) / SpiG.width);
            _logo.scale(scale, scale);
            _pelvinor.scale(scale, scale);
            _games.scale(scale, scale);

            GAP *= scale;
            SPACE *= scale;
        }

        _logo.x = (SpiG.width / 2) - (_logo.width / 2);
        _logo.y = (SpiG.height / 2) - (_logo.height / 2);
        _pelvinor.x = (SpiG.width / 2) - ((_pelvinor.width + GAP + _games.width) / 2);
        _pelvinor.y = _logo.y + _logo.height + SPACE;
        _games.x = _pelvinor.x + _pelvinor.width + GAP;
        _games.y = _logo.y + _logo.height + SPACE;

        // Box covering the text; it slides away as loading progresses
        _blackBox = new SpiSprite(_pelvinor.x, _pelvinor.y);
        _blackBox.makeGraphic((int) (_pelvinor.width + _games.width + GAP), (int) _pelvinor.height + 2, -1);
        // One percent of the box width. At full progress the box has moved its whole width; for a
        // 400-wide box, progress 0.5 gives 0.5 * 100 * 4 = 200 pixels.
        _increment = _blackBox.width / 100;

        _assetManager = SpiAssetManager.getInstance();
        _assetManager.queueGroups("assets.xml");
        _assetManager.loadGroup("base");

        add(_logo);
        add(_pelvinor);
        add(_games);
        add(_blackBox);
    }

    @Override
    public void update() {
        super.update();

        _loadingCounter = _assetManager.getProgress() * 100 * _increment;

        _blackBox.x = _loadingCounter + _pelvinor.x;

        // _counter grows only on frames where loading reports done, so the switch comes TIME
        // seconds after completion.
        if (_assetManager.update()) {
            _counter += SpiG.elapsed;
        }

        if (_counter >= TIME) {
            SpiG.switchState(new MenuState());
        }
    }
}
