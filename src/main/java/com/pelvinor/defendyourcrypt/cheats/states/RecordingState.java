/*
 * Runs one level of the crypt-defence game. create builds the buttons and overlays, calls loadMap
 * to turn the level's tiled map into tilemaps, trap groups and wave data, and publishes shared
 * groups through Registry. It then either shows the tutorial or starts recording and the thieves
 * manager. Each frame, update runs only the tutorial while it is active; otherwise it updates
 * members and resolves map collisions and the collision callbacks until the waves are completed
 * (gameWin) or the treasure is gone (gameOver). After either ending only super.update runs.
 * Recording starts when play begins and stops at an ending or in destroy.
 */
package com.pelvinor.defendyourcrypt.cheats.states;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.GamePreferences;
import com.pelvinor.defendyourcrypt.GameTracker;
import com.pelvinor.defendyourcrypt.RecorderManager;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.Animal;
import com.pelvinor.defendyourcrypt.entities.Arrow;
import com.pelvinor.defendyourcrypt.entities.Flame;
import com.pelvinor.defendyourcrypt.entities.Spike;
import com.pelvinor.defendyourcrypt.entities.Torch;
import com.pelvinor.defendyourcrypt.entities.Treasure;
import com.pelvinor.defendyourcrypt.entities.Tutorial;
import com.pelvinor.defendyourcrypt.entities.buttons.BackButton;
import com.pelvinor.defendyourcrypt.entities.buttons.PauseButton;
import com.pelvinor.defendyourcrypt.entities.buttons.ReplayButton;
import com.pelvinor.defendyourcrypt.entities.buttons.TwitterButton;
import com.pelvinor.defendyourcrypt.entities.buttons.WrathButton;
import com.pelvinor.defendyourcrypt.entities.hud.HUD;
import com.pelvinor.defendyourcrypt.entities.thieves.AIArena;
import com.pelvinor.defendyourcrypt.entities.thieves.Thief;
import com.pelvinor.defendyourcrypt.entities.thieves.ThievesManager;
import com.pelvinor.defendyourcrypt.entities.traps.CrusherTrap;
import com.pelvinor.defendyourcrypt.entities.traps.FloodTrap;
import com.pelvinor.defendyourcrypt.entities.traps.FloorTrap;
import com.pelvinor.defendyourcrypt.entities.traps.Trap;
import com.pelvinor.defendyourcrypt.entities.traps.TrapFactory;
import com.pelvinor.defendyourcrypt.states.AIState;
import com.pelvinor.defendyourcrypt.states.LoadingScreen;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiObject;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.SpiText;
import com.pelvinor.spiller.SpiTileblock;
import com.pelvinor.spiller.SpiTilemap;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.event.ASpiGenericCallback;
import com.pelvinor.spiller.event.ISpiButton;
import com.pelvinor.spiller.event.ISpiCollision;
import com.pelvinor.spiller.plugin.SpiBackKeyManager;
import com.pelvinor.spiller.plugin.flash.event.Event;
import com.pelvinor.spiller.plugin.flash.event.Listener;
import com.pelvinor.spiller.plugin.powertools.SpiScreenGrab;
import com.pelvinor.spiller.system.SpiAssetManager;

/**
 * Serves as the AIState the AI arena is built with: getLevel, the two block-point lists and
 * getAllTraps expose data that loadMap fills.
 */
public class RecordingState extends SpiState implements AIState {
	/**
	 * Stays null when the level has no tutorial, and _inTutorial is only set to true where
	 * _tutorial is non-null, so update can call _tutorial.update() while in tutorial mode.
	 */
	private Tutorial _tutorial;
	private boolean _inTutorial;

	private SpiTilemap _background;
	private SpiTilemap _backgroundColor;
	private SpiTilemap _ladders;
	private SpiTilemap _collisionMap;
	private SpiTilemap _levelShadow;
	private SpiTilemap _level;
	private SpiText _paused;
	private BackButton _backButton;
	private ReplayButton _replayButton;
	private SpiButton _nextLevelButton;
	private PauseButton _pauseButton;
	private SpiButton _muteButton;
	private SpiButton _showTutorialButton;
	private WrathButton _wrathButton;
	private TwitterButton _twitterButton;
	private SpiText _waveText;
	private SpiSprite _waveBox;
	private SpiText _bigText;
	private SpiText _smallText;
	private SpiSprite _skullCounter;
	private SpiSprite _loseBg;
	/**
	 * Once either ending flag is set, update stops running the gameplay branch; nothing here
	 * clears the flags again within this state.
	 */
	private boolean _gameOver;
	private boolean _gameWin;
	private SpiGroup _collisionGroup;
	private SpiTileblock _collisionBlock;
	private SpiGroup _gameOverGroup;
	private HUD _hud;
	private Treasure _treasure;
	/**
	 * Group of groups tested against thieves with _onTrap; filled in create after loadMap has
	 * produced the crusher and flood trap groups.
	 */
	protected SpiGroup _hazards;
	protected SpiGroup _animals;
	protected SpiGroup _flames;
	protected SpiGroup _arrows;
	protected SpiGroup _floorTraps;
	protected SpiGroup _floodTraps;
	protected SpiGroup _crusherTraps;
	protected SpiGroup _flameTraps;
	protected SpiGroup _spikeTraps;
	protected SpiGroup _arrowTraps;
	protected SpiGroup _torches;
	protected SpiGroup _animalTraps;
	protected SpiGroup _spikesFromTraps;
	private SpiGroup _locksAndRings;
	private ThievesManager _thieves;
	private SpiBackKeyManager _backManager;
	/**
	 * Bodies that collide with the solid tiles and the block below the level: thieves, arrows and
	 * animals.
	 */
	protected SpiGroup _againstMap;
	/**
	 * Handles a thief touching the treasure, whichever of the two arguments each one is.
	 */
	protected ISpiCollision _onTreasure = new ISpiCollision() {
		@Override
		public void callback(SpiObject Object1, SpiObject Object2) {
			Thief thief;
			if (Object1 instanceof Thief) {
				thief = (Thief) Object1;
			}
			else {
				thief = (Thief) Object2;
			}
			
			Treasure treasure;
			if (Object1 instanceof Treasure) {
				treasure = (Treasure) Object1;
			}
			else {
				treasure = (Treasure) Object2;
			}
			
			// A thief with zero path speed is ignored, so it neither steals nor disappears.
			if(thief.pathSpeed == 0)
				return;
			
			// The thief is removed from play before the steal, so one thief takes at most one
			// share; gameOver follows once the treasure reports nothing remaining.
			thief.exists = false;
			thief.stopFollowingPath(true);
			treasure.steal();
			
			if (!treasure.stillRemaining()) {
				gameOver();
			}
		}
	};

