/*
 * Drives engine classes from outside, the way a caller would: the SpiSave SQL store, the swipe
 * detector, both game pads, the starfield effect, the sprite helper, the bitmap font, the
 * backdrop, the tileblock, managed texture data and the live wallpaper. Each test first brings up
 * a running host, through GameHost.launch or EngineCoreTest.start, and then moves it forward with
 * frames, touches or timed runs. Two tests swap Gdx.gl for a proxy that records glTexSubImage2D
 * arguments, and they put the old GL back before their asserts. drawn() reads the batch's vertex
 * array by reflection to find where regions land. All tests share SpiG's statics: state, camera,
 * batch and mouse.
 */
package com.pelvinor.spiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.GameHost;
import com.pelvinor.device.StandInGL;
import com.pelvinor.spiller.app.SpiLiveWallpaper;
import com.pelvinor.spiller.gl.SpiManagedTextureData;
import com.pelvinor.spiller.gl.SpiSpriteHelper;
import com.pelvinor.spiller.plugin.SpiBackdrop;
import com.pelvinor.spiller.plugin.SpiBitmapFont;
import com.pelvinor.spiller.plugin.powertools.fx.StarfieldFX;
import com.pelvinor.spiller.plugin.store.SpiSave;
import com.pelvinor.spiller.system.input.gestures.swipe.SpiSwipeDetector;
import com.pelvinor.spiller.system.input.pads.SpiControllerPad;
import com.pelvinor.spiller.system.input.pads.SpiDigitalPad;
import com.pelvinor.spiller.system.input.pads.SpiGamePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.function.Consumer;

/** The engine's library parts the game doesn't call, each used as a caller would, in the running game. */
@RunWith(RobolectricTestRunner.class)
public class EngineLibraryTest {
	/**
	 * Before open(), query answers false. A script of two statements runs in order as one query,
	 * since the insert needs the table the first statement made. A statement on a missing table
	 * answers false, and the test expects no exception. select hands back a JDBC ResultSet.
	 */
	@Test
	public void saveCreatesInsertsAndSelects() throws Exception {
		GameHost host = GameHost.launch();
		// Mobile under Robolectric: the sqldroid driver on Robolectric's SQLite.
		assertTrue(SpiG.mobile);
		SpiSave save = new SpiSave(host.activity.getDatabasePath("save.db").getPath());
		assertFalse(save.query("CREATE TABLE t (k TEXT)"));
		save.open();
		assertTrue(save.query("CREATE TABLE scores (level INTEGER, skulls INTEGER); INSERT INTO scores VALUES (3, 2);"));
		assertFalse(save.query("INSERT INTO nowhere VALUES (1)"));
		// The only row is (3, 2), so exactly one row comes back, holding 2.
		ResultSet rs = save.select("SELECT skulls FROM scores WHERE level = 3");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		assertFalse(rs.next());
		save.close();
		assertFalse(save.isReady());
		// A database that can't be opened leaves the store closed.
		SpiSave nowhere = new SpiSave("/nowhere/save.db");
		// The /nowhere directory doesn't exist, so open fails here, and the test expects it to
		// fail without throwing.
		nowhere.open();
		assertFalse(nowhere.isReady());
		assertFalse(nowhere.query("CREATE TABLE t (k TEXT)"));
	}

	@Test
	public void swipeReachesListenerAsSmoothedPath() {
		EngineCoreTest.start(new SpiState());
		final Array<Vector2> got = new Array<Vector2>();
		SpiSwipeDetector swipe = new SpiSwipeDetector(12, (points, pointer) -> got.addAll(points));
		// A zigzag of 17 points 40 screen pixels (24 game units) apart; only the latest 12 are kept.
		swipe.touchDown(40, 234, 0, 0);
		// y alternates between 234 and 264, so each segment turns sharply against the one before
		// it. touchUp at 680 lands on the last drag point (i = 16).
		for (int i = 1; i < 17; i++)
			swipe.touchDragged(40 + 40 * i, i % 2 == 0 ? 234 : 264, 0);
		swipe.touchUp(680, 234, 0, 0);
		assertEquals(12, got.size);
		// Points i = 0 to 16 give 17 in all, and the latest 12 are i = 5 to 16. Point 5 is at
		// screen (240, 264), since an odd i takes y = 264, and that becomes (144, 176) in game
		// units.
		assertEquals(new Vector2(24 * 6, 176), got.first());
		// path(0) gives the smoothed path for pointer 0. It keeps the raw endpoints, but it must
		// be shorter than the raw path and turn at most half as sharply.
		Array<Vector2> path = swipe.path(0);
		assertEquals(got.first(), path.first());
		assertEquals(got.peek(), path.peek());
		assertTrue(length(path) < length(got));
		assertTrue(maxTurn(path) < maxTurn(got) / 2);
	}

