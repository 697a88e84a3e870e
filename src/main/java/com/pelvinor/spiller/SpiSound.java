/*
 * Wraps a libGDX Music so its volume is recomputed from SpiAudio's setting and an optional linear
 * fade. update advances the fade each frame until it stops the music.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.audio.Music;
import com.pelvinor.spiller.system.SpiAudio;

/**
 * A playing music, as SpiG.playMusic returns it. Its volume follows SpiAudio's music volume and
 * mute; fadeOut lowers it to silence and then stops it.
 */
public class SpiSound {

	private final Music _music;
	private float _fadeTotal;
	private float _fadeLeft;
	private boolean _fading;

	public SpiSound(Music music) {
		_music = music;
	}

	/** Lowers the volume to 0 over that time, then stops */
	public void fadeOut(float seconds) {
		// A zero or negative time stops the music at once, which also keeps _fadeTotal from being
		// zero in the division in updateVolume.
		if (seconds <= 0) {
			stop();
			return;
		}
		_fading = true;
		_fadeTotal = seconds;
		_fadeLeft = seconds;
	}

	/** Advances the fade; SpiAudio.update calls it each frame */
	public void update(float elapsed) {
		if (!_fading) return;
		_fadeLeft -= elapsed;
		if (_fadeLeft <= 0) stop();
		else updateVolume();
	}

	/** Applies the current music volume (0 while muted), scaled by the fade */
	public void updateVolume() {
		float volume = SpiAudio.getMusicVolume();
		// The fade scales linearly with the time left: fadeOut(2) after 0.5 s leaves 1.5, so the
		// volume is multiplied by 0.75.
		if (_fading) volume *= _fadeLeft / _fadeTotal;
		_music.setVolume(volume);
	}

	public void play() {
		// Music always loops here, so only stop or the end of a fade ends it.
		_music.setLooping(true);
		updateVolume();
		_music.play();
	}

	public void stop() {
		_fading = false;
		_music.stop();
	}
}
