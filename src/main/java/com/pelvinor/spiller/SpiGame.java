/*
 * Runs the game under libGDX: create fills the shared SpiG fields, the main camera and the input,
 * and requests the first state, which starts on the first frame. Each render applies a pending
 * state switch, works out the frame's time, reads input, updates the state or only the pause
 * group, then the camera and audio, and draws through a projection of the fixed game size shifted
 * by the camera's shake. The order matters: input is read before anything uses it, and the camera
 * clamps the scroll after the state has moved it.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.pelvinor.spiller.plugin.SpiTimer;
import com.pelvinor.spiller.plugin.flash.display.Graphics;
import com.pelvinor.spiller.system.SpiAudio;
import com.pelvinor.spiller.system.input.SpiInputHandler;
import com.pelvinor.spiller.system.input.SpiKeyboard;
import com.pelvinor.spiller.system.input.SpiMouse;
import com.pelvinor.spiller.system.replay.SpiReplay;

/**
 * The libGDX application: a game area of the given size stretched over the screen, and the frame
 * loop. Each frame it applies a requested state switch, reads the input, updates the state (only
 * the pause group while paused), then draws the state.
 */
public class SpiGame implements ApplicationListener {
	/** Longest frame time the game takes in one step, so a stall doesn't break the physics */
	private static final float MAX_FRAME_TIME = 1 / 30f;

	private final int _width;
	private final int _height;
	private final Class<? extends SpiState> _initialState;
	private OrthographicCamera _projection;

	public SpiGame(int GameWidth, int GameHeight, Class<? extends SpiState> InitialState) {
		_width = GameWidth;
		_height = GameHeight;
		_initialState = InitialState;
	}

	@Override
	public void create() {
		SpiG.game = this;
		SpiG.width = _width;
		SpiG.height = _height;
		SpiG.mobile = Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS;
		SpiG.batch = new SpriteBatch();
		_projection = new OrthographicCamera();
		// Y points down, matching SpiObject's top-left boxes; the projection always covers the
		// fixed game size, whatever the window.
		_projection.setToOrtho(true, _width, _height);
		SpiG.camera = new SpiCamera(0, 0, _width, _height);
		SpiG.cameras = new Array<SpiCamera>();
		SpiG.cameras.add(SpiG.camera);
		// Runs before the mouse exists; resize only touches the camera and the GL viewport.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		SpiG.mouse = new SpiMouse();
		SpiG.keys = new SpiKeyboard();
		SpiG.flashGfx = new Graphics();
		SpiInputHandler.install();
		try {
			SpiG.switchState(_initialState.getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			throw new RuntimeException("Can't create " + _initialState.getName(), e);
		}
	}

	@Override
	public void resize(int Width, int Height) {
		if (SpiG.camera != null) {
			// Screen pixels per game unit on each axis: a 1280x720 window over a 640x360 game
			// gives 2 and 2, and the two may differ, since the viewport stretches over the whole
			// window.
			SpiG.camera._screenScaleFactorX = Width / (float) _width;
			SpiG.camera._screenScaleFactorY = Height / (float) _height;
		}
		if (Gdx.gl != null)
			Gdx.gl.glViewport(0, 0, Width, Height);
	}

	@Override
	public void render() {
		if (SpiG.requestedState != null)
			switchState();
		// A 0.1 second stall counts as 1/30 before timeScale; at timeScale 2 a 1/60 frame becomes
		// 1/30 of game time.
		SpiG.elapsed = Math.min(Gdx.graphics.getDeltaTime(), MAX_FRAME_TIME) * SpiG.timeScale;
		SpiG.total++;

		SpiG.mouse.update();
		SpiG.keys.update();
		SpiReplay.update();
		// While paused the timers aren't run, so they stand still, but the camera below still
		// advances its shake and fade.
		if (SpiG.getPause()) {
			SpiG.getPauseGroup().update();
		} else {
			SpiTimer.updateAll();
			SpiG.state.update();
		}
		SpiG.camera.update();
		SpiAudio.update();

		draw();
	}

	private void switchState() {
		SpiState next = SpiG.requestedState;
		SpiG.requestedState = null;
		// The old state is destroyed before anything is cleared and before the new one's create,
		// so nothing it leaves in the timers, pause group or camera reaches the new state.
		if (SpiG.state != null)
			SpiG.state.destroy();
		// What the old state started or left behind goes with it
		SpiTimer.clearAll();
		SpiG.getPauseGroup().members.clear();
		SpiG.camera.reset();
		SpiG.state = next;
		SpiG.log("SpiGame", "State: " + next.getClass().getSimpleName());
		next.create();
	}

	private void draw() {
		SpiCamera camera = SpiG.camera;
		int color = camera.bgColor;
		Gdx.gl.glClearColor(((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f,
				(color >>> 24) / 255f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Shaking moves the view, not the objects
		SpiPoint shake = camera.getShakeOffset();
		// Moving the projection's centre by minus the offset shifts everything drawn by plus the
		// offset.
		_projection.position.set(_width / 2f - shake.x, _height / 2f - shake.y, 0);
		_projection.update();
		SpriteBatch batch = SpiG.batch;
		batch.setProjectionMatrix(_projection.combined);
		batch.begin();
		SpiG.state.draw();
		// Pause-group objects are drawn here only when the state doesn't draw them
		if (SpiG.getPause()) {
			Array<SpiBasic> members = SpiG.getPauseGroup().members;
			for (int i = 0; i < members.size; i++) {
				SpiBasic member = members.get(i);
				// Compared with the state's own top-level members by identity, so one added to
				// both is drawn by the state alone.
				if (member.exists && member.visible && !SpiG.state.members.contains(member, true))
					member.draw();
			}
		}
		camera.drawFX(batch);
		batch.end();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		if (SpiG.batch != null)
			SpiG.batch.dispose();
	}
}
