/*
 * Runs the general tutorial and then returns to LevelSelectState, either when the back key fires
 * or once the tutorial reports completion. Only the completion path writes the generalTutorial
 * preference to true before switching.
 */
package com.pelvinor.defendyourcrypt.states;

import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.entities.Tutorial;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.event.ASpiGenericCallback;
import com.pelvinor.spiller.plugin.SpiBackKeyManager;
import com.pelvinor.spiller.plugin.store.SpiPreferences;

public class GeneralTutorialState extends SpiState {
    private Tutorial _tutorial;
    private SpiBackKeyManager _backManager;

    /**
     * The back key leaves without recording the tutorial as seen.
     */
    private ASpiGenericCallback _backCallback = new ASpiGenericCallback() {

        @Override
        public void call() {
            SpiG.switchState(new LevelSelectState());
        }
    };

    @Override
    public void create() {
        _backManager = new SpiBackKeyManager(_backCallback);
        _tutorial = new Tutorial(0);

        add(_tutorial);
        add(_backManager);

        SpiG.adManager.hideAd();
    }

    @Override
    public void update() {
        super.update();

        // Records the tutorial as seen under PREF_NAME before leaving.
        if (_tutorial.completed()) {
            SpiPreferences pref = SpiPreferences.initPreferences(Constants.PREF_NAME);

            // Writes only when the flag is still false, so finishing the tutorial again leaves the
            // stored value as it is.
            boolean generalTut = pref.getBoolean("generalTutorial", false);
            if (!generalTut) {
                pref.setBoolean("generalTutorial", true);
            }

            SpiG.switchState(new LevelSelectState());
        }
    }
}