	/**
	 * Resolves a thief touching any hazard in _hazards by checking the hazard's type in turn; each
	 * type passes its own number to thief.kill, and the last branch handles any other object.
	 */
	protected ISpiCollision _onTrap = new ISpiCollision() {
		@Override
		public void callback(SpiObject Object1, SpiObject Object2) {
			Thief thief;
			SpiSprite object;
			if (Object1 instanceof Thief) {
				thief = (Thief) Object1;
				object = (SpiSprite) Object2;
			}
			else {
				thief = (Thief) Object2;
				object = (SpiSprite) Object1;
			}
			
			if (object instanceof FloodTrap) {
				// A flood trap only matters while it is filling or the thief is falling; a thief
				// with no vertical acceleration or one already dying is skipped.
				if(!((FloodTrap) object).isFilling() && !thief.falling)
					return;
				
				if(thief.acceleration.y == 0)
					return;
				
				if(thief.duringDeath())
					return;
				
				// For a falling thief, a filling trap kills within half a tile of vertical
				// distance between midpoints, and a non-filling one within a quarter tile. In the
				// non-filling case the kill counts toward the trap only when its vertical scale is
				// at least 1; otherwise the thief is notified instead.
				if(thief.falling){
					if (SpiU.abs(((FloodTrap) object).getTrapMidpoint().y - thief.getMidpoint().y) < Constants.HALF_TILE_HEIGHT && ((FloodTrap)object).isFilling()){
						thief.kill(1);
						((FloodTrap)object).addThiefKilled(thief);
					}
					else if(SpiU.abs(((FloodTrap) object).getTrapMidpoint().y - thief.getMidpoint().y) < Constants.QUART_TILE_HEIGHT && !((FloodTrap)object).isFilling()){
						thief.kill(1);
						if(object.scale.y >= 1.0f){
							((FloodTrap)object).addThiefKilled(thief);
						}
						else{
							thief.notifyEmpty();
						}
					}
				}
				else if (SpiU.abs(((FloodTrap) object).getTrapMidpoint().y - thief.getMidpoint().y) < Constants.QUART_TILE_HEIGHT){
					thief.kill(1);
					((FloodTrap)object).addThiefKilled(thief);
				}
				else{
					((FloodTrap)object).preparePath(thief);
				}
			}
			else if (object instanceof Arrow) {
				// Hits thieves that are not dying, or that are dying by fire. The live arrow is
				// removed on contact, so it kills at most one thief.
				if (!thief.duringDeath() || thief.deathByFire()) {
					if (object.alive) {
						object.exists = false;
						thief.kill(3);
					}
				}
			}
			else if (object instanceof Spike) {
				// A spike kills only when both its own active flag and its trap's active flag are
				// set.
				if ((!thief.duringDeath() || thief.deathByFire()) && (((Spike)object).trapActive() && ((Spike)object).active())) {
					thief.kill(6);
				}
			}
			else if (object instanceof Flame) {
				if (!thief.duringDeath()) {
					thief.kill(4);
				}
			}
			else if (object instanceof CrusherTrap) {
				// When kill returns true, the crusher's bottom edge is pulled back to the thief's
				// y and its motion and path are stopped. For example, with thief.y 100, crusher
				// height 32 and crusher y 80, the bottom at 112 exceeds 100, so y becomes 68.
				if ((!thief.duringDeath() || thief.deathByFire()) && (((CrusherTrap) object).isActive())) {
					if (thief.kill(5)) {
						if (object.y + object.height > thief.y) {
							object.y = thief.y - object.height;
						}
						object.acceleration.y = object.velocity.y = 0;
						object.stopFollowingPath(false);
					}
				}
			}
			else if (object instanceof Animal) {
				// Animals that are already being killed, killing or dying are ignored.
				if (!thief.duringDeath() && !((Animal) object).beingKill && !((Animal) object).isKilling() && !((Animal) object).isDying()) {
					if (thief.deathByFire()) {
						object.kill();
					}
					else {
						// SpiG.random() is scaled to 0–100 and compared with the thief's chance.
						// With a chance of 30, a roll of 0.25 gives 25 < 30, so the thief kills
						// the animal; a roll of 0.5 makes the thief stop and the animal attack it.
						if ((SpiG.random() * 100) < thief.getChanceToKillAnimal()) {
							thief.killAnimal((Animal) object);
							((Animal) object).beingKill = true;
						}
						else {
							thief.stopFollowingPath(true);
							((Animal) object).attack(thief);
						}
					}
				}
			}
			else {
				// Any other hazard kills a non-brute thief outright and logs the object; a brute
				// thief is left untouched here.
				if (!thief.duringDeath()) {
					if(!thief.isBrute()){
						thief.kill();
						SpiG.log("LevelOnTrap", "Error the thief is still alive!!  " + object);
					}
				}
			}
		}
	};