	/**
	 * Sum of the distances between consecutive points, so 0 for fewer than two points.
	 */
	private static float length(Array<Vector2> points) {
		float length = 0;
		for (int i = 1; i < points.size; i++)
			length += points.get(i).dst(points.get(i - 1));
		return length;
	}

	/** The largest change of direction between two segments, in radians. */
	private static float maxTurn(Array<Vector2> points) {
		// Stays 0 with fewer than three points, because no pair of segments exists.
		float max = 0;
		for (int i = 2; i < points.size; i++) {
			Vector2 a = points.get(i - 1).cpy().sub(points.get(i - 2));
			Vector2 b = points.get(i).cpy().sub(points.get(i - 1));
			// angleRad gives the signed angle between the two segment vectors, within -pi to pi.
			// The absolute value makes left and right turns count alike.
			max = Math.max(max, Math.abs(a.angleRad(b)));
		}
		return max;
	}

	@Test
	public void padButtonsFollowTouches() {
		GameHost host = EngineCoreTest.start(new SpiState());
		SpiGamePad[] pads = { new SpiDigitalPad(300, 250), new SpiControllerPad(100, 100) };
		// Screen positions of each pad's UP button, one entry per pad, in the same order as pads.
		float[][] up = { { 360, 150 }, { 144, 136 } };
		for (int p = 0; p < pads.length; p++) {
			final SpiGamePad pad = pads[p];
			final StringBuilder seen = new StringBuilder();
			SpiG.state.add(pad);
			// Probe object added after the pad. It writes one character a frame: X if any other
			// direction is pressed, J on the frame UP is first touched, P while it is held, R on
			// its release, and '.' otherwise.
			SpiG.state.add(new SpiBasic() {
				@Override
				public void update() {
					boolean other = pad.pressed("LEFT") || pad.pressed("RIGHT") || pad.pressed("DOWN");
					seen.append(other ? 'X' : pad.justTouching("UP") ? 'J' : pad.pressed("UP") ? 'P' : pad.justRemoved("UP") ? 'R' : '.');
				}
			});
			// A hold of 0.1 s should log J, some P frames and then R. The tap that follows must
			// give J and then R at once, with no X anywhere.
			host.touch(up[p][0], up[p][1], 1, 0.1f);
			host.tap(up[p][0], up[p][1]);
			assertTrue(pad.getClass().getSimpleName() + " " + seen, seen.toString().matches("\\.*JP+R\\.*JR\\.*"));
			// Hidden, then terminated: touches no longer reach the buttons.
			pad.hide();
			// The regex allows any number of dots, so these touches pass only if they add nothing
			// but '.'.
			host.touch(up[p][0], up[p][1], 1, 0.1f);
			pad.show();
			pad.terminate();
			host.touch(up[p][0], up[p][1], 1, 0.1f);
			assertTrue(seen.toString(), seen.toString().matches("\\.*JP+R\\.*JR\\.*"));
		}
	}

