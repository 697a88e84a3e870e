/*
 * Robolectric tests of start-up and the menus. Each test launches a fresh GameHost and steps
 * frames until an expected state is reached. Preferences are seeded through the app's
 * SharedPreferences before launch with play counts, tutorial flags and level scores. The tests
 * then check what the game loaded, which activities or dialogs the taps start, and how screens
 * lead to one another. Helpers find the current state's members by type and read private fields
 * through reflection where no getter exists.
 */
package com.pelvinor.defendyourcrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.ads.AdView;
import com.pelvinor.defendyourcrypt.cheats.states.CheatMenu;
import com.pelvinor.defendyourcrypt.entities.Tutorial;
import com.pelvinor.defendyourcrypt.entities.buttons.LevelButton;
import com.pelvinor.defendyourcrypt.entities.cloudsave.CloudManager;
import com.pelvinor.defendyourcrypt.states.GeneralTutorialState;
import com.pelvinor.defendyourcrypt.states.LevelSelectState;
import com.pelvinor.defendyourcrypt.states.LoadingScreen;
import com.pelvinor.defendyourcrypt.states.MenuState;
import com.pelvinor.defendyourcrypt.states.PlayState;
import com.pelvinor.defendyourcrypt.states.Preloader;
import com.pelvinor.spiller.SpiBasic;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiText;
import com.pelvinor.spiller.app.SpiMoreGamesView;
import com.pelvinor.spiller.system.SpiAssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The game's start, menu, start button, level select and cloud save, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
	/**
	 * Set by launchToMenu or directly, and replaced on each new launch within a test.
	 */
	private GameHost host;

	@Test
	public void startLoadsSettingsShowsLogoThenMenu() {
		// The assertions below expect plays to read back as 3, and level03 "1" to give level 3 one
		// skull and open up to level 4.
		prefs().putInt("plays", 2).putString("level03", "1").commit();
		// Zeroed before launch, so the later assertion shows that loading sets the price to 3.
		Constants.FLOOR_TRAP_PRICE = 0;
		host = GameHost.launch();
		assertTrue(SpiG.state instanceof Preloader);
		assertEquals("com.pelvinor.defendyourcrypt", host.activity.getPackageName());
		assertNull(host.activity.getActionBar());
		SpiSprite logo = (SpiSprite) SpiG.state.members.get(0);
		assertTrue(logo.visible && logo.width > 0);
		// frames starts at 1 for the launch frame. The 600-frame cap keeps a stuck preloader from
		// hanging the test.
		int frames = 1;
		for (; frames < 600 && !(SpiG.state instanceof MenuState); frames++)
			host.frame();
		assertTrue(SpiG.state instanceof MenuState);
		// Preloader.TIME is multiplied by 60 to compare against a frame count.
		assertTrue("logo shown for " + frames + " frames", frames >= Preloader.TIME * 60);
		// A progress of 1 means the asset manager has finished loading.
		assertEquals(1, SpiAssetManager.getInstance().getProgress(), 0);
		assertEquals(3, GamePreferences.getPlays());
		assertEquals(3, Constants.FLOOR_TRAP_PRICE);
		assertEquals(1, GameTracker.getSkullsOnLevel(3));
		assertEquals(4, GameTracker.maxLevelOpen);
		// adViews() walks the whole window view tree and must find exactly one ad view.
		assertEquals(1, adViews(host.activity.getWindow().getDecorView()));
	}

	@Test
	public void menuButtonsRatePopUpMuteCheatsAndBack() {
		// A play count of 5 makes the rating pop-up show on an early menu frame.
		prefs().putInt("plays", 5).commit();
		launchToMenu();
		host.frame();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate != null && rate.isShowing());
		// The negative answer is kept, so the later launch shows no new dialog.
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(0.1f);
		// Clears the activities started so far, so nextUrl() sees only the ones started by the
		// taps below.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		host.tap(172, 295);
		assertEquals("http://www.facebook.com/examplestudio", nextUrl());
		host.tap(217, 295);
		assertTrue(nextUrl().startsWith("https://twitter.com/intent/tweet?"));
		host.tap(263, 295);
		assertEquals("market://details?id=" + Constants.MARKET_PACKAGE, nextUrl());
		// This button starts an in-app view, passing its address and a platform value as extras.
		host.tap(240, 245);
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpiMoreGamesView.class.getName(), more.getComponent().getClassName());
		assertEquals("http://news.studio.example", more.getStringExtra(SpiMoreGamesView.MORE_GAMES_URL));
		assertEquals(2, more.getIntExtra(SpiMoreGamesView.PLATFORM_KEY, 0));

		host.tap(455, 25);
		assertTrue(GamePreferences.mute);
		// Frame 0 of the mute button is its muted look.
		assertEquals(0, muteButton().getFrame());

		host.play("keydown D; keydown Y; key C; keyup D; keyup Y");
		assertTrue(host.runUntil(CheatMenu.class, 0.1f));
		host.key("BACK");
		assertTrue(host.runUntil(MenuState.class, 0.1f));
		// A touch at this spot with argument 3 leaves the menu in place, and the same touch with 4
		// opens the cheat menu.
		host.touch(200, 80, 3, 0);
		assertTrue(SpiG.state instanceof MenuState);
		host.touch(200, 80, 4, 0);
		assertTrue(host.runUntil(CheatMenu.class, 0.1f));
		host.key("BACK");

		// The next launch, well past the pop-up's play count: mute kept, the answer kept (no new pop-up)
		prefs().putInt("plays", 20).commit();
		// The static flag is cleared, so the check after launch shows mute was read back from the
		// stored settings.
		GamePreferences.mute = false;
		launchToMenu();
		host.run(0.1f);
		assertTrue(GamePreferences.mute);
		assertEquals(0, muteButton().getFrame());
		// The latest dialog must still be the one from the first launch.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(host.activity.isFinishing());
		// BACK on the menu finishes the activity.
		host.key("BACK");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void startButtonShowsGeneralTutorialOnce() {
		launchToMenu();
		host.tap(240, 190);
		assertTrue(host.runUntil(GeneralTutorialState.class, 2));
		// LEFT on page 0 stays on page 0.
		host.key("LEFT");
		assertEquals(0, tutorialPage());
		host.key("RIGHT");
		// RIGHT, SPACE and the tap below each move one page forward, from 0 to 3.
		host.key("SPACE");
		host.tap(240, 160);
		assertEquals(3, tutorialPage());
		host.key("LEFT");
		assertEquals(2, tutorialPage());
		for (int i = 0; i < 4; i++)
			host.key("RIGHT");
		assertEquals(6, tutorialPage());
		assertTrue(SpiG.state instanceof GeneralTutorialState);
		host.key("RIGHT");
		assertTrue(host.runUntil(LevelSelectState.class, 0.1f));

		host.key("BACK");
		assertTrue(host.runUntil(MenuState.class, 0.1f));
		// On the second start, the tutorial is skipped.
		host.tap(240, 190);
		assertTrue(host.runUntil(LevelSelectState.class, 2));
	}

	@Test
	public void levelSelectLocksShowsSkullsAndStartsALevel() {
		// The tutorial is marked as seen. level01 and level02 hold skull counts of 3 and 1.
		prefs().putBoolean("generalTutorial", true).putString("level01", "3").putString("level02", "1").commit();
		launchToMenu();
		host.tap(240, 190);
		assertTrue(host.runUntil(LevelSelectState.class, 2));
		Array<LevelButton> buttons = members(SpiG.state, LevelButton.class);
		assertEquals(21, buttons.size);
		int[] skulls = { 3, 1, 0 };
		for (int n = 1; n <= 21; n++) {
			// Each level's base frame is five per level, starting again at 0 from level 11. Levels
			// 1 to 3 expect 1 plus their skulls over the base, the rest only the base. For
			// example, level 2 is 5 + 1 + 1 = 7, and level 12 is 5.
			int first = (n <= 10 ? n - 1 : n - 11) * 5;
			assertEquals("level " + n, n <= 3 ? first + 1 + skulls[n - 1] : first, buttons.get(n - 1).getFrame());
		}

		// A tap at this spot must not leave level select within 1.5 seconds.
		host.tap(272, 51);
		host.run(1.5f);
		assertTrue(SpiG.state instanceof LevelSelectState);
		// This button opens the general tutorial again, and BACK returns to level select.
		host.tap(456, 296);
		assertTrue(host.runUntil(GeneralTutorialState.class, 0.1f));
		host.key("BACK");
		assertTrue(host.runUntil(LevelSelectState.class, 0.1f));
		host.tap(32, 301);
		assertTrue(host.runUntil(MenuState.class, 2));
		host.tap(240, 190);
		assertTrue(host.runUntil(LevelSelectState.class, 2));

		host.tap(144, 51);
		// Its first frame has run update() too: the text shows the progress it computed
		assertTrue(host.runUntil(LoadingScreen.class, 2));
		// The loading text must be the localized LOADING string, three dots and a percentage.
		String progress = text(members(SpiG.state, SpiText.class).get(0));
		assertTrue(progress, progress.matches(SpiG.getString("LOADING") + "\\.\\.\\. \\d+%"));
		assertTrue(host.runUntil(PlayState.class, 10));
		assertEquals(2, SpiG.level);
		assertEquals("data/levels/level2.tmx", Registry.mapLevel);
	}

	@Test
	public void cloudPanelSignsInSyncsAndCloses() {
		launchToMenu();
		CloudManager cloud = openCloud();
		// The panel's texts are taken by position: sign-in, auto-sync, sync and info at indices 4
		// to 7.
		SpiText sign = (SpiText) cloud.members.get(4), autoSync = (SpiText) cloud.members.get(5);
		SpiText sync = (SpiText) cloud.members.get(6), info = (SpiText) cloud.members.get(7);
		assertEquals(SpiG.getString("CLOUD_SAVE_SIGN_IN"), text(sign));
		assertFalse(autoSync.visible);
		// Before sign-in, a tap at the auto-sync spot leaves the setting off.
		host.tap(100, 137);
		assertFalse(GamePreferences.autoSync);

		host.tap(100, 97);
		assertTrue(SpiG.googleGames.isSignedIn() && GamePreferences.usingCloud);
		assertEquals(SpiG.getString("CLOUD_SAVE_SIGN_OFF"), text(sign));
		assertTrue(autoSync.visible && sync.visible && !info.visible);
		host.tap(100, 177); // an empty cloud: the sync ends and uploads the local progress
		assertEquals("Game loaded from cloud.", text(info));
		host.tap(100, 137);
		assertTrue(GamePreferences.autoSync && !sync.visible);
		assertEquals(SpiG.getString("CLOUD_SAVE_AUTO_SYNC_ON"), text(autoSync));
		// Won levels, as PlayState saves them: with auto-sync on they go to the cloud
		GameTracker.saveLevelScore(1, 2);
		GameTracker.saveLevelScore(2, 1);

		// Signing out clears usingCloud and hides both sync controls.
		host.tap(100, 97);
		assertFalse(SpiG.googleGames.isSignedIn() || GamePreferences.usingCloud);
		assertFalse(autoSync.visible || sync.visible);
		assertEquals(SpiG.getString("CLOUD_SAVE_SIGN_IN"), text(sign));
		// Closing hides and deactivates the panel and makes the menu's first button active again.
		host.tap(66, 251);
		assertFalse(cloud.visible || cloud.active);
		assertTrue(members(SpiG.state, SpiButton.class).get(0).active);

		// Another device with scores of its own: its save, made on an older cloud version, is a conflict
		// that the manual sync merges, keeping the higher score of each level
		prefs().clear().putString("level01", "1").commit();
		launchToMenu();
		cloud = openCloud();
		sync = (SpiText) cloud.members.get(6);
		info = (SpiText) cloud.members.get(7);
		// Signs in, then the two auto-sync taps turn the setting on for level 3's score and off
		// again before level 4's.
		host.tap(100, 97);
		host.tap(100, 137);
		GameTracker.saveLevelScore(3, 3);
		host.tap(100, 137);
		GameTracker.saveLevelScore(4, 1); // with auto-sync off: not in the cloud, kept by the sync
		// Sync shows only while auto-sync is off.
		assertTrue(sync.visible);
		host.tap(100, 177);
		assertFalse(sync.visible);
		assertEquals("Game loaded from cloud.", text(info));
		// Level 1 takes the cloud's 2 over the local 1, level 2 comes from the cloud, and levels 3
		// and 4 come from this device, which opens up to level 5.
		assertEquals(2, GameTracker.getSkullsOnLevel(1));
		assertEquals(1, GameTracker.getSkullsOnLevel(2));
		assertEquals(3, GameTracker.getSkullsOnLevel(3));
		assertEquals(1, GameTracker.getSkullsOnLevel(4));
		assertEquals(5, GameTracker.maxLevelOpen);
		// The merged score must also reach the stored preferences, not only GameTracker.
		assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, 0).getString("level01", ""));
		host.key("BACK");
		// BACK first closes the panel, not the activity.
		assertFalse(cloud.visible || host.activity.isFinishing());
		assertTrue(SpiG.state instanceof MenuState);
		// Stopping the activity reaches the games service (SpiAndroid's _googleGames), which signs out
		assertTrue(SpiG.googleGames.isSignedIn());
		host.controller.stop();
		assertFalse(SpiG.googleGames.isSignedIn());
	}

	private void launchToMenu() {
		host = GameHost.launch();
		// Up to six seconds allows the preloader to reach the menu.
		assertTrue(host.runUntil(MenuState.class, 6));
	}

	private CloudManager openCloud() {
		// Opens the cloud panel. The next tap lands on a menu button under the panel and must
		// start no activity.
		host.tap(308, 295);
		CloudManager cloud = members(SpiG.state, CloudManager.class).get(0);
		assertTrue(cloud.visible && cloud.active);
		host.tap(172, 295);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return cloud;
	}

	private static SharedPreferences.Editor prefs() {
		// The same preferences file the game reads, so edits made before launch take effect.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, 0).edit();
	}

	private static String nextUrl() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static SpiButton muteButton() {
		// The mute button is identified by its x position of 435.
		for (SpiButton button : members(SpiG.state, SpiButton.class))
			if (button.x == 435)
				return button;
		return null;
	}

	/** The page whose picture shows (pictures and captions alternate in the group). */
	private static int tutorialPage() {
		Tutorial tutorial = members(SpiG.state, Tutorial.class).get(0);
		for (int i = 0; i < tutorial.members.size; i += 2)
			if (tutorial.members.get(i).visible)
				return i / 2;
		return -1;
	}

	private static <T> Array<T> members(SpiGroup group, Class<T> type) {
		Array<T> found = new Array<T>();
		for (SpiBasic member : group.members)
			if (type.isInstance(member))
				found.add(type.cast(member));
		return found;
	}

	/** SpiText gives no view of its text. */
	private static String text(SpiText text) {
		return ReflectionHelpers.getField(text, "_text");
	}

	/**
	 * Counts AdView instances in the tree by recursing through every ViewGroup.
	 */
	private static int adViews(View view) {
		int count = view instanceof AdView ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += adViews(((ViewGroup) view).getChildAt(i));
		return count;
	}
}
