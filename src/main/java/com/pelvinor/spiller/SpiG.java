/*
 * Shares the engine's state through static fields that SpiGame fills in create and keeps current
 * each frame, with helpers over them. A state switch is only requested here and carried out by
 * SpiGame at the start of the next frame; pause decides whether SpiGame updates the state or only
 * the pause group. Collisions flatten both sides into lists of existing objects, then test each
 * pair, either separating them or reporting overlaps. random() runs its own seeded generator, so a
 * seed gives back the same numbers.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.pelvinor.spiller.event.ISpiCamera;
import com.pelvinor.spiller.event.ISpiCollision;
import com.pelvinor.spiller.plugin.SpiLanguagesManager;
import com.pelvinor.spiller.plugin.SpiRotationAndroid;
import com.pelvinor.spiller.plugin.ads.SpiAdManager;
import com.pelvinor.spiller.plugin.api.SpiAlertManager;
import com.pelvinor.spiller.plugin.api.SpiGoogleGames;
import com.pelvinor.spiller.plugin.api.SpiMoreGamesAndroid;
import com.pelvinor.spiller.plugin.flash.display.Graphics;
import com.pelvinor.spiller.plugin.flash.event.Event;
import com.pelvinor.spiller.plugin.flash.event.EventDispatcher;
import com.pelvinor.spiller.system.SpiAssetManager;
import com.pelvinor.spiller.system.SpiAudio;
import com.pelvinor.spiller.system.input.SpiKeyboard;
import com.pelvinor.spiller.system.input.SpiMouse;
import com.pelvinor.spiller.system.replay.SpiReplay;

/**
 * The engine's global state and helpers: screen, states and pause, time, sound, input, random
 * numbers, collisions, strings and the platform services.
 */
public class SpiG {
	// --- Screen and states
	public static int width;
	public static int height;
	public static SpiGame game;
	/** The current state */
	public static SpiState state;
	public static SpriteBatch batch;
	public static SpiCamera camera;
	public static Array<SpiCamera> cameras;
	public static Graphics flashGfx;
	public static boolean debug;
	public static boolean visualDebug;
	public static int level;
	public static int score;

	// --- Time
	/** Seconds this frame takes in the game: the frame's time times timeScale */
	public static float elapsed;
	public static float timeScale = 1;
	/** Frames run (SpiGame counts them) */
	static int total;

	// --- Input and sound
	public static SpiMouse mouse;
	public static SpiKeyboard keys;
	/** The music playing (null before any) */
	public static SpiSound music;

	// --- Platform and services
	public static String UID;
	public static String DEVICE_ID;
	public static String systemName;
	public static String model;
	public static boolean isInternetActive;
	public static boolean mobile;
	public static boolean isAmazon;
	public static boolean withAds;
	public static boolean checkLicense;
	public static SpiAdManager adManager;
	public static SpiAlertManager alertManager;
	public static SpiGoogleGames googleGames;
	public static SpiRotationAndroid rotationManager;
	public static SpiMoreGamesAndroid openMoreGames;

	/** The state SpiGame switches to at the start of the next frame */
	static SpiState requestedState;

	private static boolean _pause;
	private static boolean _disablePause;
	/**
	 * Emptied by SpiGame on every state switch, so objects added for one state's pause menu don't
	 * carry over.
	 */
	private static final SpiGroup _pauseGroup = new SpiGroup();
	private static final EventDispatcher _stage = new EventDispatcher();

	private static float _globalSeed;
	private static long _random;

	static {
		// Each run starts from a different seed unless setGlobalSeed is called.
		generateNewGlobalSeed();
	}

	// --- States

	/** The state replaces the current one (which is destroyed) at the start of the next frame */
	public static void switchState(SpiState State) {
		// Only the last request made before the next frame is carried out; the current state keeps
		// running until then.
		requestedState = State;
	}