	/**
	 * Spreads fire between overlapping thieves: a thief dying by fire kills a neighbour that is
	 * not already dying, handling only one direction per call.
	 */
	private ISpiCollision _onThievesOverlap = new ISpiCollision() {
		@Override
		public void callback(SpiObject object1, SpiObject object2) {
			Thief thief1 = (Thief) object1;
			Thief thief2 = (Thief) object2;

			if (thief1.deathByFire() && !thief2.duringDeath()) {
				thief2.kill(4);
			}
			else if (thief2.deathByFire() && !thief1.duringDeath()) {
				thief1.kill(4);
			}
		}
	};

	/**
	 * Finds the animal and either an arrow or a flame in either argument slot. Arrows are consumed
	 * when they kill and flames are not; animals already being killed, killing or dying are
	 * skipped.
	 */
	private ISpiCollision _onAnimal = new ISpiCollision() {
		@Override
		public void callback(SpiObject object1, SpiObject object2) {
			Animal animal = null;
			if (object1 instanceof Animal) {
				animal = (Animal) object1;
			}
			else if (object2 instanceof Animal) {
				animal = (Animal) object2;
			}

			Arrow arrow = null;
			if (object1 instanceof Arrow) {
				arrow = (Arrow) object1;
			}
			else if (object2 instanceof Arrow) {
				arrow = (Arrow) object2;
			}

			Flame flame = null;
			if (object1 instanceof Flame) {
				flame = (Flame) object1;
			}
			else if (object2 instanceof Flame) {
				flame = (Flame) object2;
			}

			if (arrow != null && animal != null) {
				if (arrow.alive && !animal.beingKill && !animal.isKilling() && !animal.isDying()) {
					arrow.exists = false;
					animal.kill();
				}
			}
			else if (flame != null && animal != null) {
				if (flame.alive && !animal.beingKill && !animal.isKilling() && !animal.isDying()) {
					animal.kill();
				}
			}
		}
	};

	/**
	 * Does nothing below level 25, which matches the button being set to "off" in create. From
	 * level 25 it kills every member of the thieves manager and shakes the camera.
	 */
	private ISpiButton _wrathCallback = new ISpiButton() {
		@Override
		public void callback() {
			if (SpiG.level >= 25){
				for (int i = 0; i < _thieves.size(); i++) {
					((Thief) _thieves.members.get(i)).kill(3);
				}
				SpiG.camera.shake(0.02f, .065f);
			}
		}
	};