	@Test
	public void starfieldRedrawsItsSpriteFromItsStars() {
		GameHost host = EngineCoreTest.start(new SpiState());
		final GL20 gl = Gdx.gl;
		final ByteBuffer[] sent = new ByteBuffer[1];
		// Argument 8 of glTexSubImage2D is the pixel buffer. It is copied at once, since the
		// canvas is redrawn later.
		onTexSubImage(gl, args -> sent[0] = copy((ByteBuffer) args[8]));
		StarfieldFX stars = new StarfieldFX();
		SpiSprite sprite = stars.create(0, 0, 240, 160, 200, StarfieldFX.STARFIELD_TYPE_2D, 0);
		// The background is given as ARGB 0xFF000080, and stars() below reads it from the RGBA8888
		// pixmap as 0x000080ff.
		stars.setBackgroundColor(0xFF000080);
		stars.setStarDepthColors(3);
		// The effect goes before its sprite: it redraws the pixels the sprite then shows.
		SpiG.state.add(stars);
		SpiG.state.add(sprite);
		// The test reads the canvas through the texture data's pixmap and expects it to be the one
		// the effect redraws each frame.
		Pixmap pixels = sprite.getPixels().getTexture().getTextureData().consumePixmap();
		host.frame();
		ByteBuffer before = copy(pixels.getPixels());
		host.frame();
		ByteBuffer after = copy(pixels.getPixels());
		// Stars move between frames, so two consecutive canvases must differ.
		assertNotEquals(before, after);
		// The texture gets the whole canvas, stars and all; no trails.
		assertEquals(after, sent[0]);
		// Of 200 stars, between 181 and 200 must show as separate lit pixels.
		int lit = stars(pixels, 0x000080ff)[0];
		assertTrue(lit + "", lit > 180 && lit <= 200);

		// 3D: the stars fly out from the centre and brighten.
		stars = new StarfieldFX();
		// With no background set, the 3D canvas background reads as opaque black, 0x000000ff.
		sprite = stars.create(0, 0, 240, 160, 40, StarfieldFX.STARFIELD_TYPE_3D, 0);
		SpiG.state.add(stars);
		SpiG.state.add(sprite);
		pixels = sprite.getPixels().getTexture().getTextureData().consumePixmap();
		// 20/60 s, about 20 frames at 60 per second, between each sample.
		host.run(20 / 60f);
		int[] early = stars(pixels, 0x000000ff);
		host.run(20 / 60f);
		int[] late = stars(pixels, 0x000000ff);
		// Restored before the asserts, so a failing assert can't leave the recording proxy in
		// Gdx.gl for later tests.
		Gdx.gl = gl;
		// late[0] > 1 means at least two stars show. Brightest red and farthest distance must both
		// have grown.
		assertTrue(late[0] > 1 && late[1] > early[1] && late[2] > early[2]);
	}

	@Test
	public void spriteHelperDrawsScaledAndUploadsInsideItsTexture() {
		EngineCoreTest.start(new SpiState());
		final GL20 gl = Gdx.gl;
		final int[] sent = new int[4];
		onTexSubImage(gl, args -> {
			for (int i = 0; i < 4; i++)
				sent[i] = (Integer) args[2 + i];
		});
		// A 128x128 pixmap shown at 256x256: a rectangle is drawn at half its size.
		SpiSprite sprite = new SpiSprite(0, 0).makeGraphic(128, 128, 0xff000000);
		// Display size is twice the pixmap size. A 40x40 fill at 0,0 therefore covers pixels 0 to
		// 19, so 19,19 is white and 21,21 stays black (0xff000000 ARGB reads 0x000000ff).
		sprite.width = sprite.height = 256;
		SpiSpriteHelper canvas = new SpiSpriteHelper(sprite);
		Pixmap pixels = sprite.getPixels().getTexture().getTextureData().consumePixmap();
		canvas.fillRectangle(0, 0, 40, 40, 0xffffffff);
		assertEquals(0xffffffff, pixels.getPixel(19, 19));
		assertEquals(0x000000ff, pixels.getPixel(21, 21));
		// A circle wider than the texture: the upload stays inside it.
		canvas.eraseCircle(64, 64, 100);
		// update() sends the changed region to the texture. The proxy notes its xoffset, yoffset,
		// width and height from arguments 2 to 5.
		canvas.update();
		Gdx.gl = gl;
		assertEquals(0, pixels.getPixel(64, 64));
		// Offsets must be non-negative, and offset plus size must stay within 128 on each axis,
		// even though the erased circle extends past the pixmap.
		assertTrue(Arrays.toString(sent), sent[0] >= 0 && sent[1] >= 0 && sent[0] + sent[2] <= 128 && sent[1] + sent[3] <= 128);
	}

