/*
 * Keeps the volumes, mute and current music in static fields. Sounds are fired and forgotten. The
 * music is wrapped in a SpiSound that is told when its volume or mute changes and is advanced each
 * frame by update.
 */
package com.pelvinor.spiller.system;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSound;

/**
 * Sounds and the one looping music, with their volumes and mute. Files come from SpiAssetManager.
 */
public class SpiAudio {

	private static float _musicVolume = 1f;
	private static float _soundVolume = 1f;
	private static boolean _mute;
	private static SpiSound _music;

	/** Plays the sound at the sound volume; nothing while muted */
	public static void play(String path) {
		if (_mute) return;
		// get loads the file synchronously if it is not loaded yet, so the first play of an
		// unqueued sound can stall a frame.
		Sound sound = SpiAssetManager.getInstance().get(path);
		sound.play(_soundVolume);
	}

	/** Stops the music playing and loops this one at the music volume */
	public static SpiSound playMusic(String path) {
		if (_music != null) _music.stop();
		Music music = SpiAssetManager.getInstance().get(path);
		_music = new SpiSound(music);
		_music.play();
		return _music;
	}

	public static void setMusicVolume(float volume) {
		_musicVolume = volume;
		if (_music != null) _music.updateVolume();
	}

	public static void setSoundVolume(float volume) {
		// The new volume applies to later plays only; sounds already playing keep theirs.
		_soundVolume = volume;
	}

	/** Muting silences the current music too; unmuting gives it its volume back */
	public static void setMute(boolean mute) {
		_mute = mute;
		if (_music != null) _music.updateVolume();
	}

	/** The volume music plays at now: 0 while muted */
	public static float getMusicVolume() {
		return _mute ? 0 : _musicVolume;
	}

	/** Advances the music's fade; SpiGame calls it each frame */
	public static void update() {
		if (_music != null) _music.update(SpiG.elapsed);
	}
}
