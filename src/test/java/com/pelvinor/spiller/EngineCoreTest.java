package com.pelvinor.spiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pelvinor.defendyourcrypt.GameHost;
import com.pelvinor.spiller.event.ISpiCollision;
import com.pelvinor.spiller.plugin.SpiMath;
import com.pelvinor.spiller.plugin.SpiTimer;
import com.pelvinor.spiller.plugin.flash.event.Listener;

/** Engine core through the game loop: motion and tilemap collision, overlap, group order, pause, state switches, timers, random. */
@RunWith(RobolectricTestRunner.class)
public class EngineCoreTest {

	/** A state that collides its bodies with its map after each update, as PlayState does. */
	static class Arena extends SpiState {
		final SpiTilemap map = new SpiTilemap();
		final SpiGroup bodies = new SpiGroup();

		Arena() {
			add(map);
			add(bodies);
		}

		@Override
		public void update() {
			super.update();
			SpiG.collide(bodies, map);
		}
	}

	/** A state that counts its create() calls and remembers its destroy(). */
	public static class Screen extends SpiState {
		int creates;
		boolean destroyed;

		@Override
		public void create() {
			creates++;
		}

		@Override
		public void destroy() {
			destroyed = true;
			super.destroy();
		}
	}

	/** Launches the game and makes the state current on the next frame. */
	static GameHost start(SpiState state) {
		GameHost host = GameHost.launch();
		SpiG.switchState(state);
		host.frame();
		return host;
	}

	/** A box falling with gravity 400. */
	static SpiObject body(float x, float y, float width, float height) {
		SpiObject body = new SpiObject();
		body.reset(x, y);
		body.width = width;
		body.height = height;
		body.acceleration.y = 400;
		return body;
	}

	/** Writes "[name]" as it updates (pre, update, post) and "name" as it draws. */
	private static SpiBasic probe(final StringBuilder log, final String name) {
		return new SpiBasic() {
			@Override
			public void preUpdate() {
				log.append('[');
			}

			@Override
			public void update() {
				log.append(name);
			}

			@Override
			public void postUpdate() {
				log.append(']');
			}

			@Override
			public void draw() {
				log.append(name);
			}
		};
	}

	@Test
	public void motionAndCollisionWithTilemap() {
		Arena arena = new Arena();
		GameHost host = start(arena);
		// Eight columns: a wall tile at column 5 of row 7, the floor on row 8; placed at -10, 50 as PlayState
		// places its level, so the wall starts at x 90 and the floor at y 210
		String empty = "0,0,0,0,0,0,0,0\n";
		arena.map.loadMap(empty.repeat(7) + "0,0,0,0,0,1,0,0\n1,1,1,1,1,1,1,1\n", "atlas/atlas6.txt:tiles", 20, 20, 0, 1, 1);
		arena.map.x = -10;
		arena.map.y = 50;
		SpiObject faller = body(0, 50, 10, 10);
		faller.maxVelocity.y = 100;
		// The walker keeps pushing into the wall; drag stops the slider after 25 pixels
		SpiObject walker = body(10, 200, 10, 10);
		walker.acceleration.x = 200;
		walker.maxVelocity.x = 50;
		SpiObject slider = body(10, 200, 10, 10);
		slider.velocity.x = 100;
		slider.drag.x = 200;
		arena.bodies.add(faller);
		arena.bodies.add(walker);
		arena.bodies.add(slider);

		host.run(1);
		assertEquals(100, faller.velocity.y, 0.01f);
		assertEquals(137.5f, faller.y, 3);
		assertFalse(faller.isTouching(SpiObject.ANY));

		host.run(1.5f);
		assertEquals(200, faller.y, 0.01f);
		assertEquals(0, faller.velocity.y, 0);
		assertTrue(faller.isTouching(SpiObject.FLOOR));
		assertEquals(80, walker.x, 0.01f);
		assertEquals(200, walker.y, 0.01f);
		assertTrue(walker.isTouching(SpiObject.RIGHT) && walker.isTouching(SpiObject.FLOOR));
		assertEquals(35, slider.x, 0.5f);
		assertEquals(0, slider.velocity.x, 0);
	}

	@Test
	public void overlapCallsOncePerPair() {
		final SpiGroup group = new SpiGroup();
		float[] corners = { 0, 5, 12, 2 };
		for (float corner : corners) {
			SpiObject box = body(corner, corner, 10, 10);
			group.add(box);
		}
		group.members.get(3).exists = false;
		final StringBuilder pairs = new StringBuilder();
		ISpiCollision record = (a, b) -> pairs.append("abcd".charAt(group.members.indexOf(a, true)))
				.append("abcd".charAt(group.members.indexOf(b, true))).append(' ');

		assertTrue(SpiG.overlap(group, group, record));
		assertEquals("ab bc ", pairs.toString());
		pairs.setLength(0);
		SpiG.overlap(group.members.get(0), group, record);
		assertEquals("ab ", pairs.toString());
		assertFalse(SpiG.overlap(group.members.get(2), group.members.get(0), record));
	}