	@Override
	public void create() {
		SpiG.setBgColor(0xff140c1c);
		SpiG.setDisablePause(false);

		// A new global seed is drawn only when neither recording nor replaying, so an ongoing
		// recording or replay keeps the current seed.
		if (!RecorderManager.isReplaying() && !RecorderManager.isRecording()) {
			SpiG.generateNewGlobalSeed();
		}

		_gameOverGroup = new SpiGroup();
		_gameOverGroup.visible = false;

		_loseBg = new SpiSprite(0, 0, Assets.loseBackground);
		_loseBg.scrollFactor.set(0, 0);
		_loseBg.visible = false;

		_bigText = new SpiText(163, 150, 154);

		_bigText.setAlignment("center");
		_bigText.setTextField(Assets.fontFile, Assets.fontImage, 2);
		_bigText.scrollFactor.set(0, 0);

		_smallText = new SpiText(163, 138, 154);

		_smallText.setAlignment("center");
		_smallText.setTextField(Assets.fontFile, Assets.fontImage);
		_smallText.scrollFactor.set(0, 0);
		_smallText.setAlpha(0.5f);

		_skullCounter = new SpiSprite(200, 159);
		_skullCounter.loadGraphic(Assets.skullCounter, true, false, 80, 40);
		_skullCounter.scrollFactor.set(0, 0);

		_gameOverGroup.add(_bigText);
		_gameOverGroup.add(_smallText);
		_gameOverGroup.add(_skullCounter);

		_backgroundColor = new SpiTilemap();
		_levelShadow = new SpiTilemap();
		_background = new SpiTilemap();
		_level = new SpiTilemap();
		_ladders = new SpiTilemap();
		_collisionMap = new SpiTilemap();
		_collisionGroup = new SpiGroup();

		_hud = new HUD();

		// Resets any time scaling left from an earlier state before play starts.
		SpiG.timeScale = 1.0f;

		_hazards = new SpiGroup();
		_againstMap = new SpiGroup();
		_treasure = new Treasure();
		_flames = new SpiGroup();
		_arrows = new SpiGroup();
		_animals = new SpiGroup();
		_spikesFromTraps = new SpiGroup();
		_locksAndRings = new SpiGroup();
		_torches = new SpiGroup();

		// Entities created elsewhere reach these groups through Registry, so the assignments must
		// happen before loadMap creates traps.
		Registry.arrows = _arrows;
		Registry.flames = _flames;
		Registry.animals = _animals;
		Registry.spikes = _spikesFromTraps;
		Registry.locksAndRings = _locksAndRings;
		Registry.inverseDirections = false;

		// Clamping to 1 keeps the HAS_TUTORIAL index level-1 non-negative, and the length check
		// skips levels beyond the array; level 3 reads HAS_TUTORIAL[2].
		if (SpiG.level <= 0) {
			SpiG.level = 1;
		}

		if ((SpiG.level - 1) < Constants.HAS_TUTORIAL.length && Constants.HAS_TUTORIAL[SpiG.level - 1]) {
			_tutorial = new Tutorial(SpiG.level);
		}

		_pauseButton = new PauseButton();
		_pauseButton.x = 2;
		_pauseButton.y = 3;
		_pauseButton.onUp = new ISpiButton() {
			@Override
			public void callback() {
				SpiG.setPause(!SpiG.getPause());
			}
		};

		_paused = new SpiText(0, 0, SpiG.width);
		_paused.setAlignment("center");
		_paused.setTextField(Assets.fontFile, Assets.fontImage, 2);
		_paused.setText(SpiG.getString("PAUSED"));
		_paused.scrollFactor.set(0, 0);
		// Centres the text on screen: half the screen width minus half the text width, and the
		// same vertically.
		_paused.x = SpiG.width / 2 - _paused.width / 2;
		_paused.y = SpiG.height / 2 - _paused.height / 2;
		_paused.visible = false;

		_backButton = new BackButton(true);
		_backButton.x = 5;
		_backButton.y = SpiG.height - _backButton.height - 5;
		_backButton.visible = false;

		_replayButton = new ReplayButton();
		_replayButton.x = SpiG.width / 2 - _replayButton.width / 2;
		_replayButton.y = SpiG.height - _replayButton.height - 5;
		_replayButton.visible = false;
		// Unpauses first. A running replay is stopped and the state reset; otherwise a replay
		// starts on a fresh RecordingState.
		_replayButton.onUp = new ISpiButton() {
			@Override
			public void callback() {
				if (SpiG.getPause()) {
					SpiG.setPause(false);
				}

				if (RecorderManager.isReplaying()) {
					RecorderManager.stopReplay();
					SpiG.log("Reseting..." + RecorderManager.isReplaying());
					SpiG.resetState();
				}
				else {
					RecorderManager.startReplay(new RecordingState());
					SpiG.log("Replaying..." + RecorderManager.isReplaying());
				}
			}
		};

		_twitterButton = new TwitterButton(_replayButton.x + _replayButton.width + 5, _replayButton.y);
		_twitterButton.visible = false;

		_showTutorialButton = new SpiButton();
		_showTutorialButton.loadGraphic(Assets.generalTutButton);
		_showTutorialButton.x = _replayButton.x - _showTutorialButton.width - 5;
		_showTutorialButton.y = _replayButton.y;
		_showTutorialButton.changeFrame = false;
		_showTutorialButton.visible = false;
		// Only acts when the level has a tutorial: it restarts it and re-enters tutorial mode,
		// which update then takes over, and hides the ad while it shows.
		_showTutorialButton.onUp = new ISpiButton() {
			@Override
			public void callback() {
				SpiG.setPause(false);

				if (_tutorial != null) {
					_tutorial.restart();
					SpiG.mouse.reset();
					_inTutorial = true;
					_tutorial.visible = true;
					_tutorial.active = true;
					SpiG.adManager.hideAd();
				}
			}
		};

		_nextLevelButton = new SpiButton();
		_nextLevelButton.scrollFactor.y = _nextLevelButton.scrollFactor.x = 0;
		_nextLevelButton.changeFrame = false;
		// Kept inactive until gameWin enables it; the group holding it only becomes visible at an
		// ending.
		_nextLevelButton.active = false;
		_nextLevelButton.loadGraphic(Assets.nextLevel, true, false, 40, 40);

		_nextLevelButton.x = SpiG.width - _nextLevelButton.width - 5;
		_nextLevelButton.y = SpiG.height - _nextLevelButton.height - 5;
		// Advancing increments SpiG.level and loads through LoadingScreen, which reads the new
		// level.
		_nextLevelButton.onUp = new ISpiButton() {
			@Override
			public void callback() {
				SpiG.level++;
				SpiG.switchState(new LoadingScreen());
			}
		};

		// The next-level button is only offered below the last level.
		if (SpiG.level < Constants.TOTAL_LEVELS) {
			_gameOverGroup.add(_nextLevelButton);
		}

		_muteButton = new SpiButton();
		_muteButton.scrollFactor.y = _muteButton.scrollFactor.x = 0;
		_muteButton.changeFrame = false;
		_muteButton.visible = false;
		_muteButton.loadGraphic(Assets.buttonMute, true, false, 40, 40);
		_muteButton.x = SpiG.width - _muteButton.width - 5;
		_muteButton.y = SpiG.height - _muteButton.height - 5;
		
		// Frame 0 shows the muted look and frame 1 the unmuted one; the toggle below keeps that
		// pairing.
		if(GamePreferences.mute){
			_muteButton.setFrame(0);
		}
		else{
			_muteButton.setFrame(1);
		}

		// Flips the preference, saves it at once, and restarts the music when sound is turned back
		// on.
		_muteButton.onUp = new ISpiButton() {
			@Override
			public void callback() {
				if(GamePreferences.mute){
					GamePreferences.mute = false;
					_muteButton.setFrame(1);
				}
				else{
					GamePreferences.mute = true;
					_muteButton.setFrame(0);
				}
				GamePreferences.savePreferences();
				
				if(!GamePreferences.mute)
					SpiG.playMusic(Assets.egypt);
			}
		};

		_wrathButton = new WrathButton();
		_wrathButton.x = _pauseButton.x + _pauseButton.width + 3;
		_wrathButton.y = 3;
		_wrathButton.onUp = _wrathCallback;
		
		if(SpiG.level < 25)
			_wrathButton.play("off");
		
		_backManager = new SpiBackKeyManager(_backCallback, true);

		// These members remain usable while the game is paused; destroy removes the same seven
		// from the pause group.
		SpiG.getPauseGroup().add(_pauseButton);
		SpiG.getPauseGroup().add(_backButton);
		SpiG.getPauseGroup().add(_paused);
		SpiG.getPauseGroup().add(_replayButton);
		SpiG.getPauseGroup().add(_muteButton);
		SpiG.getPauseGroup().add(_backManager);
		SpiG.getPauseGroup().add(_twitterButton);

		if (_tutorial != null) {
			SpiG.getPauseGroup().add(_showTutorialButton);
		}

		// The listeners toggle the pause overlay and are removed in destroy so they do not outlive
		// the state.
		SpiG.getStage().addEventListener("pauseIn", _pauseIn);
		SpiG.getStage().addEventListener("pauseOut", _pauseOut);

		////////////////////////////////////////
		// LEVEL
		////////////////////////////////////////

		Registry.mapLevel = String.format(Assets.mapLevel, SpiG.level);
		// Must run before the lines below: it fills _collisionMap, _collisionBlock, the trap
		// groups, _waveInfo and Registry.aiArena, all of which are used next.
		loadMap();

		_collisionGroup.add(_collisionMap);
		_collisionGroup.add(_collisionBlock);

		// The manager is given the wave table parsed by loadMap and is published for other
		// entities.
		_thieves = new ThievesManager(_waveInfo);
		Registry.thievesManager = _thieves;

		_hazards.add(_flames);
		_hazards.add(_arrows);
		_hazards.add(_animals);
		_hazards.add(_crusherTraps);
		_hazards.add(_floodTraps);
		_hazards.add(_spikesFromTraps);

		_againstMap.add(_thieves);
		_againstMap.add(_arrows);
		_againstMap.add(_animals);

		_waveText = new SpiText(0, 0, (int) _level.width);
		_waveText.setAlignment("center");
		_waveText.setTextField(Assets.fontFile, Assets.fontImage, 2);
		_waveText.setText(SpiG.getString("WAVE") + " 0");
		_waveText.x = 0;
		// Centres the text in the band between LEVEL_Y and the screen bottom. With LEVEL_Y 40,
		// height 320 and text height 20, y = 40 + 140 - 10 = 170.
		_waveText.y = Constants.LEVEL_Y + ((SpiG.height - Constants.LEVEL_Y) / 2) - _waveText.height / 2;
		_waveText.scrollFactor.set(0, 0);
		_waveText.visible = false;

		_waveBox = new SpiSprite(0, 0, Assets.waveBox);
		_waveBox.scrollFactor.set(0, 0);
		_waveBox.visible = false;
		_waveBox.x = _waveText.getMidpoint().x - _waveBox.width / 2;
		_waveBox.y = _waveText.getMidpoint().y - _waveBox.height / 2;

		// Called with a wave number to show the text and box at full alpha; update then fades both
		// out.
		Registry.waveText = new ASpiGenericCallback() {
			@Override
			public void call(int waveNum) {
				_waveText.visible = true;
				_waveText.setAlpha(1);

				_waveBox.visible = true;
				_waveBox.setAlpha(1);

				_waveText.setText(SpiG.getString("WAVE") + " " + waveNum);
			}
		};

		// An unseen tutorial defers recording and the thieves, which update starts once the
		// tutorial completes; otherwise play starts at once.
		if (_tutorial != null && !_tutorial.hasBeenSeen()) {
			_inTutorial = true;
			_tutorial.visible = true;
			_tutorial.active = true;
			SpiG.adManager.hideAd();
		}
		else {
			if (_tutorial != null && _tutorial.hasBeenSeen()) {
				_tutorial.visible = false;
				_tutorial.active = false;
			}

			if (!RecorderManager.isReplaying()) {
				RecorderManager.startRecording();
			}
			_thieves.start();
			SpiG.adManager.showAd();
		}
		
		// On iOS the pause button moves to the right edge and the wrath button sits 3 pixels to
		// its left.
		if(Gdx.app.getType() == Application.ApplicationType.iOS){
			_pauseButton.x = (SpiG.width - _pauseButton.width) - 2;
			_wrathButton.x = (_pauseButton.x - _wrathButton.width) - 3;
		}
		
		add(_collisionBlock);
		add(_backgroundColor);
		add(_levelShadow);
		add(_background);
		add(_torches);
		add(_ladders);
		// This is the arena built at the end of loadMap, not one from an earlier level.
		add(Registry.aiArena);
		add(_thieves);
		add(_animals);
		add(_treasure);
		add(_crusherTraps);
		add(_flames);
		add(_arrows);
		add(_floorTraps);
		add(_floodTraps);
		add(_spikeTraps);
		add(_collisionMap);
		add(_level);
		add(_flameTraps);
		add(_animalTraps);
		add(_arrowTraps);
		add(_locksAndRings);
		add(_waveBox);
		add(_waveText);
		add(_hud);
		add(_pauseButton);
		add(_wrathButton);

		if (_tutorial != null) {
			add(_tutorial);
		}

		add(_loseBg);
		add(_paused);
		add(_backButton);
		add(_replayButton);
		add(_muteButton);
		add(_backManager);
		add(_twitterButton);

		if (_tutorial != null) {
			add(_showTutorialButton);
		}

		add(_gameOverGroup);
		
		SpiG.playMusic(Assets.egypt);
	}
	
