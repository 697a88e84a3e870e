package com.pelvinor.defendyourcrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.pelvinor.defendyourcrypt.entities.Tutorial;
import com.pelvinor.defendyourcrypt.entities.buttons.PauseButton;
import com.pelvinor.defendyourcrypt.entities.thieves.Thief;
import com.pelvinor.defendyourcrypt.entities.traps.FloorTrap;
import com.pelvinor.defendyourcrypt.entities.traps.Trap;
import com.pelvinor.defendyourcrypt.entities.traps.TrapFactory;
import com.pelvinor.defendyourcrypt.states.GeneralTutorialState;
import com.pelvinor.defendyourcrypt.states.LevelSelectState;
import com.pelvinor.defendyourcrypt.states.LoadingScreen;
import com.pelvinor.defendyourcrypt.states.MenuState;
import com.pelvinor.defendyourcrypt.states.PlayState;
import com.pelvinor.spiller.SpiBasic;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.plugin.store.SpiPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Play: a level played from the level select (tutorial, waves, HUD, pause, traps, loss, win). */
@RunWith(RobolectricTestRunner.class)
public class PlayJobTest {

	@Test
	public void levelTutorialWavesHudPauseDebugKeysTheftsAndReplay() {
		GameHost host = toLevelSelect(2);
		enter(host, 2);
		assertTrue(tutorial().visible);
		assertFalse(Registry.thievesManager.isStarted());
		for (int i = 0; i < 3; i++)
			host.key("RIGHT");
		assertFalse(tutorial().visible);
		assertTrue(Registry.thievesManager.isStarted());
		assertTrue(((SpiBasic) field(SpiG.state, "_waveText")).visible);
		assertEquals("WAVE 1", text("_waveText"));

		host.touch(455, 260, 1, 1); // down arrow
		assertEquals(10, SpiG.camera.scroll.y, 1);
		host.touch(455, 111, 1, 1); // up arrow
		assertEquals(0, SpiG.camera.scroll.y, 0.5f);

		host.key("D");
		assertTrue(SpiG.visualDebug);
		host.key("D");
		assertFalse(SpiG.visualDebug);
		host.key("E");
		assertTrue(Registry.level.visible);
		host.key("S");
		String grab = ShadowLog.getLogsForTag("SpiScreenGrab").get(0).msg.replace("Saved ", "");
		assertTrue(Gdx.files.local(grab).exists());

		Thief thief = walkerAt(host, 390);
		float x = thief.x;
		host.touch(457, 190, 1, 1); // sand glass: three times as fast while held
		assertEquals(x - 75, thief.x, 5);
		assertEquals(1, SpiG.timeScale, 0);

		host.tap(24, 25); // pause
		assertPauseScreen(true);
		x = thief.x;
		host.run(1);
		assertEquals(x, thief.x, 0);
		host.tap(24, 25);
		assertPauseScreen(false);
		host.key("BACK");
		assertPauseScreen(true);
		host.key("BACK");
		assertPauseScreen(false);

		// Nobody stops the five thieves: the fourth theft loses the level
		for (int i = 0; i < 60 * 60 && Registry.thievesManager.active; i++)
			host.frame();
		assertFalse(Registry.thievesManager.active);
		assertEquals("WAVE 2", text("_waveText"));
		assertEquals(SpiG.getString("STOLEN"), text("_bigText"));
		assertEquals(4, ((SpiSprite) field(SpiG.state, "_skullCounter")).getFrame());
		assertFalse(((SpiBasic) field(SpiG.state, "_nextLevelButton")).visible);
		host.key("BACK"); // the pause button is off: so is BACK
		assertFalse(SpiG.getPause());

		SpiState lost = SpiG.state;
		host.tap(240, 295); // replay
		host.frame();
		assertNotSame(lost, SpiG.state);
		assertFalse(SpiG.getPauseGroup().members.contains((SpiBasic) field(lost, "_showTutorialButton"), true));
		assertTrue(SpiG.state instanceof PlayState);
		assertEquals(4, Registry.skull);
		assertFalse(tutorial().visible); // seen once
		assertTrue(Registry.thievesManager.isStarted());

		SpiG.level = 0; // as after the guided tutorial: level 1
		SpiG.switchState(new PlayState());
		host.frame();
		assertEquals(1, SpiG.level);
		assertTrue(tutorial().visible);
	}

