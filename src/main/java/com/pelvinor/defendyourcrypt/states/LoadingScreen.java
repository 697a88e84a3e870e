/*
 * Shows a loading screen with a percentage label and three ThiefHolder sprites while the shared
 * asset manager loads the current level's group and the game group. create() queues both groups.
 * Each update() reads progress for the label and advances loading, then switches to PlayState once
 * loading reports done.
 */
package com.pelvinor.defendyourcrypt.states;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.entities.ThiefHolder;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.SpiText;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.system.SpiAssetManager;

public class LoadingScreen extends SpiState {
    private SpiText _loadingText;
    private float _loadingCounter;
    private SpiAssetManager _assetManager;

    @Override
    public void create() {
        SpiSprite bg = new SpiSprite(0, 0, Assets.loadingBackground);

        _loadingText = new SpiText(0, 0, SpiG.width);
        _loadingText.setAlignment("center");
        _loadingText.setTextField(Assets.fontFile, Assets.fontImage);
        _loadingText.setText(SpiG.getString("LOADING") + "... 0%");
        _loadingText.x = (SpiG.width / 2) - (_loadingText.width / 2);
        _loadingText.y = (SpiG.height / 2) - (_loadingText.height / 2);

        _assetManager = SpiAssetManager.getInstance();

        // A level of zero or below falls back to 1, so the group name is never "level0" or
        // negative.
        if (SpiG.level <= 0) {
            SpiG.level = 1;
        }

        _assetManager.loadGroup("level" + SpiG.level);
        _assetManager.loadGroup("game");

        ThiefHolder thief1 = new ThiefHolder(0, 228, 1);
        ThiefHolder thief2 = new ThiefHolder(-32, 228, 2);
        ThiefHolder thief3 = new ThiefHolder(-64, 228, 3);

        add(bg);
        add(thief1);
        add(thief2);
        add(thief3);
        add(_loadingText);
    }

    @Override
    public void update() {
        super.update();

        // Progress is scaled by 100 and rounded for the label, e.g. 0.5 shows "50%".
        _loadingCounter = _assetManager.getProgress() * 100;
        _loadingText.setText(SpiG.getString("LOADING") + "... " + SpiU.round(_loadingCounter) + "%");

        // The switch is requested on the first frame where update() returns true.
        if (_assetManager.update()) {
            SpiG.switchState(new PlayState());
        }
    }
}