	/** Puts a GL in place that hands each glTexSubImage2D's arguments to seen, then passes every call on to gl. */
	private static void onTexSubImage(GL20 gl, Consumer<Object[]> seen) {
		// Every call other than glTexSubImage2D is passed straight to gl. The caller must put the
		// old Gdx.gl back itself.
		Gdx.gl = (GL20) Proxy.newProxyInstance(StandInGL.class.getClassLoader(), new Class<?>[] { GL20.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glTexSubImage2D"))
						seen.accept(args);
					// Returns the wrapped GL's answer, so generated ids and queries behave as they
					// would without the proxy.
					return method.invoke(gl, args);
				});
	}

	/** Pixels other than the background: how many, the brightest's red, the farthest's distance from the centre. Each is opaque grey. */
	private static int[] stars(Pixmap pixels, int background) {
		// Slot 0 counts stars, slot 1 holds the highest red byte, and slot 2 the largest
		// whole-pixel distance from the centre.
		int[] seen = new int[3];
		for (int y = 0; y < pixels.getHeight(); y++)
			for (int x = 0; x < pixels.getWidth(); x++) {
				int p = pixels.getPixel(x, y);
				if (p == background)
					continue;
				// Red times 0x01010100 copies the red byte into the red, green and blue places,
				// and | 0xff sets alpha. For example, red 0x80 must read as 0x808080ff.
				assertEquals((p >>> 24) * 0x01010100 | 0xff, p);
				seen[0]++;
				seen[1] = Math.max(seen[1], p >>> 24);
				seen[2] = Math.max(seen[2], (int) Math.hypot(x - pixels.getWidth() / 2, y - pixels.getHeight() / 2));
			}
		return seen;
	}

	private static ByteBuffer copy(ByteBuffer pixels) {
		ByteBuffer copy = ByteBuffer.allocate(pixels.capacity());
		// Copying from a duplicate leaves the source's position alone. flip sets position 0 and
		// limit to the bytes copied, which ByteBuffer.equals depends on because it compares only
		// the remaining bytes.
		copy.put(pixels.duplicate()).flip();
		return copy;
	}

	/** The x, y of every region the object draws into the batch. */
	private static float[] drawn(SpiBasic object) {
		// Read between begin and end, while the drawn vertices are still held in the batch's
		// arrays.
		SpiG.batch.begin();
		object.draw();
		int count = ReflectionHelpers.getField(SpiG.batch, "idx");
		float[] vertices = ReflectionHelpers.getField(SpiG.batch, "vertices");
		// idx counts floats written. With 20 floats a region, count / 10 gives two slots per
		// region, and region k's first vertex x, y sit at vertices[20k] and [20k + 1].
		float[] xy = new float[count / 10];
		for (int i = 0; i < xy.length; i += 2) {
			xy[i] = vertices[i * 10];
			xy[i + 1] = vertices[i * 10 + 1];
		}
		SpiG.batch.end();
		return xy;
	}

