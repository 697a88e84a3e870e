package com.pelvinor.spiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;
import com.pelvinor.defendyourcrypt.GameHost;
import com.pelvinor.spiller.event.ISpiCamera;
import com.pelvinor.spiller.system.SpiAssetManager;

/** Engine graphics through the game loop: sprite frames and animations, buttons, Tiled maps, camera bounds and fade. */
@RunWith(RobolectricTestRunner.class)
public class EngineGraphicsTest {

	@Test
	public void framesAndAnimations() {
		GameHost host = EngineCoreTest.start(new SpiState());
		SpiSprite animal = new SpiSprite(10, 10);
		animal.loadGraphic("atlas/atlas6.txt:animal", true, true, 40, 26);
		SpiG.state.add(animal);
		TextureRegion region = SpiG.addBitmap("atlas/atlas6.txt:animal");
		assertEquals(12, animal.frames);
		assertEquals(40, animal.width, 0);
		assertEquals(26, animal.height, 0);
		animal.setFrame(3);
		assertEquals(region.getRegionX() + 120, animal.framePixels.getRegionX());
		assertEquals(40, animal.framePixels.getRegionWidth());
		animal.setFacing(SpiObject.LEFT);
		assertTrue(animal.framePixels.isFlipX());
		animal.setFacing(SpiObject.RIGHT);
		assertFalse(animal.framePixels.isFlipX());

		animal.addAnimation("ATTACK", new int[] { 4, 5, 6 }, 10, false);
		animal.addAnimation("walk", new int[] { 1, 2 }, new int[] { 6, 9 }, true);
		animal.play("ATTACK");
		assertEquals(4, animal.getFrame());
		host.run(0.15f);
		assertEquals(5, animal.getFrame());
		assertFalse(animal.finished);
		host.run(0.25f);
		assertEquals(6, animal.getFrame());
		assertTrue(animal.finished);
		// Played again it isn't restarted, unless forced
		animal.play("ATTACK");
		host.frame();
		assertEquals(6, animal.getFrame());
		animal.play("ATTACK", true);
		assertEquals(4, animal.getFrame());
		assertFalse(animal.finished);
		// Durations in 60ths of a second, looped
		animal.play("walk");
		host.run(7 / 60f);
		assertEquals(2, animal.getFrame());
		host.run(11 / 60f);
		assertEquals(1, animal.getFrame());
	}

	private static int screen(float game) {
		return (int) (game * GameHost.SCREEN_WIDTH / SpiG.width);
	}

	@Test
	public void buttonCallsOnUpForPressReleasedOnIt() {
		GameHost host = EngineCoreTest.start(new SpiState());
		final int[] ups = { 0 };
		SpiButton button = new SpiButton(100, 100);
		button.makeGraphic(60, 40, 0xffffffff);
		button.onUp = () -> ups[0]++;
		SpiG.state.add(button);
		host.tap(130, 120);
		assertEquals(1, ups[0]);

		// Pressed on it, dragged off and released elsewhere; then pressed elsewhere and released on it
		InputProcessor input = Gdx.input.getInputProcessor();
		int y = screen(120);
		input.touchDown(screen(130), y, 0, 0);
		host.frame();
		assertEquals(SpiButton.STATUS_PRESSED, button.status);
		input.touchDragged(screen(300), y, 0);
		host.frame();
		assertEquals(SpiButton.STATUS_NORMAL, button.status);
		input.touchUp(screen(300), y, 0, 0);
		host.run(2 / 60f);
		input.touchDown(screen(300), y, 0, 0);
		host.frame();
		input.touchDragged(screen(130), y, 0);
		host.frame();
		input.touchUp(screen(130), y, 0, 0);
		host.run(2 / 60f);
		assertEquals(1, ups[0]);

		button.visible = false;
		host.tap(130, 120);
		button.visible = true;
		button.active = false;
		host.tap(130, 120);
		assertEquals(1, ups[0]);

		// On the HUD (scrollFactor 0) it answers where it shows while the level scrolls
		button.active = true;
		button.scrollFactor.set(0, 0);
		SpiG.camera.scroll.y = 30;
		host.tap(130, 125);
		assertEquals(2, ups[0]);
	}

	@Test
	public void tilemapFromTiledLayer() {
		GameHost.launch();
		TiledMap level = SpiAssetManager.getInstance().get("data/levels/level0.tmx");
		SpiTilemap map = new SpiTilemap().loadMap(SpiTilemap.tiledmapToCSV(level, "Level"), "atlas/atlas6.txt:tiles", 20, 20,
				0, 1, 1);
		// Rows from the top (libGDX counts them from the bottom)
		TiledMapTileLayer layer = (TiledMapTileLayer) level.getLayers().get("Level");
		assertEquals(layer.getWidth(), map.widthInTiles);
		assertEquals(layer.getHeight(), map.heightInTiles);
		assertEquals(layer.getHeight() * 20, map.height, 0);
		for (int r = 0; r < map.heightInTiles; r++) {
			for (int c = 0; c < map.widthInTiles; c++) {
				Cell cell = layer.getCell(c, layer.getHeight() - 1 - r);
				assertEquals(cell == null ? 0 : cell.getTile().getId(), map.getTile(c, r));
			}
		}
	}

	@Test
	public void cameraBoundsAndFade() {
		GameHost host = EngineCoreTest.start(new SpiState());
		SpiCamera camera = SpiG.camera;
		// As PlayState: the game width, and a 300-high level under the 50-pixel HUD
		camera.setBounds(0, 0, SpiG.width, 50 + 300, true);
		camera.scroll.set(40, 100);
		host.frame();
		assertEquals(0, camera.scroll.x, 0);
		assertEquals(30, camera.scroll.y, 0);
		camera.scroll.y = -25;
		host.frame();
		assertEquals(0, camera.scroll.y, 0);
		camera.scroll.y = 20;
		host.frame();
		assertEquals(20, camera.scroll.y, 0);

		// A second press during the fade (StartButton) changes nothing
		final int[] calls = { 0 };
		ISpiCamera onFaded = () -> calls[0]++;
		SpiG.fade(0xff000000, 1, onFaded);
		host.run(0.5f);
		assertEquals(0, calls[0]);
		SpiG.fade(0xff000000, 1, onFaded);
		host.run(0.6f);
		assertEquals(1, calls[0]);
		host.run(1);
		assertEquals(1, calls[0]);
		// The screen stays covered until the state changes; the next state fades again
		SpiG.switchState(new SpiState());
		host.frame();
		SpiG.fade(0xff000000, 0.5f, onFaded);
		host.run(0.6f);
		assertEquals(2, calls[0]);
	}
}
