/*
 * Checks engine systems through the running game: asset groups, localized strings, mouse and key
 * state in game coordinates, and replay of a recording. Each input test switches to a Probe state
 * that logs every frame's input as one string, plus one SpiG.random() value. The tests then
 * compare those logs with expected strings or with a replayed Probe. probe() runs one frame so the
 * switch takes effect, then clears the logs, so that index 0 is the first frame after the call.
 */
package com.pelvinor.spiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.GameHost;
import com.pelvinor.defendyourcrypt.states.MenuState;
import com.pelvinor.spiller.system.SpiAssetManager;
import com.pelvinor.spiller.system.input.SpiMouse;
import com.pelvinor.spiller.system.replay.SpiReplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Engine systems: asset groups, strings, touches and keys in game coordinates, record and replay. */
@RunWith(RobolectricTestRunner.class)
public class EngineSystemsTest {
	/** A state that notes each frame's input and one random number. */
	public static class Probe extends SpiState {
		/**
		 * One entry a frame, in this order: J/P/R flags, screen x,y, world x,y, active pointer
		 * count, the second finger's world position while it is down, then " LEFT" on the frame
		 * LEFT is first pressed and " D" while D is held.
		 */
		final List<String> input = new ArrayList<String>();
		final List<Float> randoms = new ArrayList<Float>();

		@Override
		public void update() {
			super.update();
			SpiMouse m = SpiG.mouse;
			// The second finger's world position, while it is down
			SpiPoint second = m.getWorldPosition(1, SpiG.camera, null);
			// The position is looked up every frame but printed only while pointer 1 is pressed.
			String finger = m.pressed(1) ? " " + second.x + "," + second.y : "";
			input.add((m.justPressed() ? "J" : "") + (m.pressed() ? "P" : "") + (m.justReleased() ? "R" : "") + " "
					+ m.screenX + "," + m.screenY + " " + m.x + "," + m.y + " " + m.activePointers + finger
					+ (SpiG.keys.justPressed("LEFT") ? " LEFT" : "") + (SpiG.keys.D ? " D" : ""));
			// One random draw a frame, so a replay must reproduce the random sequence as well as
			// the input.
			randoms.add(SpiG.random());
		}
	}

	private static Probe probe(GameHost host) {
		Probe probe = new Probe();
		// The frame that follows lets the switch take effect. Its log is cleared, so tests start
		// from empty lists.
		SpiG.switchState(probe);
		host.frame();
		probe.input.clear();
		probe.randoms.clear();
		return probe;
	}

	/**
	 * Waits for the menu, bounded by 10, before loading. A level group must then still be loading,
	 * and it must finish within 600 update() calls.
	 */
	@Test
	public void groupLoadsUntilUpdateAnswersTrue() {
		assertTrue(GameHost.launch().runUntil(MenuState.class, 10));
		SpiAssetManager assets = SpiAssetManager.getInstance();
		assets.loadGroup("level3");
		assertTrue(assets.getProgress() < 1);
		for (int steps = 0; !assets.update(); steps++)
			assertTrue(steps < 600);
		assertEquals(1, assets.getProgress(), 0);
		// The loaded map must carry the level's wave data as a map property.
		TiledMap map = assets.get("data/levels/level3.tmx");
		assertNotNull(map.getProperties().get(Constants.WAVE_INFO));
	}

	@Test
	public void stringsAreEnglish() {
		GameHost.launch();
		assertEquals("Loading", SpiG.getString("LOADING"));
		assertEquals("Sign out", SpiG.getString("CLOUD_SAVE_SIGN_OFF"));
	}

	@Test
	public void touchesAndKeysArriveInGameCoordinates() {
		GameHost host = GameHost.launch();
		Probe probe = probe(host);
		SpiG.camera.scroll.set(40, 30);
		// Two fingers at 120,80 and 132,80 (the host sends screen pixels of its 800x480 screen), held for 6 frames
		host.touch(120, 80, 2, 0.1f);
		// World = screen + camera scroll: 120 + 40 = 160 and 80 + 30 = 110. The second finger at
		// 132 gives 172.
		assertEquals("JP 120.0,80.0 160.0,110.0 2 172.0,110.0", probe.input.get(0));
		assertEquals("P 120.0,80.0 160.0,110.0 2 172.0,110.0", probe.input.get(1));
		// 0.1 s is 6 frames at 60 per second. Frames 0 to 5 are pressed, frame 6 reports the
		// release with 0 pointers, and frame 7 is idle, for 8 entries.
		assertEquals("R 120.0,80.0 160.0,110.0 0", probe.input.get(6));
		assertEquals(" 120.0,80.0 160.0,110.0 0", probe.input.get(7));
		assertEquals(8, probe.input.size());
		// After release the mouse still reports the last world position.
		assertEquals(160, SpiG.mouse.getWorldPosition().x, 0);

		probe.input.clear();
		host.key("LEFT", true);
		host.key("D", true);
		host.frame();
		host.frame();
		host.key("LEFT", false);
		host.key("D", false);
		host.frame();
		// Frame 0 sees LEFT just pressed and D held. Frame 1 shows only D, and the frame after
		// both keys go up shows neither.
		assertTrue(probe.input.get(0).endsWith(" LEFT D"));
		assertTrue(probe.input.get(1).endsWith(" 0 D"));
		assertTrue(probe.input.get(2).endsWith(" 0"));
	}

	@Test
	public void recordReplaysTheSameFramesAndRandomNumbers() {
		GameHost host = GameHost.launch();
		Probe live = probe(host);
		// Records from here; stopRecording hands the recording back as a string.
		SpiG.recordReplay(false);
		host.play("tap 100 50; wait 0.2; hold 300 200 0.3; tap2 50 60; key LEFT; keydown D; wait 0.1; keyup D");
		String record = SpiG.stopRecording();
		int frames = live.input.size();

		assertTrue(SpiG.verifyReplay(record));
		// Changing one recorded coordinate, or dropping the last line, must make verification
		// fail.
		assertFalse(SpiG.verifyReplay(record.replace("300.0,200.0", "301.0,200.0")));
		assertFalse(SpiG.verifyReplay(record.substring(0, record.lastIndexOf('\n'))));

		Probe replay = new Probe();
		int total = SpiG.getTotal();
		// The new Probe replays the recording. Each replayed frame must advance getTotal by one,
		// as live frames do.
		SpiG.loadReplay(record, replay);
		for (int i = 0; i < frames; i++)
			host.frame();
		assertEquals(total + frames, SpiG.getTotal());
		assertTrue(SpiReplay.isReplaying());
		// Same input strings and same random numbers, frame for frame.
		assertEquals(live.input, replay.input);
		assertEquals(live.randoms, replay.randoms);
		// One frame past the recording ends the replay.
		host.frame();
		assertFalse(SpiReplay.isReplaying());
	}
}