	@Override
	public void destroy() {
		// Undoes what create registered outside the state (ad, stage listeners, pause-group
		// members) before the base class tears down its own members.
		SpiG.adManager.hideAd();
		SpiG.getStage().removeEventListener("pauseIn", _pauseIn);
		SpiG.getStage().removeEventListener("pauseOut", _pauseOut);
		SpiG.getPauseGroup().remove(_pauseButton);
		SpiG.getPauseGroup().remove(_backButton);
		SpiG.getPauseGroup().remove(_paused);
		SpiG.getPauseGroup().remove(_replayButton);
		SpiG.getPauseGroup().remove(_muteButton);
		SpiG.getPauseGroup().remove(_backManager);
		SpiG.getPauseGroup().remove(_twitterButton);
		_pauseButton.destroy();
		_backButton.destroy();
		_paused.destroy();
		_replayButton.destroy();
		_muteButton.destroy();
		_twitterButton.destroy();
		_pauseButton = null;
		_backButton = null;
		_paused = null;
		_replayButton = null;
		_muteButton = null;
		_twitterButton = null;
		SpiG.timeScale = 1.0f;
		// Leaving the state ends a recording still running.
		RecorderManager.stopRecording();
		super.destroy();
	}

	@Override
	public void update() {
		// Debug keys: D toggles visual debug, E shows the hidden collision map, S grabs the
		// screen.
		if (SpiG.keys.justPressed("D")) {
			SpiG.visualDebug = !SpiG.visualDebug;
		}

		if (SpiG.keys.justPressed("E")) {
			_collisionMap.visible = !_collisionMap.visible;
		}

		if (SpiG.keys.justPressed("S")) {
			SpiScreenGrab.grab(null, true, false, true);
		}

		// While the tutorial runs, only it is updated, so thieves, collisions and traps stay
		// frozen.
		if (_inTutorial) {
			if (_tutorial != null && _tutorial.completed()) {
				_inTutorial = false;
				_tutorial.visible = false;
				_tutorial.active = false;
				_tutorial.markAsSeen();
				
				// Mirrors the non-tutorial branch of create: recording (unless replaying), thieves
				// and the ad start once the tutorial is marked seen.
				if (!RecorderManager.isReplaying()) {
					RecorderManager.startRecording();
				}
				if (!_thieves.isStarted()) {
					_thieves.start();
				}
				
				SpiG.adManager.showAd();
			}

			_tutorial.update();
		}
		else {
			if (!_gameOver && !_gameWin) {
				super.update();

				// gameWin sets _gameWin, so from the next frame only the final super.update runs.
				if (_thieves.wavesCompleted()) {
					gameWin();
				}

				// Trap.changed is a global flag; it is turned into one Thief.changeTracker
				// increment per frame, however many traps changed.
				if (Trap.changed) {
					Trap.changed = false;
					Thief.changeTracker++;
				}

				if (_waveText.visible) {
					// Fading by elapsed / 2 takes two seconds from full alpha. The box follows the
					// text's alpha.
					_waveText.setAlpha(_waveText.getAlpha() - (SpiG.elapsed / 2));
					_waveBox.setAlpha(_waveText.getAlpha());

					if (_waveText.getAlpha() == 0) {
						_waveText.visible = false;
						_waveBox.visible = false;
					}
				}

				// Map collision comes first so positions are settled before the overlap callbacks
				// test them.
				SpiG.collide(_collisionGroup, _againstMap);
				SpiG.overlap(_thieves, _thieves, _onThievesOverlap);
				SpiG.overlap(_thieves, _treasure, _onTreasure);
				SpiG.overlap(_thieves, _hazards, _onTrap);

				// The animal checks are skipped when either side has no living members.
				if (_arrows.countLiving() > 0 && _animals.countLiving() > 0) {
					SpiG.overlap(_animals, _arrows, _onAnimal);
				}
				if (_flames.countLiving() > 0 && _animals.countLiving() > 0) {
					SpiG.overlap(_animals, _flames, _onAnimal);
				}

				// Thieves in mid-jump are not tested against floor traps.
				for (int i = 0; i < _thieves.size(); i++) {
					Thief thief = (Thief) _thieves.members.get(i);
					if (!thief.jumping) {
						for (int j = 0; j < _floorTraps.size(); j++) {
							FloorTrap trap = (FloorTrap) _floorTraps.members.get(j);
							// Each floor trap's overlap test is bracketed by prepareForOverlap and
							// completeOverlap. Only the first trap clears the flag, so it is set
							// while the thief overlaps any floor trap.
							trap.prepareForOverlap();

							if (trap.overlaps(thief) && !thief.overlapsFloor) {
								thief.overlapsFloor = true;
							}
							else if (j == 0 && !trap.overlaps(thief) && thief.overlapsFloor) {
								thief.overlapsFloor = false;
							}

							trap.completeOverlap();

							// A brute thief within half a tile vertically is stuck, tracked by the
							// trap and centred on it. With trap x 64, width 32 and thief width 16,
							// x becomes 64 + 16 - 8 = 72.
							if (trap.overlaps(thief) && SpiU.abs(trap.getMidpoint().y - thief.getMidpoint().y) < Constants.HALF_TILE_HEIGHT && thief.isBrute()) {
								thief.stuck();
								trap.startTracking(thief);
								thief.x = (trap.x + trap.width / 2) - thief.width / 2;
							}
							else if (trap.overlaps(thief) && SpiU.abs(trap.getMidpoint().y - thief.getMidpoint().y) < Constants.HALF_TILE_HEIGHT && !thief.isBrute() && thief.path != null) {
								float vY = thief.velocity.y;
								thief.stopFollowingPath(true);
								thief.acceleration.x = thief.velocity.x = 0;
								thief.x = (trap.x + trap.width / 2) - thief.width / 2;
								thief.velocity.y = vY;
								thief.falling = true;
								SpiG.play(Assets.floorDeathSound);
							}
						}
					}
				}
			}
		}

		// After an ending the members still update, so the overlay and its buttons keep
		// responding.
		if (_gameOver || _gameWin) {
			super.update();
		}
	}

