/*
 * Shows a debug menu of text entries. create builds the entries and a back button and starts
 * loading the "level0" and "game" asset groups. update advances that loading every frame. On a
 * click it runs the first entry under the pointer: thief test, unlock all levels, erase saved
 * data, guided tutorial, recording, or loading a replay. The back button and back key both return
 * to MenuState through the shared callback.
 */
package com.pelvinor.defendyourcrypt.cheats.states;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.GamePreferences;
import com.pelvinor.defendyourcrypt.GameTracker;
import com.pelvinor.defendyourcrypt.RecorderManager;
import com.pelvinor.defendyourcrypt.entities.buttons.BackButton;
import com.pelvinor.defendyourcrypt.states.MenuState;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.SpiText;
import com.pelvinor.spiller.event.ASpiGenericCallback;
import com.pelvinor.spiller.plugin.SpiBackKeyManager;
import com.pelvinor.spiller.plugin.store.SpiPreferences;
import com.pelvinor.spiller.system.SpiAssetManager;

public class CheatMenu extends SpiState {
	// Components
	private BackButton _backButton;
	private SpiText _testThieves;
	private SpiText _unLockLevels;
	private SpiText _eraseData;
	private SpiText _guidedTutorial;
	private SpiText _recordState;
	private SpiText _replayState;

	// Systems
	private SpiBackKeyManager _backManager;
	private SpiAssetManager _assetManager;

	// Callbacks
	private ASpiGenericCallback _backCallback = new ASpiGenericCallback() {
		@Override
		public void call() {
			SpiG.switchState(new MenuState());
		}
	};

	public void create() {
		// Default
		SpiG.setBgColor(0xff140c1c);

		// Components initialization
		_backButton = new BackButton();
		_backButton.x = 2;
		// Puts the button's far edge 4 units short of SpiG.height.
		_backButton.y = SpiG.height - _backButton.height - 4;

		_backManager = new SpiBackKeyManager(_backCallback);

		SpiText title = new SpiText(0.0f, 2.0f, SpiG.width);
		title.setAlignment("center");
		title.setTextField(Assets.fontFile, Assets.fontImage, 2f);
		title.setText("Cheat Menu");

		// Entries are full screen width, stacked 32 units apart and then 30 apart from 158, so a
		// click is matched by its height alone.
		_testThieves = new SpiText(0.0f, 32.0f, SpiG.width);
		_testThieves.setAlignment("left");
		_testThieves.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		_testThieves.setText("Test thieves");

		_unLockLevels = new SpiText(0.0f, 64.0f, SpiG.width);
		_unLockLevels.setAlignment("left");
		_unLockLevels.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		_unLockLevels.setText("Unlock Levels");

		_eraseData = new SpiText(0.0f, 96.0f, SpiG.width);
		_eraseData.setAlignment("left");
		_eraseData.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		_eraseData.setText("Erease Data");

		_guidedTutorial = new SpiText(0.0f, 128.0f, SpiG.width);
		_guidedTutorial.setAlignment("left");
		_guidedTutorial.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		_guidedTutorial.setText("Guided tutorial");

		_recordState = new SpiText(0.0f, 158.0f, SpiG.width);
		_recordState.setAlignment("left");
		_recordState.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		_recordState.setText("Record gameplay");

		_replayState = new SpiText(0.0f, 188.0f, SpiG.width);
		_replayState.setAlignment("left");
		_replayState.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		_replayState.setText("Replay gameplay");

		_assetManager = SpiAssetManager.getInstance();
		// The groups are only queued here; update polls _assetManager until they finish.
		_assetManager.loadGroup("level0");
		_assetManager.loadGroup("game");

		// Adding
		add(_backButton);
		add(_backManager);
		add(title);

		add(_testThieves);
		add(_unLockLevels);
		add(_eraseData);
		add(_guidedTutorial);
		add(_recordState);
		add(_replayState);
	}

	public void update() {
		// Update
		super.update();
		// Loading must advance every frame. Its result only gates the guided tutorial; the other
		// entries work before assets finish.
		boolean allLoaded = _assetManager.update();

		// Press events
		if (SpiG.mouse.justPressed() && _testThieves.overlapsPoint(SpiG.mouse.getWorldPosition())) {
			// Thief test
			SpiG.switchState(new ThiefTest());
		} else if (SpiG.mouse.justPressed() && _unLockLevels.overlapsPoint(SpiG.mouse.getWorldPosition())) {
			// Unlock levels
			for (int level = 1; level <= Constants.TOTAL_LEVELS; level++) {
				GameTracker.saveLevelScore(level, 3);
			}
		} else if (SpiG.mouse.justPressed() && _eraseData.overlapsPoint(SpiG.mouse.getWorldPosition())) {
			// Erase data
			SpiPreferences pref = SpiPreferences.initPreferences(Constants.PREF_NAME);
			// The store is cleared first, then preferences, config and level scores are reloaded
			// so in-memory values match the emptied store.
			pref.clearPreferences();

			GamePreferences.loadPreferences();
			GamePreferences.recordPlay();
			Constants.configLoader();
			GameTracker.loadLevelScores();
		} else if (SpiG.mouse.justPressed() && allLoaded && _guidedTutorial.overlapsPoint(SpiG.mouse.getWorldPosition())) {
			// Start tutorial
			SpiG.switchState(new GuidedTutorialState());
		} else if (SpiG.mouse.justPressed() && _recordState.overlapsPoint(SpiG.mouse.getWorldPosition())) {
			SpiG.switchState(new RecordingState());
		} else if (SpiG.mouse.justPressed() && _replayState.overlapsPoint(SpiG.mouse.getWorldPosition())) {
			// The walkthrough for SpiG.level is loaded into a new RecordingState instead of
			// switching state here. If loading or verification fails, the menu stays shown.
			RecorderManager.loadAndStartReplay(new RecordingState());
		}
	}
}