	@Test
	public void groupOrderAndPause() {
		StringBuilder log = new StringBuilder();
		SpiState state = new SpiState();
		SpiGroup inner = new SpiGroup();
		SpiBasic c = probe(log, "c"), d = probe(log, "d"), e = probe(log, "e");
		c.visible = false;
		d.active = false;
		e.exists = false;
		state.add(probe(log, "a"));
		state.add(inner);
		inner.add(probe(log, "b"));
		inner.add(c);
		state.add(d);
		state.add(e);
		GameHost host = start(state);
		log.setLength(0);
		host.frame();
		assertEquals("[a][b][c]abd", log.toString());

		// While paused only the pause group runs (and is drawn over the state), and timers wait
		StringBuilder events = new StringBuilder();
		Listener listener = event -> events.append(event.type).append(' ');
		SpiG.getStage().addEventListener("pauseIn", listener);
		SpiG.getStage().addEventListener("pauseOut", listener);
		SpiG.getPauseGroup().add(probe(log, "p"));
		SpiG.setDisablePause(false);
		SpiG.setPause(true);
		SpiTimer timer = new SpiTimer().start(1);
		log.setLength(0);
		host.frame();
		assertEquals("[p]abdp", log.toString());
		host.run(0.5f);
		assertEquals(1, timer.getTimeLeft(), 0);

		SpiG.setDisablePause(true);
		SpiG.setPause(false);
		assertTrue(SpiG.getPause());
		SpiG.setDisablePause(false);
		SpiG.setPause(false);
		log.setLength(0);
		host.frame();
		assertEquals("[a][b][c]abd", log.toString());
		assertEquals("pauseIn pauseOut ", events.toString());
		SpiG.getStage().removeEventListener("pauseIn", listener);
		SpiG.getStage().removeEventListener("pauseOut", listener);
	}

	@Test
	public void stateSwitchBetweenFrames() {
		Screen first = new Screen();
		final boolean[] memberDestroyed = { false };
		first.add(new SpiBasic() {
			@Override
			public void destroy() {
				memberDestroyed[0] = true;
			}
		});
		GameHost host = start(first);
		assertSame(first, SpiG.state);
		assertEquals(1, first.creates);
		final int[] fired = { 0 };
		new SpiTimer().start(0.1f, t -> fired[0]++);

		Screen second = new Screen();
		SpiG.switchState(second);
		assertSame(first, SpiG.state);
		assertFalse(first.destroyed);
		host.frame();
		assertSame(second, SpiG.state);
		assertTrue(first.destroyed && memberDestroyed[0]);
		assertEquals(1, second.creates);

		SpiG.resetState();
		assertSame(second, SpiG.state);
		host.frame();
		assertTrue(SpiG.state instanceof Screen);
		assertNotSame(second, SpiG.state);
		assertTrue(second.destroyed);
		assertEquals(1, ((Screen) SpiG.state).creates);
		// The old state's timer went with it
		host.run(0.5f);
		assertEquals(0, fired[0]);
	}

	@Test
	public void timerLoops() {
		GameHost host = start(new SpiState());
		final int[] calls = { 0 };
		SpiTimer timer = new SpiTimer();
		// As ThievesManager: the first loop waits longer, the callback sets the next loops' time
		timer.start(1, 3, t -> {
			calls[0]++;
			t.time = 0.5f;
		});
		host.run(0.5f);
		assertEquals(0, calls[0]);
		assertEquals(0.5f, timer.getProgress(), 0.05f);
		assertEquals(0.5f, timer.getTimeLeft(), 0.05f);
		host.run(0.55f);
		assertEquals(1, calls[0]);
		assertFalse(timer.finished);
		host.run(1);
		assertEquals(3, calls[0]);
		assertTrue(timer.finished);
		assertEquals(0, timer.getTimeLeft(), 0);
		host.run(1);
		assertEquals(3, calls[0]);
	}

	@Test
	public void seededRandomRepeats() {
		SpiG.setGlobalSeed(0.25f);
		float[] numbers = new float[8];
		for (int i = 0; i < numbers.length; i += 2) {
			numbers[i] = SpiG.random();
			numbers[i + 1] = SpiMath.rand(1, 6);
		}
		// A replay restarts the numbers from the recorded seed (RecorderManager)
		SpiG.setGlobalSeed(SpiG.getGlobalSeed());
		for (int i = 0; i < numbers.length; i += 2) {
			float number = SpiG.random();
			assertEquals(numbers[i], number, 0);
			assertTrue(number >= 0 && number < 1);
			int dice = SpiMath.rand(1, 6);
			assertEquals(numbers[i + 1], dice, 0);
			assertTrue(dice >= 1 && dice <= 6);
		}
		assertTrue(numbers[0] != numbers[2] || numbers[2] != numbers[4]);
		SpiG.generateNewGlobalSeed();
		assertTrue(SpiG.random() != numbers[0] || SpiG.random() != numbers[2]);
	}
}