	/**
	 * Shows the pause overlay and its buttons; _pauseOut hides the same set.
	 */
	private Listener _pauseIn = new Listener() {
		@Override
		public void onEvent(Event e) {
			_pauseButton.play("on");
			_loseBg.visible = true;
			_backButton.visible = true;
			_paused.visible = true;
			_replayButton.visible = true;
			_muteButton.visible = true;
			_twitterButton.visible = true;
			_showTutorialButton.visible = true;
		}
	};

	private Listener _pauseOut = new Listener() {
		@Override
		public void onEvent(Event e) {
			_pauseButton.play("off");
			_loseBg.visible = false;
			_backButton.visible = false;
			_paused.visible = false;
			_replayButton.visible = false;
			_muteButton.visible = false;
			_twitterButton.visible = false;
			_showTutorialButton.visible = false;
		}
	};

	// The manager pauses first and resumes on the next press, as the pause button toggles.
	private ASpiGenericCallback _backCallback = new ASpiGenericCallback() {
		@Override
		public void call() {
		}
	};

	/**
	 * Reads the map's properties and layers in a fixed order. The treasure, tilemaps and collision
	 * block must exist before traps are placed, and the trap groups and wave table are read last.
	 */
	private void loadMap() {
		TiledMap map = SpiAssetManager.getInstance().get(Registry.mapLevel);
		MapProperties properties = map.getProperties();
		TrapFactory.initialize();

		// load global variables to be dependable of map values
		String[] coords = ((String) properties.get(Constants.START_POSITION)).split(",");
		_start = new SpiPoint(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));

		Registry.skull = Integer.parseInt((String) properties.get(Constants.LEVEL_SKULLS));

