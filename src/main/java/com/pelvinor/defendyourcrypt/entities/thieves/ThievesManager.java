/*
 * Spawns thieves wave by wave through a repeating timer, advances waves and keeps members sorted
 * by height. A wave ends when its timer has finished and no thief is alive. After that, the
 * manager waits that wave's waveTimer seconds before moving to the next wave. On the last wave
 * nothing advances further, and wavesCompleted turns true.
 */
package com.pelvinor.defendyourcrypt.entities.thieves;

import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.event.ISpiTimer;
import com.pelvinor.spiller.plugin.SpiTimer;

public class ThievesManager extends SpiGroup {
	protected SpiTimer _thiefTimer;
	/**
	 * Each tick recycles a Thief, resets it to the current wave's type and sets the interval until
	 * the next spawn.
	 */
	protected ISpiTimer _createThief = new ISpiTimer() {
		
		@Override
		public void callback(SpiTimer timer) {
			Thief thief = (Thief) recycle(Thief.class);
			thief.reset(_waveInfo[_currentWave].thiefType);
			_thiefTimer.time = _waveInfo[_currentWave].thiefTimer;
		}
	};
	private int _currentWave;
	private WaveInfo[] _waveInfo;
	private float _counterBetweenWaves;
	private boolean _firstStart;
	
	public static class WaveInfo {
		public int waveNumber;
		public float waveTimer;
		public int thiefsPerWave;
		public float thiefTimer;
		public int thiefType;
	}
	
	/**
	 * Constructor
	 * @param info
	 */
	public ThievesManager(WaveInfo[] info) {
		super();
		Thief.changeTracker = 1;
		_waveInfo = info;
		_currentWave = 0;
		_firstStart = true;
		_thiefTimer = new SpiTimer();
	}
	
	public void start(float timeToStart) {
		// The first wave waits longer before its first thief
		if (_firstStart) {
			_firstStart = false;
			// A zero start time means the default: 10 s before the first wave, 1.1 s before later
			// ones.
			if (timeToStart == 0) timeToStart = 10f;
		} else {
			if (timeToStart == 0) timeToStart = 1.1f;
		}
		// The timer fires thiefsPerWave times, calling _createThief on each.
		_thiefTimer.start(timeToStart, _waveInfo[_currentWave].thiefsPerWave, _createThief);
		Registry.waveText.call(_waveInfo[_currentWave].waveNumber);
	}
	
	public void start() {
		start(0);
	}
	
	public boolean isStarted() {
		return !_firstStart;
	}
	
	/**
	 * Update the timer that generates the thiefs
	 */
	@Override
	public void update(){
		super.update();
		
		if (countLiving() == 0 && _thiefTimer.finished) {
			if (_currentWave + 1 < _waveInfo.length) {
				// SpiG.elapsed accumulates only while the field is empty, and the counter resets
				// on advance.
				_counterBetweenWaves += SpiG.elapsed;
				if (_counterBetweenWaves >= _waveInfo[_currentWave].waveTimer) {
					_counterBetweenWaves = 0;
					_currentWave++;
					start();
				}
			}
		}
		
		if (SpiG.keys.justPressed("T")) {
			SpiG.log("Time until next thief " + _thiefTimer.getTimeLeft() + " 1 thief each " + _thiefTimer.time);
		}
		
		orderThieves();
	}
	
	public boolean wavesCompleted() {
		// Requires the last wave index, no living thieves and a finished timer all together.
		return _waveInfo.length == _currentWave + 1 && countLiving() == 0 && _thiefTimer.finished;
	}
	
	/**
	 * Order our thieves according to height
	 */
	private void orderThieves() {
		// An insertion sort by y, stable and cheap on nearly ordered lists. It leaves thieves with
		// a smaller y earlier in members.
		for (int i = 1; i < members.size; i++) {
			SpiSprite movingObject = (SpiSprite) members.get(i);
			int ci = i;
			while (ci > 0 && ((SpiSprite) members.get(ci - 1)).y > movingObject.y) {
				members.set(ci, members.get(ci - 1));
		        ci -= 1;
			}
			members.set(ci, movingObject);
		}
	}
}