	@Test
	public void bitmapFontAndBackdropDraw() {
		EngineCoreTest.start(new SpiState());
		SpiBitmapFont font = new SpiBitmapFont("spiller/system.txt:dpadBase", 12, 12, SpiBitmapFont.TEXT_SET10, 10);
		font.x = 10;
		font.y = 20;
		// The text is upper-cased, and '!' is dropped because it is not in TEXT_SET10. That leaves
		// 6 characters, so width is 6 x 12 = 72.
		font.setText("abc de!");
		assertEquals("ABC DE", font.getText());
		assertEquals(72, font.width, 0);
		assertEquals(12, font.height, 0);
		// The space draws nothing, so five regions give 10 values. Characters step by 12 from x =
		// 10: A 10, B 22, C 34, space 46, D 58, E 70.
		float[] xy = drawn(font);
		assertEquals(10, xy.length);
		assertEquals(10, xy[0], 0);
		assertEquals(20, xy[1], 0);
		assertEquals(70, xy[8], 0);

		// 40x40 tiles from a start left of and above the camera, scrolled by 10, 0.
		SpiBackdrop backdrop = new SpiBackdrop("spiller/system.txt:dpadUp", 1, 1, true, true);
		backdrop.y = 100;
		// Scrolling by 10 moves screen-fixed drawing left. The font's x of 10 then lands at 0.
		SpiG.camera.scroll.x = 10;
		xy = drawn(backdrop);
		assertEquals(0, drawn(font)[0], 0);
		SpiG.camera.scroll.x = 0;
		// 13 columns by 9 rows of 40x40 tiles, two values each. Start x is 0 - 10 = -10. Start y
		// is 100 mod 40 = 20, less one tile, which gives -20.
		assertEquals(13 * 9 * 2, xy.length);
		assertEquals(-10, xy[0], 0);
		assertEquals(-20, xy[1], 0);
		// The last tile is 12 steps right and 8 steps down: -10 + 480 = 470 and -20 + 320 = 300.
		assertEquals(470, xy[xy.length - 2], 0);
		assertEquals(300, xy[xy.length - 1], 0);
		// With the second argument true, the newline survives while '!' is still dropped.
		font.setText("a\nb!", true);
		assertEquals("A\nB", font.getText());
	}

	@Test
	public void tileblockAndManagedTexture() {
		EngineCoreTest.start(new SpiState());
		// 80x20 tiles of three opaque frames; the block's 100x30 grows to whole tiles.
		SpiTileblock block = new SpiTileblock(0, 0, 100, 30).loadTiles("spiller/system.txt:button", 80, 20, 0);
		// 100 rounds up to 2 x 80 = 160, and 30 rounds up to 2 x 20 = 40.
		assertEquals(160, block.width, 0);
		assertEquals(40, block.height, 0);
		Pixmap pixels = block.getPixels().getTexture().getTextureData().consumePixmap();
		// Samples the centre of each of the four tiles, at x 40 and 120 and y 10 and 30. Each must
		// be one frame's opaque grey.
		for (int y = 10; y < 40; y += 20)
			for (int x = 40; x < 160; x += 80)
				assertTrue(Arrays.asList(0x808080ff, 0xb0b0b0ff, 0x404040ff).contains(pixels.getPixel(x, y)));

		Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
		Texture texture = new Texture(new SpiManagedTextureData(pixmap));
		int handle = texture.getTextureObjectHandle();
		// A texture built from this data is managed, so invalidateAllTextures reloads it and asks
		// GL for a fresh id. A changed handle shows the reload happened.
		Texture.invalidateAllTextures(Gdx.app);
		assertNotEquals(handle, texture.getTextureObjectHandle());
	}

	/**
	 * Supplies a 480x320 game with a plain SpiState and keeps it, so the test can check it is the
	 * one SpiG runs.
	 */
	public static class Wallpaper extends SpiLiveWallpaper {
		SpiGame game;

		@Override
		public SpiGame startGame() {
			return game = new SpiGame(480, 320, SpiState.class);
		}
	}

	/**
	 * No real GL surface exists, so the renderer callbacks of libGDX's AndroidGraphics are called
	 * by hand with StandInGL. The game must be running, as SpiG.game with a SpiState, after the
	 * first frame of an 800x480 surface.
	 */
	@Test
	public void liveWallpaperRunsItsGame() {
		Wallpaper wallpaper = Robolectric.buildService(Wallpaper.class).create().get();
		android.service.wallpaper.WallpaperService.Engine engine = wallpaper.onCreateEngine();
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		AndroidGraphics graphics = (AndroidGraphics) wallpaper.getLiveWallpaper().getGraphics();
		graphics.setGL20(StandInGL.gl20);
		graphics.onSurfaceCreated(StandInGL.gl10, null);
		graphics.onSurfaceChanged(StandInGL.gl10, 800, 480);
		graphics.onDrawFrame(StandInGL.gl10);
		assertSame(wallpaper.game, SpiG.game);
		assertSame(SpiState.class, SpiG.state.getClass());
	}
}