		// Entries are "#"-separated "[x,y]" pairs, so "[3,4]#[7,4]" yields (3,4) and (7,4). The
		// list stays empty when the property is absent.
		_blockPointsLeft = new Array<SpiPoint>();
		if (properties.get(Constants.BLOCK_POINTS_LEFT) != null) {
			String[] blockInfoLeft = ((String) properties.get(Constants.BLOCK_POINTS_LEFT)).trim().split("#");

			for (int i = 0; i < blockInfoLeft.length; i++) {
				String[] info = blockInfoLeft[i].replace("[", "").replace("]", "").split(",");
				SpiPoint point = new SpiPoint();
				point.x = Integer.parseInt(info[0]);
				point.y = Integer.parseInt(info[1]);
				_blockPointsLeft.add(point);
			}
		}

		_blockPointsRight = new Array<SpiPoint>();
		if (properties.get(Constants.BLOCK_POINTS_RIGHT) != null) {
			String[] blockInfoRight = ((String) properties.get(Constants.BLOCK_POINTS_RIGHT)).trim().split("#");

			for (int i = 0; i < blockInfoRight.length; i++) {
				String[] info = blockInfoRight[i].replace("[", "").replace("]", "").split(",");
				SpiPoint point = new SpiPoint();
				point.x = Integer.parseInt(info[0]);
				point.y = Integer.parseInt(info[1]);
				_blockPointsRight.add(point);
			}
		}

		coords = ((String) properties.get(Constants.TREASURE_POSITION)).split(",");
		// Treasure size defaults to 2 when the map does not set it.
		int size = Integer.parseInt(properties.get(Constants.TREASURE_SIZE) == null ? "2" : (String) properties.get(Constants.TREASURE_SIZE));
		_treasure.loadGraphic(size);
		Registry.goal = _treasure.locate(new SpiPoint(Integer.parseInt(coords[0]), Integer.parseInt(coords[1])), size);

		// load layers
		_backgroundColor.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.BACKGROUND_COLOUR_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_levelShadow.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.LEVEL_SHADOW_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_background.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.BACKGROUND_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_ladders.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.LADDERS_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_level.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.LEVEL_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_collisionMap.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.LEVEL_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_ladders.x = _background.x = _levelShadow.x = _collisionMap.x = _level.x = _backgroundColor.x = Constants.LEVEL_X;
		_ladders.y = _background.y = _levelShadow.y = _collisionMap.y = _level.y = _backgroundColor.y = Constants.LEVEL_Y;
		
		//Parse tiles of the background for torch information
		for (int i = 0; i < _background.widthInTiles; i++) {
			for (int j = 0; j < _background.heightInTiles; j++) {
				// Background tiles with index TORCH_TILE are cleared and replaced by Torch entities at the
				// same tile.
				if (_background.getTile(i, j) == Constants.TORCH_TILE) {
					_background.setTile(i, j, 0);
					_torches.add(new Torch(i, j));
				}
			}
		}

		// Camera bounds
		SpiG.camera.setBounds(0, 0, SpiG.width, 50 + _level.height, true);
		Registry.level = _collisionMap;
		Registry.ladders = _ladders;

		// Visual Render
		_collisionMap.visible = false;
		_backgroundColor.ignoreDrawDebug = true;
		_levelShadow.ignoreDrawDebug = true;
		_background.ignoreDrawDebug = true;
		_ladders.ignoreDrawDebug = true;
		
		// Finds the largest row index holding any colliding tile. The block below is placed at
		// that row, spans the map width and is four tiles tall; with a last solid row of 14, its y
		// is LEVEL_Y + 14 * TILE_HEIGHT.
		float lastSolidY = 0;
		for (int j = 0; j < _collisionMap.heightInTiles; j++)
			for (int i = 0; i < _collisionMap.widthInTiles; i++)	{
				int tile = _collisionMap.getTile(i,j);
				if(_collisionMap.getTileCollision(tile) != 0){
					if(j > lastSolidY)
						lastSolidY = j;
				}
			}

		_collisionBlock = new SpiTileblock(_collisionMap.x, Constants.LEVEL_Y + Constants.TILE_HEIGHT * lastSolidY, (int)_collisionMap.width, Constants.TILE_HEIGHT*4);
		_collisionBlock.setColor(0xff140c1c);
		
		// Create entrance informacion
		_start.x = Constants.LEVEL_X + (_start.x * Constants.TILE_WIDTH);
		_start.y = Constants.LEVEL_Y + (_start.y * Constants.TILE_HEIGHT);
		Registry.entrance = _start;

		// we create the traps
		MapLayer trapsLayer = map.getLayers().get(Constants.TRAPS_LAYER);

		if (trapsLayer != null) {
			for (int i = 0; i < trapsLayer.getObjects().getCount(); i++) {
				MapObject object = trapsLayer.getObjects().get(i);
				int trapId = Integer.parseInt((String)object.getProperties().get(Constants.TRAP_ID));

				// Object x is in pixels and is divided into a tile column.
				float trapX = (Float) object.getProperties().get("x") / Constants.TILE_WIDTH;

				// we need to invert the y-coord positioning, for that
				//  we check the global height of the map
				float trapY = ((_level.height - (Float) object.getProperties().get("y")) / Constants.TILE_HEIGHT) - 1;

				// Size in tiles: width for most traps, height for crushers; it stays -1 for
				// non-rectangle objects.
				int trapWidth = -1;
				if (object instanceof RectangleMapObject && trapId != Constants.CRUSHER_TRAP)
					trapWidth = (int) (((RectangleMapObject) object).getRectangle().width / Constants.TILE_WIDTH);
				else if (object instanceof RectangleMapObject && trapId == Constants.CRUSHER_TRAP)
					trapWidth = (int) (((RectangleMapObject) object).getRectangle().height / Constants.TILE_HEIGHT);

				int trapFacing = -1;
				if (object.getProperties().get(Constants.TRAP_FACING) != null) {
					trapFacing = Integer.parseInt((String)object.getProperties().get(Constants.TRAP_FACING));
				}
				
				// Lock points are given in tiles and converted by the arena's screen-position
				// helper.
				SpiPoint lockPoint = null;
				if (object.getProperties().get(Constants.TRAP_LOCK_POINT) != null) {
					lockPoint = new SpiPoint();
					
					String points[] = ((String)object.getProperties().get(Constants.TRAP_LOCK_POINT)).split(",");
					int pX = Integer.parseInt(points[0]);
					int pY = Integer.parseInt(points[1]);
					
					lockPoint.set(AIArena.calcScreenPosition(pX, pY));
				}

				// crusher traps are sized vertically, so move the position to their top tile
				if (trapWidth > 1 && trapId == Constants.CRUSHER_TRAP)
					trapY -= trapWidth - 1;

				// Only positive ids create a trap. Its tile is then made solid in the hidden
				// collision map when the coordinates are non-negative.
				if (trapId > 0) {
					TrapFactory.newTrap(trapId, (int) trapX, (int) trapY, trapWidth, trapFacing, lockPoint);

					if (trapX >= 0 && trapY >= 0) {
						_collisionMap.setTile((int) trapX, (int) trapY, 1);
					}
				}
			}
		}

