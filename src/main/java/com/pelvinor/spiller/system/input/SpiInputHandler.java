/*
 * Installed as the only input processor, it turns each key or touch callback into a queued event.
 * Keys go to SpiG.keys by name, and touches go to SpiG.mouse with a type, a pointer and game
 * coordinates. Scrolls and typed characters are ignored. Returning true marks an event as used.
 */
package com.pelvinor.spiller.system.input;

import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.pelvinor.spiller.SpiG;

/**
 * Feeds SpiG.mouse (screen pixels turned into game coordinates) and SpiG.keys (key names).
 */
public class SpiInputHandler implements InputProcessor {

	/** Makes the handler Gdx.input's processor and keeps the back key for the game */
	public static void install() {
		// This replaces any processor set before it.
		Gdx.input.setInputProcessor(new SpiInputHandler());
		// Catching BACK stops Android from acting on that key itself, so the game receives it as
		// "BACK".
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
	}

	@Override
	public boolean keyDown(int keycode) {
		return key(keycode, true);
	}

	@Override
	public boolean keyUp(int keycode) {
		return key(keycode, false);
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return touch(SpiMouse.DOWN, screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return touch(SpiMouse.UP, screenX, screenY, pointer);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return touch(SpiMouse.MOVE, screenX, screenY, pointer);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		// A mouse move with no button pressed counts as a move of pointer 0.
		return touch(SpiMouse.MOVE, screenX, screenY, 0);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	private boolean key(int keycode, boolean down) {
		// Codes out of range are dropped before Keys.toString is asked for a name.
		if (keycode < 0 || keycode > Input.Keys.MAX_KEYCODE) return false;
		String name = Input.Keys.toString(keycode);
		if (name == null) return false;
		// Example: "Space" becomes "SPACE", and "Page Up" becomes "PAGE_UP". A name that then
		// fails the pattern is neither queued nor reported as used.
		name = name.toUpperCase(Locale.ROOT).replace(' ', '_');
		// Only plain names, which replay records can hold
		if (!name.matches("[A-Z0-9_]+")) return false;
		SpiG.keys.queue(name, down);
		return true;
	}

	private boolean touch(int type, int screenX, int screenY, int pointer) {
		// Scales window pixels to the game size, with y still growing downward. Example: in a
		// 1080-pixel-wide window with SpiG.width 540, screenX 300 becomes 150.
		float gameX = screenX * SpiG.width / (float) Gdx.graphics.getWidth();
		float gameY = screenY * SpiG.height / (float) Gdx.graphics.getHeight();
		SpiG.mouse.queue(type, pointer, gameX, gameY);
		return true;
	}
}