	/** Starts a new instance of the current state */
	public static void resetState() {
		try {
			// Needs a current state whose class has a no-argument constructor; any reflection
			// failure becomes a RuntimeException.
			switchState(state.getClass().getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			throw new RuntimeException("Can't reset " + state.getClass().getName(), e);
		}
	}

	public static void exit() {
		Gdx.app.exit();
	}

	// --- Pause

	public static boolean getPause() {
		return _pause;
	}

	/**
	 * While paused only the pause group is updated. A change dispatches "pauseIn" or "pauseOut" on
	 * the stage. Ignored while pause is disabled.
	 */
	public static void setPause(boolean Pause) {
		// Disabling freezes the pause at whichever value it had, and setting the same value again
		// dispatches nothing.
		if (_disablePause || Pause == _pause)
			return;
		_pause = Pause;
		_stage.dispatchEvent(new Event(Pause ? "pauseIn" : "pauseOut"));
	}

	public static void setDisablePause(boolean Disable) {
		_disablePause = Disable;
	}

	/** The objects updated while paused */
	public static SpiGroup getPauseGroup() {
		return _pauseGroup;
	}

	/** Where the engine's events ("pauseIn", "pauseOut", ...) are dispatched */
	public static EventDispatcher getStage() {
		return _stage;
	}

	// --- Screen

	public static void setBgColor(int Color) {
		// Acts on the main camera only; SpiGame clears the screen with it each frame.
		camera.bgColor = Color;
	}

	public static SpiCamera getActiveCamera() {
		return camera;
	}

	/** See SpiCamera.fade */
	public static void fade(int Color, float Duration, ISpiCamera OnComplete) {
		camera.fade(Color, Duration, OnComplete);
	}

	/** The region of an "atlas file:region" graphic, or a whole image */
	public static TextureRegion addBitmap(String Graphic) {
		// Split at the first colon: "ui.atlas:button" takes the region "button" from the atlas
		// "ui.atlas"; without a colon the whole texture is wrapped in a region.
		int colon = Graphic.indexOf(':');
		if (colon < 0)
			return new TextureRegion(SpiAssetManager.getInstance().<Texture>get(Graphic));
		TextureAtlas atlas = SpiAssetManager.getInstance().get(Graphic.substring(0, colon));
		return atlas.findRegion(Graphic.substring(colon + 1));
	}

	public static int getTotal() {
		return total;
	}

	// --- Sound

	public static void play(String Path) {
		SpiAudio.play(Path);
	}

	public static void playMusic(String Path) {
		music = SpiAudio.playMusic(Path);
	}

	public static void setMusicVolume(float Volume) {
		SpiAudio.setMusicVolume(Volume);
	}

	public static void setSoundVolume(float Volume) {
		SpiAudio.setSoundVolume(Volume);
	}

	public static void setMute(boolean Mute) {
		SpiAudio.setMute(Mute);
	}

	// --- Random numbers: one generator, restarted by its seed

	/** 0 (included) to 1 (excluded) */
	public static float random() {
		// One 48-bit linear congruential step; the top 24 of the 48 bits, divided by 2^24, give a
		// float below 1.
		_random = (_random * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
		return (int) (_random >>> 24) / (float) (1 << 24);
	}

	/** Restarts the numbers random() gives from Seed: the same seed gives the same numbers */
	public static void setGlobalSeed(float Seed) {
		_globalSeed = Seed;
		// The float's bit pattern, mixed with a constant and cut to 48 bits, so equal seeds give
		// equal states and equal sequences.
		_random = (Float.floatToIntBits(Seed) ^ 0x5DEECE66DL) & ((1L << 48) - 1);
	}

	public static float getGlobalSeed() {
		return _globalSeed;
	}

	public static void generateNewGlobalSeed() {
		setGlobalSeed((float) Math.random());
	}

	// --- Replays (SpiReplay)

	public static void recordReplay(boolean StandardMode) {
		SpiReplay.record(StandardMode);
	}

	public static String stopRecording() {
		return SpiReplay.stopRecording();
	}

	/** Plays the record back, in place of the live input, in that state */
	public static void loadReplay(String Record, SpiState State) {
		SpiReplay.load(Record);
		// The record loads now, but the state only starts at the next frame, through the usual
		// switch.
		switchState(State);
	}

	public static void stopReplay() {
		SpiReplay.stopReplay();
	}

	public static boolean verifyReplay(String Record) {
		return SpiReplay.verify(Record);
	}

	// --- Collisions

	/**
	 * Separates every existing object of the first (object or group) from every one of the second
	 * with SpiObject.separate, or with SpiTilemap.collide when one is a tilemap. True if any were.
	 */
	public static boolean collide(SpiBasic ObjectOrGroup1, SpiBasic ObjectOrGroup2) {
		return pairs(ObjectOrGroup1, ObjectOrGroup2, true, null);
	}

	/**
	 * Calls Notify once for each pair of existing objects, one from each side, whose boxes
	 * overlap; a group against itself pairs its distinct members. True if any overlapped.
	 */
	public static boolean overlap(SpiBasic ObjectOrGroup1, SpiBasic ObjectOrGroup2, ISpiCollision Notify) {
		return pairs(ObjectOrGroup1, ObjectOrGroup2, false, Notify);
	}

	/** Runs collide (Separate) or overlap over each pair of distinct existing objects of the two sides. */
	private static boolean pairs(SpiBasic ObjectOrGroup1, SpiBasic ObjectOrGroup2, boolean Separate, ISpiCollision Notify) {
		// Fresh lists each call; flatten leaves out whatever doesn't exist and lists each object
		// once, even when it sits in two groups.
		Array<SpiObject> list1 = new Array<SpiObject>();
		Array<SpiObject> list2 = new Array<SpiObject>();
		flatten(ObjectOrGroup1, list1);
		flatten(ObjectOrGroup2, list2);
		// A side tested against itself starts j after i, so each unordered pair is tried once and
		// never an object with itself: a group of 3 gives the pairs (0,1), (0,2) and (1,2).
		boolean same = ObjectOrGroup1 == ObjectOrGroup2;
		boolean result = false;
		for (int i = 0; i < list1.size; i++) {
			for (int j = same ? i + 1 : 0; j < list2.size; j++) {
				SpiObject object1 = list1.get(i);
				SpiObject object2 = list2.get(j);
				// Checked again for every pair, so a Notify or separation that kills an object
				// keeps it out of the pairs that follow; the identity check covers an object found
				// on both sides.
				if (object1 == object2 || !object1.exists || !object2.exists)
					continue;
				if (!Separate) {
					if (object1.overlaps(object2)) {
						result = true;
						if (Notify != null)
							Notify.callback(object1, object2);
					}
				} else if (object1 instanceof SpiTilemap) {
					if (!(object2 instanceof SpiTilemap) && ((SpiTilemap) object1).collide(object2))
						result = true;
				} else if (object2 instanceof SpiTilemap) {
					if (((SpiTilemap) object2).collide(object1))
						result = true;
				} else if (SpiObject.separate(object1, object2)) {
					result = true;
				}
			}
		}
		return result;
	}

	private static void flatten(SpiBasic Basic, Array<SpiObject> List) {
		// A group that doesn't exist hides all its members, whatever their own flags.
		if (Basic == null || !Basic.exists)
			return;
		if (Basic instanceof SpiGroup) {
			Array<SpiBasic> members = ((SpiGroup) Basic).members;
			for (int i = 0; i < members.size; i++)
				flatten(members.get(i), List);
		} else if (Basic instanceof SpiObject && !List.contains((SpiObject) Basic, true)) {
			List.add((SpiObject) Basic);
		}
	}

	// --- Strings and log

	public static String getString(String Key) {
		return SpiLanguagesManager.getInstance().getString(Key);
	}

	public static void log(String Message) {
		log("Spiller", Message);
	}

	public static void log(String Tag, String Message) {
		// Gdx.app is null until a libGDX application has started, so early messages go to standard
		// output.
		if (Gdx.app != null)
			Gdx.app.log(Tag, Message);
		else
			System.out.println(Tag + ": " + Message);
	}
}