		// Clears the flag after setup so trap creation is not counted as a change on the first
		// frame.
		Trap.changed = false;

		// The groups are read only after every trap is created, and TrapFactory.initialize at the
		// top ran before any trap was made.
		_crusherTraps = TrapFactory.getCrusherTraps();
		_flameTraps = TrapFactory.getFlameTraps();
		_arrowTraps = TrapFactory.getArrowTraps();
		_floorTraps = TrapFactory.getFloorTraps();
		_floodTraps = TrapFactory.getFloodTraps();
		_spikeTraps = TrapFactory.getSpikeTraps();
		_animalTraps = TrapFactory.getAnimalTraps();

		// WAVE_INFO is required. Each "#"-separated entry is
		// "[wave,thieves,thiefTimer,waveTimer,type]"; "[1,5,2,10,0]" is wave 1 with 5 thieves of
		// type 0.
		String[] waveInfo = ((String) properties.get(Constants.WAVE_INFO)).trim().split("#");
		_waveInfo = new ThievesManager.WaveInfo[waveInfo.length];

		for (int i = 0; i < _waveInfo.length; i++) {
			String[] info = waveInfo[i].replace("[", "").replace("]", "").split(",");
			_waveInfo[i] = new ThievesManager.WaveInfo();
			_waveInfo[i].waveNumber = Integer.parseInt(info[0]);
			_waveInfo[i].thiefsPerWave = Integer.parseInt(info[1]);
			_waveInfo[i].thiefTimer = Integer.parseInt(info[2]);
			_waveInfo[i].waveTimer = Integer.parseInt(info[3]);
			_waveInfo[i].thiefType = Integer.parseInt(info[4]);
		}

		// Built last, once the level, block points and traps this state exposes through AIState
		// are filled.
		Registry.aiArena = new AIArena(this);
	}

	/**
	 * Stops the thieves manager and disables pause and back, shows the loss overlay with skull
	 * frame 4, and hides the next-level button. Recording stops unless replaying.
	 */
	private void gameOver() {
		_gameOver = true;
		_thieves.active = false;
		_pauseButton.active = _backManager.active = false;
		_loseBg.visible = true;
		_gameOverGroup.visible = true;
		_bigText.setText(SpiG.getString("STOLEN"));
		_smallText.setText(SpiG.getString("STOLEN_DESC"));
		_skullCounter.setFrame(4);
		_backButton.visible = true;
		_replayButton.visible = true;
		_twitterButton.visible = true;
		_nextLevelButton.visible = false;
		SpiG.timeScale = 1.0f;
		
		if(!RecorderManager.isReplaying()) {
			RecorderManager.stopRecording();
		}
	}

	/**
	 * Skull frame is skulls minus 1, so 3 skulls show frame 2; the skull count becomes the saved
	 * level score. Only a 3-skull run that is not a replay is stored, after its recording has
	 * stopped.
	 */
	private void gameWin() {
		_gameWin = true;
		_pauseButton.active = _backManager.active = false;
		_loseBg.visible = true;
		_gameOverGroup.visible = true;
		_bigText.setText(SpiG.getString("SAFE"));
		_smallText.setText(SpiG.getString("SAFE_DESC"));
		_skullCounter.setFrame(_treasure.getSkulls() - 1);
		SpiG.score = _treasure.getSkulls();
		GameTracker.saveLevelScore(SpiG.level, SpiG.score);
		_backButton.visible = true;
		_replayButton.visible = true;
		_nextLevelButton.active = true;
		_twitterButton.visible = true;
		SpiG.timeScale = 1.0f;
		
		if(!RecorderManager.isReplaying()) {
			RecorderManager.stopRecording();
		}

		if (_treasure.getSkulls() == 3 && !RecorderManager.isReplaying()) {
			RecorderManager.storeRecording();
		}
	}

	/**
	 * Returns the visible level tilemap; Registry.level holds the collision map instead.
	 */
	@Override
	public SpiTilemap getLevel() {
		return _level;
	}

	/**
	 * Filled by loadMap; read by create and the AIState getters.
	 */
	private SpiPoint _start;
	private Array<SpiPoint> _blockPointsRight;
	private Array<SpiPoint> _blockPointsLeft;
	private ThievesManager.WaveInfo[] _waveInfo;

	@Override
	public Array<SpiPoint> getRightBlockPoints() {
		return _blockPointsRight;
	}

	@Override
	public Array<SpiPoint> getLeftBlockPoints() {
		return _blockPointsLeft;
	}

	/**
	 * Delegates to TrapFactory, which holds every trap created in loadMap.
	 */
	@Override
	public Array<Trap> getAllTraps() {
		return TrapFactory.getAllTraps();
	}
}
