package com.pelvinor.defendyourcrypt;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.pelvinor.device.StandInGL;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.app.SpiAndroid;
import com.pelvinor.spiller.system.SpiAssetManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the game under Robolectric: it builds the launcher activity on the device
 * stand-ins, drives frames at 60 per second of game time and sends touches (in game coordinates) and keys.
 */
public class GameHost {
	public static final int SCREEN_WIDTH = 800;
	public static final int SCREEN_HEIGHT = 480;
	private static final long STEP_NANOS = 1000000000L / 60;

	public final ActivityController<? extends SpiAndroid> controller;
	public final SpiAndroid activity;
	public AndroidGraphics graphics;
	private long _downTime;

	public static GameHost launch() {
		return new GameHost(DefendYourCryptAndroid.class);
	}

	public GameHost(Class<? extends SpiAndroid> launcher) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// A launch starts a fresh process on a device: no state and no loaded assets are left from the last one.
		SpiG.state = null;
		SpiG.timeScale = 1;
		ReflectionHelpers.setStaticField(SpiG.class, "_pause", false);
		ReflectionHelpers.setStaticField(SpiAssetManager.class, "_instance", null);
		controller = Robolectric.buildActivity(launcher).setup();
		activity = controller.get();
		if (activity.isFinishing())
			return;
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.setGL20(StandInGL.gl20);
		graphics.onSurfaceCreated(StandInGL.gl10, null);
		graphics.onSurfaceChanged(StandInGL.gl10, SCREEN_WIDTH, SCREEN_HEIGHT);
		frame();
	}

	/** One frame of 1/60 s. */
	public void frame() {
		ShadowLooper.idleMainLooper();
		ReflectionHelpers.setField(graphics, "lastFrameTime", System.nanoTime() - STEP_NANOS);
		graphics.onDrawFrame(StandInGL.gl10);
	}

	/** Runs the game for the given seconds of game time, stopping early once the activity finishes. */
	public void run(float seconds) {
		for (int i = 0; i < Math.round(seconds * 60) && !activity.isFinishing(); i++)
			frame();
	}

	/** Runs frames until the current state is of the given class, for at most the given seconds. */
	public boolean runUntil(Class<?> state, float seconds) {
		for (int i = 0; i < Math.round(seconds * 60); i++) {
			if (state.isInstance(SpiG.state))
				return true;
			frame();
		}
		return state.isInstance(SpiG.state);
	}

	/** Presses the given number of fingers side by side at a point of the game area, and releases them after the given seconds. */
	public void touch(float x, float y, int fingers, float seconds) {
		_downTime = SystemClock.uptimeMillis();
		for (int i = 0; i < fingers; i++)
			send(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, i, i + 1, x, y);
		run(Math.max(seconds, 1 / 60f));
		for (int i = fingers - 1; i >= 0; i--)
			send(i == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, i, i + 1, x, y);
		run(2 / 60f);
	}

	public void tap(float x, float y) {
		touch(x, y, 1, 0);
	}

	private void send(int action, int index, int count, float x, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (x + i * 12) * SCREEN_WIDTH / SpiG.width;
			coords[i].y = y * SCREEN_HEIGHT / SpiG.height;
		}
		MotionEvent event = MotionEvent.obtain(_downTime, SystemClock.uptimeMillis(),
				action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), count, properties, coords, 0, 0, 1, 1, 0,
				0, 0, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses (down) or releases a key by its name: BACK, D, Y, C, LEFT, RIGHT, SPACE, ... */
	public void key(String name, boolean down) {
		View view = graphics.getView();
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + (name.equals("LEFT") || name.equals("RIGHT") ? "DPAD_" + name : name));
		view.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
	}

	public void key(String name) {
		key(name, true);
		frame();
		key(name, false);
		run(2 / 60f);
	}

	/**
	 * Plays a script of commands separated by ';': "wait S", "tap X Y", "tap2 X Y" (to tap4: that many fingers),
	 * "hold X Y S", "key NAME", "keydown NAME", "keyup NAME". Points are in game coordinates (480x320).
	 */
	public void play(String script) {
		for (String command : script.split(";")) {
			String[] w = command.trim().split("\\s+");
			if (w[0].isEmpty())
				continue;
			switch (w[0]) {
			case "wait":
				run(Float.parseFloat(w[1]));
				break;
			case "hold":
				touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]), 1, Float.parseFloat(w[3]));
				break;
			case "key":
				key(w[1]);
				break;
			case "keydown":
			case "keyup":
				key(w[1], w[0].equals("keydown"));
				frame();
				break;
			default:
				if (!w[0].startsWith("tap"))
					throw new IllegalArgumentException("Unknown command: " + command);
				int fingers = w[0].length() > 3 ? Integer.parseInt(w[0].substring(3)) : 1;
				touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]), fingers, 0);
			}
		}
	}
}
