/*
 * Robolectric tests that drive the game with GameHost's tap, touch, key, play and run calls, then
 * check the game's global state. openCheats waits for the menu and enters the key combination that
 * opens the cheat menu. Each test then works through one group of cheat menu entries: the thief
 * grid, unlock and erase, the guided tutorial, and recording and replay.
 */
package com.pelvinor.defendyourcrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.pelvinor.defendyourcrypt.cheats.entities.ThiefDummy;
import com.pelvinor.defendyourcrypt.cheats.states.CheatMenu;
import com.pelvinor.defendyourcrypt.cheats.states.RecordingState;
import com.pelvinor.defendyourcrypt.states.LevelSelectState;
import com.pelvinor.defendyourcrypt.states.MenuState;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;

/** The cheat menu (D+Y+C): thief grid, unlock, erase, guided tutorial, record and replay of a level. */
@RunWith(RobolectricTestRunner.class)
public class CheatMenuTest {

	private static GameHost openCheats(GameHost host) {
		// Allows up to ten seconds for the launch to reach MenuState. runUntil reports whether it
		// got there.
		assertTrue(host.runUntil(MenuState.class, 10));
		// D and Y are held while C is pressed and released, then both are let go.
		host.play("keydown D; keydown Y; key C; keyup D; keyup Y");
		assertTrue(host.runUntil(CheatMenu.class, 1));
		return host;
	}

	private static int style() {
		// The state exposes no getter for _style, so it is read through reflection.
		return ReflectionHelpers.getField(SpiG.state, "_style");
	}

	@Test
	public void thievesUnlockAndErase() {
		GameHost host = openCheats(GameHost.launch());
		host.tap(40, 40);
		host.run(0.5f);
		// Relies on the grid being the third member of the cheat state.
		SpiGroup grid = (SpiGroup) SpiG.state.members.get(2);
		assertEquals(30, grid.size());
		host.touch(100, 200, 2, 0);
		assertEquals(2, style());
		assertEquals(30, grid.size());
		host.touch(300, 200, 2, 0);
		host.touch(300, 200, 2, 0);
		assertEquals(1, style());
		ThiefDummy dummy = (ThiefDummy) grid.members.get(0);
		host.touch(100, 200, 3, 0);
		// The delta of 0 requires the exact speed constant.
		assertEquals(Constants.SPEED, dummy.velocity.x, 0);
		assertTrue(dummy.x > 0);

		// Mute is turned on here so the erase below can be seen clearing it.
		host.key("BACK");
		host.tap(455, 25); // mute, kept in the settings
		assertTrue(GamePreferences.mute);
		openCheats(host).tap(40, 72);
		// Unlock must open past the last level and give level 21 three skulls.
		assertTrue(GameTracker.maxLevelOpen > Constants.TOTAL_LEVELS);
		assertEquals(3, GameTracker.getSkullsOnLevel(21));

		// Erase resets the scores, the open level and the mute setting.
		host.tap(40, 104);
		assertEquals(0, GameTracker.getSkullsOnLevel(1));
		assertEquals(1, GameTracker.maxLevelOpen);
		assertFalse(GamePreferences.mute);
	}

	@Test
	public void guidedTutorial() {
		GameHost host = openCheats(GameHost.launch());
		host.tap(40, 136);
		host.run(0.5f);
		assertEquals(0, SpiG.level);
		host.touch(455, 280, 1, 1); // step 1: scroll down with the HUD arrow
		host.run(8); // step 2: the first thief walks in, step 3 freezes it
		assertFalse(Registry.thievesManager.active);
		host.tap(260, 240); // buys the floor trap: step 4
		assertEquals(2, Registry.skull);
		assertTrue(Registry.thievesManager.active);
		host.run(1.1f);
		host.tap(260, 240); // opens it under the thief: step 5
		host.run(3);
		// No living thieves are left after the trap has had three seconds to work.
		assertEquals(0, Registry.thievesManager.countLiving());
		host.run(18); // the next thief steals: step 6
		host.tap(240, 160);
		host.run(0.5f);
		assertTrue(SpiG.state instanceof LevelSelectState);
	}

	@Test
	public void recordAndReplay() throws Exception {
		// user.home points at a fresh temporary directory so the one record file can be found. The
		// finally block restores it and deletes the files even when an assertion fails.
		String userHome = System.getProperty("user.home");
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		try {
			recordAndReplay(home);
		} finally {
			System.setProperty("user.home", userHome);
			for (File file : home.listFiles())
				file.delete();
			home.delete();
		}
	}

	private void recordAndReplay(File home) throws Exception {
		GameHost host = openCheats(GameHost.launch());
		SpiG.level = 0; // as on a fresh start or after the guided tutorial
		host.tap(40, 166);
		assertTrue(SpiG.state instanceof RecordingState);
		assertEquals(1, SpiG.level);
		host.key("RIGHT"); // the last two of the level's three tutorial pages
		host.key("RIGHT");
		assertTrue(RecorderManager.isRecording());
		// A script of waits and taps at one spot, which must bring the score to 3.
		host.play("wait 1; tap 20 220; wait 9.5; tap 20 220; wait 6.3; tap 20 220; wait 3.1; tap 20 220; wait 3");
		assertEquals(3, SpiG.score);
		File[] records = home.listFiles();
		assertEquals(1, records.length);
		assertTrue(records[0].getName().matches("record_1_\\d+\\.gzip"));
		String record;
		// The file is decompressed and decoded as UTF-8, then its checksum is checked through
		// verifyReplay.
		try (InputStream in = new GZIPInputStream(new FileInputStream(records[0]))) {
			record = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(SpiG.verifyReplay(record));

		host.tap(35, 300);
		host.runUntil(LevelSelectState.class, 2);
		host.key("BACK");
		openCheats(host);
		SpiG.level = 2; // no walkthrough for level 2: refused
		host.tap(40, 196);
		assertTrue(SpiG.state instanceof CheatMenu);
		assertFalse(RecorderManager.isReplaying());

		// The shipped walkthrough starts where recording starts: after the level's tutorial, seen above
		SpiG.level = 1;
		host.tap(40, 196);
		assertTrue(SpiG.state instanceof RecordingState);
		assertTrue(RecorderManager.isReplaying());
		// Twenty-four seconds of frames must be enough for the walkthrough to reach a win.
		host.run(24);
		assertTrue((Boolean) ReflectionHelpers.getField(SpiG.state, "_gameWin"));
		assertEquals(4, Registry.skull); // 5 - 4 for the arrow trap + 1 for each of the three kills

		host.tap(240, 295); // replay again: the level restarts, recorded
		// One frame lets the restarted level begin recording.
		host.frame();
		assertTrue(RecorderManager.isRecording());
		host.tap(24, 25); // left through pause and Back: the recording stops
		host.tap(35, 300);
		assertTrue(host.runUntil(LevelSelectState.class, 2));
		assertFalse(RecorderManager.isRecording());
	}
}