	@Test
	public void trapsBoughtFiredReloadedAndLevelWon() {
		GameHost host = toLevelSelect(1);
		enter(host, 1);
		for (int i = 0; i < 3; i++)
			host.key("RIGHT");
		Trap arrow = (Trap) TrapFactory.getArrowTraps().members.get(0);
		Trap floor = (Trap) TrapFactory.getFloorTraps().members.get(0);
		host.tap(20, 220);
		assertTrue(arrow.isBought());
		assertEquals(1, Registry.skull);
		host.tap(260, 240); // 3 skulls needed: it stays locked
		assertFalse(floor.isBought());
		assertEquals(1, Registry.skull);

		walkerAt(host, 200);
		host.tap(20, 220);
		assertTrue(arrow.isActive());
		host.run(1);
		assertEquals(2, Registry.skull); // a kill earns a skull
		assertTrue(arrow.isReloading());
		host.tap(20, 220);
		assertEquals(0, Registry.arrows.countLiving());
		host.run(2);
		assertFalse(arrow.isReloading());

		walkerAt(host, 200); // the first of wave 2 dies, the second steals
		host.tap(20, 220);
		host.run(1);
		assertEquals(3, Registry.skull);
		for (int i = 0; i < 30 * 60 && SpiG.score == 0; i++)
			host.frame();
		assertEquals(SpiG.getString("SAFE"), text("_bigText"));
		assertEquals(2, SpiG.score);
		assertEquals(1, ((SpiSprite) field(SpiG.state, "_skullCounter")).getFrame());
		assertEquals(2, GameTracker.getSkullsOnLevel(1));
		assertEquals("2", SpiPreferences.initPreferences(Constants.PREF_NAME).getString("level01", "0"));
		assertEquals(2, GameTracker.maxLevelOpen);

		host.tap(455, 295); // next level
		assertTrue(host.runUntil(LoadingScreen.class, 1));
		assertTrue(host.runUntil(PlayState.class, 5));
		assertEquals(2, SpiG.level);
	}

	/**
	 * Level, tap point of its first trap, thief x at which to fire it: floor, fire, crusher (only a thief well
	 * under it), spikes, animal, flood. The arrow trap kills in the test above.
	 */
	private static final int[][] KILLS = { { 2, 260, 240, 255 }, { 3, 420, 220, 375 }, { 4, 220, 200, 218 },
			{ 5, 360, 200, 385 }, { 6, 300, 180, 330 }, { 7, 140, 180, 180 } };

	@Test
	public void eachTrapKindKills() {
		GameHost host = toLevelSelect(7);
		for (int[] k : KILLS) {
			enter(host, k[0]);
			for (int i = 0; i < 3; i++)
				host.key("RIGHT");
			host.tap(k[1], k[2]);
			assertTrue(TrapFactory.getAllTraps().get(0).isBought()); // the level's first trap
			int skulls = Registry.skull;
			Thief victim = walkerAt(host, k[3]);
			host.tap(k[1], k[2]);
			for (int i = 0; i < 5 * 60 && Registry.skull == skulls; i++)
				host.frame();
			assertEquals("level " + k[0], skulls + 1, Registry.skull);
			Trap trap = TrapFactory.getAllTraps().get(0); // reloaded, it fires again
			for (int i = 0; i < 15 * 60 && (trap.isActive() || trap.isReloading()); i++)
				host.frame();
			host.tap(k[1], k[2]);
			assertTrue("level " + k[0], trap.isActive());
			if (trap instanceof FloorTrap) { // tracking a thief that has left it (its victim), it closes all the same
				assertFalse(trap.overlaps(victim));
				((FloorTrap) trap).startTracking(victim);
				host.run(1.5f);
				assertTrue(trap.isReloading());
			}
			host.tap(24, 25);
			host.tap(35, 300); // back
			assertTrue(host.runUntil(LevelSelectState.class, 2));
		}
	}

	/** Launches the game and reaches the level select with levels 1 to open unlocked. */
	private static GameHost toLevelSelect(int open) {
		GameHost host = GameHost.launch();
		assertTrue(host.runUntil(MenuState.class, 10));
		if (open > 1)
			GameTracker.saveLevelScore(open - 1, 1);
		host.tap(240, 185);
		assertTrue(host.runUntil(GeneralTutorialState.class, 2));
		for (int i = 0; i < 7; i++)
			host.key("RIGHT");
		assertTrue(host.runUntil(LevelSelectState.class, 1));
		return host;
	}

	/**
	 * Taps the level's button and waits for it to play. The random numbers are fixed from then on (PlayState
	 * seeds them from Math.random): a thief meeting an animal kills it first with a 25% chance.
	 */
	private static void enter(GameHost host, int level) {
		host.tap(80 + (level - 1) % 6 * 64, 51 + (level - 1) / 6 * 60);
		assertTrue(host.runUntil(PlayState.class, 5));
		assertEquals(level, SpiG.level);
		SpiG.setGlobalSeed(1);
	}

	/** Runs until a thief that is still walking has reached x (they walk left), and returns it. */
	private static Thief walkerAt(GameHost host, float x) {
		for (int f = 0; f < 30 * 60; f++) {
			for (SpiBasic b : Registry.thievesManager.members) {
				Thief t = (Thief) b;
				if (t.exists && !t.duringDeath() && t.x <= x)
					return t;
			}
			host.frame();
		}
		throw new AssertionError("no thief reached " + x);
	}

	private static Tutorial tutorial() {
		for (SpiBasic b : SpiG.state.members)
			if (b instanceof Tutorial)
				return (Tutorial) b;
		return null;
	}

	/** The pause screen's buttons (back, replay, mute, tweet, tutorial) show exactly while paused. */
	private static void assertPauseScreen(boolean paused) {
		assertEquals(paused, SpiG.getPause());
		int shown = 0;
		for (SpiBasic b : SpiG.getPauseGroup().members)
			if (b instanceof SpiButton && !(b instanceof PauseButton) && b.visible)
				shown++;
		assertEquals(paused ? 5 : 0, shown);
	}

	private static Object field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	private static String text(String field) {
		return (String) field(field(SpiG.state, field), "_text");
	}
}
