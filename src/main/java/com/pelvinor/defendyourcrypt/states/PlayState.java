/*
 * Runs one playable level: create builds the tilemaps, trap groups, thieves, HUD, pause overlay
 * and game-over panel, and loadMap fills most of them from the level's Tiled map. Many results are
 * published through Registry (arrow, flame, animal and spike groups, the collision map, ladders,
 * entrance, goal, thieves manager, AI arena), and the AI arena reads the rest back through this
 * state's AIState getters. Each frame, update either drives only the tutorial, or runs normal
 * play: it updates the state, resolves collisions through the ISpiCollision callbacks, and handles
 * floor traps by hand. When the treasure runs out gameOver is called, and when all waves are done
 * gameWin is called; after either, only super.update keeps running. The pause overlay is shown and
 * hidden by stage events that destroy unregisters.
 */
package com.pelvinor.defendyourcrypt.states;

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
 * Implements AIState through the four getters at the end, which expose the block points, every
 * trap and the visible level tilemap to the AIArena built in loadMap.
 */
public class PlayState extends SpiState implements AIState {

	// Level
	protected SpiGroup _flameTraps;
	/**
	 * These trap groups stay null until loadMap copies them from TrapFactory, so create adds them
	 * to _hazards and the display list only after loadMap has run.
	 */
	protected SpiGroup _animalTraps;
	protected SpiGroup _arrowTraps;
	protected SpiGroup _floorTraps;
	protected SpiGroup _floodTraps;
	protected SpiGroup _crusherTraps;
	protected SpiGroup _spikeTraps;
	/**
	 * A group of groups that thieves are overlapped against with _onTrap: flames, arrows, animals,
	 * crusher traps, flood traps and the spikes that traps spawn.
	 */
	protected SpiGroup _hazards;
	/**
	 * Tile coordinates parsed from the map's right and left block-point properties; a list stays
	 * empty when its property is absent.
	 */
	private Array<SpiPoint> _blockPointsRight;
	private Array<SpiPoint> _blockPointsLeft;
	private HUD _hud;
	private Treasure _treasure;

	// Waves
	private ThievesManager _thieves;
	/**
	 * Parsed from the map's wave property in loadMap and passed to the ThievesManager constructor.
	 */
	private ThievesManager.WaveInfo[] _waveInfo;
	private SpiText _waveText;
	private SpiSprite _waveBox;

	private Tutorial _tutorial;
	/**
	 * While true, update runs only the tutorial, and the state's own update, collisions and
	 * floor-trap handling are skipped.
	 */
	private boolean _inTutorial;
	
	// Level Collision
	private SpiGroup _collisionGroup;
	/**
	 * The objects that are collided against the collision tilemap and the solid block under the
	 * level: thieves, arrows and animals.
	 */
	protected SpiGroup _againstMap;
	private SpiTilemap _levelShadow;
	private SpiTilemap _backgroundColor;
	private SpiTilemap _background;
	private SpiTilemap _collisionMap;
	private SpiTilemap _level;
	private SpiTilemap _ladders;
	/**
	 * A solid strip four tiles tall, as wide as the collision map, placed at the lowest row that
	 * holds a colliding tile.
	 */
	private SpiTileblock _collisionBlock;
	
	/**
	 * Read from the map in tile units, converted to pixels in loadMap, then published as
	 * Registry.entrance.
	 */
	private SpiPoint _start;
	/**
	 * Once either flag is set, update stops the gameplay logic and only calls super.update.
	 */
	private boolean _gameOver;
	private boolean _gameWin;
	
	// PLATFORMER SPECS
	protected SpiGroup _torches;
	protected SpiGroup _arrows;
	protected SpiGroup _flames;
	protected SpiGroup _animals;
	protected SpiGroup _spikesFromTraps;
	private SpiGroup _locksAndRings;
	
	// Pause buttons and screen
	private SpiButton _muteButton;
	private PauseButton _pauseButton;
	private BackButton _backButton;
	private WrathButton _wrathButton;
	private ReplayButton _replayButton;
	private TwitterButton _twitterButton;
	private SpiButton _showTutorialButton;
	private SpiButton _nextLevelButton;
	private SpiText _paused;
	private SpiSprite _loseBg;
	private SpiText _smallText;
	private SpiText _bigText;
	private SpiSprite _skullCounter;
	private SpiBackKeyManager _backManager;
	private SpiGroup _gameOverGroup;
	
	/**
	 * A touch only counts for a thief whose pathSpeed is nonzero. That thief is removed, stops its
	 * path and makes the treasure lose one steal; gameOver runs when the treasure reports that
	 * none is left.
	 */
	protected ISpiCollision _onTreasure = new ISpiCollision() {

		public void callback(SpiObject object1, SpiObject object2) {
			Thief thief;
			Treasure treasure;

			// Sort for which object is which
			if (object1 instanceof Thief)
				thief = (Thief)object1;
			else thief = (Thief)object2;

			if (object1 instanceof Treasure)
				treasure = (Treasure)object1;
			else treasure = (Treasure)object2;

			if (thief.pathSpeed != 0) {
				// Setting exists to false takes the thief out of play, so it cannot steal again on
				// a later overlap.
				thief.exists = false;
				thief.stopFollowingPath(true);
				treasure.steal();

				// if there's no more treasure, then the Thieves have won
				if (!treasure.stillRemaining())
					gameOver();
			}
		}

	};

	// called when a thief touches a hazard
	protected ISpiCollision _onTrap = new ISpiCollision() {

		// Chooses the reaction from the hazard's runtime type and passes each hazard type its own
		// kill code (flood 1, arrow 3, flame 4, crusher 5, spike 6). Several branches still accept
		// a thief that is already dying by fire, so a burning thief can be killed again by an
		// arrow, spike or crusher.
		public void callback(SpiObject object1, SpiObject object2) {
			Thief thief;
			SpiSprite trap;

			// Sort for which object is which
			if (object1 instanceof Thief) {
				thief = (Thief)object1;
				trap = (SpiSprite)object2;
			}
			else {
				thief = (Thief)object2;
				trap = (SpiSprite)object1;
			}

			// if this is a FloodTrap, then the Thief dies when close to the waterline
			if (trap instanceof FloodTrap) {
				// Acts only on a thief that is not already dying, has nonzero vertical
				// acceleration, and is either falling or inside a flood that is filling. For
				// example, a walking thief beside a flood that is not filling is left alone.
				if ((((FloodTrap)trap).isFilling() || thief.falling) && thief.acceleration.y != 0 && !thief.duringDeath()) {
					// the trigger is different depending on whether we're falling or path following
					if (thief.falling) {
						// while the trap is filling, trigger within half a tile of the waterline
						if (SpiU.abs(((FloodTrap)trap).getTrapMidpoint().y - thief.getMidpoint().y) < Constants.HALF_TILE_HEIGHT && ((FloodTrap)trap).isFilling()) {
							// A falling thief dies within half a tile of the trap's midpoint while
							// the flood is filling.
							thief.kill(1);
							((FloodTrap)trap).addThiefKilled(thief);
						}
						// otherwise trigger within a quarter tile of the waterline
						else if (SpiU.abs(((FloodTrap)trap).getTrapMidpoint().y - thief.getMidpoint().y)  < Constants.QUART_TILE_HEIGHT && !((FloodTrap)trap).isFilling()) {
							// When the flood is not filling, the window shrinks to a quarter tile.
							thief.kill(1);

							// A flood scaled below 1 on y does not record the kill; the thief gets
							// notifyEmpty instead.
							if (trap.scale.y >= 1) {
								((FloodTrap)trap).addThiefKilled(thief);
							}
							else thief.notifyEmpty();
						}
					}
					else {
						// kill when close to the center, otherwise prepare for floating
						if (SpiU.abs(((FloodTrap)trap).getTrapMidpoint().y - thief.getMidpoint().y) < Constants.QUART_TILE_HEIGHT) {
							// A thief following a path dies within a quarter tile of the trap's
							// midpoint; farther away, the flood trap prepares a path for it
							// instead.
							thief.kill(1);
							((FloodTrap)trap).addThiefKilled(thief);
						}
						else ((FloodTrap)trap).preparePath(thief);
					}
				}
			}
			// arrow traps kill thieves on approach
			else if (trap instanceof Arrow) {
				// The arrow is spent (exists = false) on its first kill, so one arrow takes out at
				// most one thief.
				if ((!thief.duringDeath() || thief.deathByFire()) && trap.alive) {
					trap.exists = false;
					thief.kill(3);
				}
			}
			// spikes kill thieves on approach
			else if (trap instanceof Spike) {
				// A spike kills only when both trapActive and active report true.
				if ((!thief.duringDeath() || thief.deathByFire()) && ((Spike)trap).trapActive() && ((Spike)trap).active()) {
					thief.kill(6);
				}
			}
			// fire traps kill thieves on approach
			else if (trap instanceof Flame) {
				// Unlike arrows, spikes and crushers, a flame ignores a thief that is already
				// dying, including one dying by fire.
				if (!thief.duringDeath()) {
					thief.kill(4);
				}
			}
			// only kill a thief when the crusher is active.
			else if (trap instanceof CrusherTrap) {
				// don't care if I'm dying, except if killed by fire
				if ((!thief.duringDeath() || thief.deathByFire()) && ((CrusherTrap)trap).isActive()) {
					// if the thief's death is successful, the crusher will come crashing down
					if (thief.kill(5)) {
						// stop the crusher on top of the thief
						if (trap.y + trap.height > thief.y)
							trap.y = thief.y - trap.height;
						// After a kill succeeds, the crusher is clamped so its bottom edge rests
						// on the thief's top. Zeroing its motion and stopping its path then holds
						// it there. For example, a crusher 16 pixels high over a thief at y 100
						// ends at y 84.
						trap.acceleration.y = trap.velocity.y = 0;
						trap.stopFollowingPath(false);
					}
				}
			}
			// animals can be startled by thieves (unless they're dying anyway...)
			else if (trap instanceof Animal) {
				// An animal reacts at most once: it is skipped while it is being killed, killing
				// or dying, and beingKill is set as soon as a thief wins the roll below.
				if (!thief.duringDeath() && !((Animal)trap).beingKill && !((Animal)trap).isKilling() && !((Animal)trap).isDying()) {

					// a burning thief kills the animal
					if (thief.deathByFire()) trap.kill();
					// the thief has a chance to kill the animal instead
					else if (SpiG.random() * 100 <thief.getChanceToKillAnimal()) {
						// The thief wins when SpiG.random() * 100 is below its chance. For
						// example, with a chance of 30 and a roll of 0.25, 25 < 30, so the thief
						// kills the animal.
						thief.killAnimal((Animal)trap);
						((Animal)trap).beingKill = true;
					}
					else {
						// The losing thief is stopped on the spot before the animal attacks it.
						thief.stopFollowingPath(true);
						((Animal)trap).attack(thief);
					}
				}
			}
			else if (!thief.duringDeath() && !thief.isBrute()) {
				// any other hazard kills right away
				thief.kill();
				SpiG.log("LevelOnTrap", "Error the thief is still alive!!  " + trap);
			}
		}

	};

	/**
	 * Fire spreads between overlapping thieves. A burning thief sets the other alight with the
	 * same kill code a flame uses, and only the first matching direction is applied on each
	 * overlap.
	 */
	private ISpiCollision _onThievesOverlap = new ISpiCollision() {

		public void callback(SpiObject object1, SpiObject object2) {
			Thief thief1 = (Thief)object1;
			Thief thief2 = (Thief)object2;

			if (thief1.deathByFire() && !thief2.duringDeath()) thief2.kill(4);
			else if (thief2.deathByFire() && !thief1.duringDeath()) thief1.kill(4);
		}

	};

	// called when an animal overlaps an arrow or a flame
	private ISpiCollision _onAnimal = new ISpiCollision() {

		// Called with animals as the first group and arrows or flames as the second, but it checks
		// both arguments for each type, so order does not matter. An arrow is spent when it kills
		// an animal; a flame is not.
		public void callback(SpiObject object1, SpiObject object2) {
			Animal animal = null;
			Arrow arrow = null;
			Flame flame = null;

			// get the animal
			if (object1 instanceof Animal)
				animal = (Animal)object1;
			else if (object2 instanceof Animal)
				animal = (Animal)object2;

			// get the arrow
			if (object1 instanceof Arrow)
				arrow = (Arrow)object1;
			else if (object2 instanceof Arrow)
				arrow = (Arrow)object2;

			// get the flame
			if (object1 instanceof Flame)
				flame = (Flame)object1;
			else if (object2 instanceof Flame)
				flame = (Flame)object2;

			// kill it!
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
	
	private ISpiButton _wrathCallback = new ISpiButton() {

		public void callback() {
			// Wrath works only from level 25 up, the same threshold create uses to show the button
			// as "off". It kills every thief in the manager with kill code 3 and shakes the
			// camera.
			if (SpiG.level >= 25) {
				for(int i = 0; i < _thieves.size(); i++) {
					((Thief)_thieves.members.get(i)).kill(3);
				}

				SpiG.camera.shake(0.02f, 0.065f);
			}
		}
		
	};
	
	/**
	 * Handles the stage's "pauseIn" event: the pause button switches to "on", and the lose
	 * background is reused as the dimmed backdrop behind the pause widgets.
	 */
	private Listener _pauseIn = new Listener() {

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
	
	/**
	 * Handles "pauseOut" by hiding the same widgets that _pauseIn shows.
	 */
	private Listener _pauseOut = new Listener() {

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

	/**
	 * The back key toggles pause, just like the pause button: its manager pauses first and
	 * resumes on the next press, so nothing is left to do here.
	 */
	private ASpiGenericCallback _backCallback = new ASpiGenericCallback() {

		public void call() {
		}
		
	};
	
	/**
	 * Call order matters. Everything loadMap sets (trap groups, wave info, collision block, level
	 * tilemap, AI arena) is used only after the loadMap call. The later add calls set the draw and
	 * update order, from background tiles through thieves, traps, level, HUD, tutorial and pause
	 * widgets, with the game-over group last. The tutorial table HAS_TUTORIAL is indexed by level
	 * - 1 and bounds-checked, so levels past its end get no tutorial.
	 */
	@Override
	public void create() {
		// Background color
		SpiG.setBgColor(0xff140c1c);
		
		SpiG.setDisablePause(false);
		
		//Create a general seed
		SpiG.generateNewGlobalSeed();
		
		// The game-over panel starts hidden; gameOver or gameWin shows it and chooses its texts
		// and skull frame.
		_gameOverGroup = new SpiGroup();
		_gameOverGroup.visible = false;
		
		_loseBg = new SpiSprite(0,0,Assets.loseBackground);
		_loseBg.scrollFactor.set(0,0);
		_loseBg.visible = false;
		
		_bigText = new SpiText(163, 150, 154);
		_bigText.setAlignment("center");
		_bigText.setTextField(Assets.fontFile,Assets.fontImage, 2f);
		_bigText.scrollFactor.set(0,0);
		
		_smallText = new SpiText(163, 138, 154);
		_smallText.setAlignment("center");
		_smallText.setTextField(Assets.fontFile,Assets.fontImage);
		_smallText.scrollFactor.set(0,0);
		_smallText.setAlpha(0.5f);
		
		// The skull counter is a sheet of 80x40 frames. gameOver shows frame 4, and gameWin shows
		// the frame for the skulls kept minus one.
		_skullCounter = new SpiSprite(200,159);
		_skullCounter.loadGraphic(Assets.skullCounter, true, false, 80, 40);
		_skullCounter.scrollFactor.set(0,0);
		
		_gameOverGroup.add(_bigText);
		_gameOverGroup.add(_smallText);
		_gameOverGroup.add(_skullCounter);
		
		// Create the level parts
		_backgroundColor = new SpiTilemap();
		_levelShadow = new SpiTilemap();
		_background = new SpiTilemap();
		_level = new SpiTilemap();
		_ladders = new SpiTilemap();
		
		// Create collision base
		_collisionMap = new SpiTilemap();
		_collisionGroup = new SpiGroup();
		
		// Create hud
		_hud = new HUD();
		
		// The time scale is reset here, and again in gameOver, gameWin and destroy.
		SpiG.timeScale = 1f;
		
		// Create rest of the things
		_hazards = new SpiGroup();
		_againstMap = new SpiGroup();
		_treasure = new Treasure();
		_flames = new SpiGroup();
		_arrows = new SpiGroup();
		_animals = new SpiGroup();
		_spikesFromTraps = new SpiGroup();
		_locksAndRings = new SpiGroup();
		_torches = new SpiGroup();
		
		// Create global variables
		Registry.arrows = _arrows;
		Registry.flames = _flames;
		Registry.animals = _animals;
		Registry.spikes = _spikesFromTraps;
		Registry.locksAndRings = _locksAndRings;
		Registry.inverseDirections = false;
		
		// Level is clamped to at least 1 before the tutorial table and the map path read it. For
		// example, level 3 gives data/levels/level3.tmx.
		if (SpiG.level <= 0) {
			SpiG.level = 1;
		}
		
		// Add a tutorial if needed
		if (SpiG.level-1 < Constants.HAS_TUTORIAL.length && Constants.HAS_TUTORIAL[SpiG.level-1])
			_tutorial = new Tutorial(SpiG.level);
		
		// Create pause button
		_pauseButton = new PauseButton();
		_pauseButton.x = 2;
		_pauseButton.y = 3;
		// The pause button toggles SpiG's global pause flag, which raises the pauseIn and pauseOut
		// events handled above.
		_pauseButton.onUp = new ISpiButton() {
			public void callback() {
				SpiG.setPause(!SpiG.getPause());
			}
		};
		
		_paused = new SpiText(0,0,SpiG.width); 
		_paused.setAlignment("center");
		_paused.setTextField(Assets.fontFile,Assets.fontImage, 2f);
		_paused.setText(SpiG.getString("PAUSED"));
		_paused.scrollFactor.set(0,0);
		// The pause label is centered on screen using its measured width and height.
		_paused.x = SpiG.width/2 - _paused.width/2;
		_paused.y = SpiG.height/2 - _paused.height/2;
		_paused.visible = false;
		
		_backButton = new BackButton(true);
		_backButton.x = 5;
		// The back button sits in the bottom-left corner, 5 pixels from each edge.
		_backButton.y = SpiG.height - _backButton.height - 5;
		_backButton.visible = false;

		_replayButton = new ReplayButton();
		_replayButton.x = SpiG.width/2 - _replayButton.width/2;
		_replayButton.y = SpiG.height - _replayButton.height - 5;
		_replayButton.visible = false;
		_replayButton.onUp = new ISpiButton() {
			public void callback() {
				// Pause is held globally in SpiG, so it is cleared before the state is reset.
				if (SpiG.getPause())
					SpiG.setPause(false);
				
				SpiG.resetState();
			}
		};
		
		_twitterButton = new TwitterButton(_replayButton.x + _replayButton.width + 5, _replayButton.y);
		_twitterButton.visible = false;
		
		_showTutorialButton = new SpiButton();
		_showTutorialButton.loadGraphic(Assets.generalTutButton);
		// Sits to the left of the replay button, mirroring the button placed to its right.
		_showTutorialButton.x = _replayButton.x - _showTutorialButton.width - 5;
		_showTutorialButton.y = _replayButton.y;
		_showTutorialButton.changeFrame = false;
		_showTutorialButton.visible = false;
		_showTutorialButton.onUp = new ISpiButton() {
			// Replaying the tutorial unpauses, restarts it, resets the mouse and sets _inTutorial,
			// so update hands each frame to the tutorial until it completes again. The ad is
			// hidden meanwhile.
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

		// The next-level button starts inactive; gameWin activates it. Pressing it raises
		// SpiG.level and loads the next level through LoadingScreen.
		_nextLevelButton = new SpiButton();
		_nextLevelButton.scrollFactor.x = _nextLevelButton.scrollFactor.y = 0;
		_nextLevelButton.changeFrame = false;
		_nextLevelButton.active = false;
		_nextLevelButton.loadGraphic(Assets.nextLevel, true, false, 40, 40);
		_nextLevelButton.x = SpiG.width - _nextLevelButton.width - 5;
		_nextLevelButton.y = SpiG.height - _nextLevelButton.height - 5;
		_nextLevelButton.onUp = new ISpiButton() {
			public void callback() {
				SpiG.level++;
				SpiG.switchState(new LoadingScreen());
			}
		};
		// On the last level the button is never added to the game-over group, so it cannot appear.
		if (SpiG.level<Constants.TOTAL_LEVELS)
			_gameOverGroup.add(_nextLevelButton);
		
		_muteButton = new SpiButton();
		_muteButton.scrollFactor.x = _muteButton.scrollFactor.y = 0;
		_muteButton.changeFrame = false;
		_muteButton.visible = false;
		_muteButton.loadGraphic(Assets.buttonMute, true, false, 40, 40);
		// The mute button takes the same bottom-right spot as the next-level button.
		_muteButton.x = SpiG.width - _muteButton.width - 5;
		_muteButton.y = SpiG.height - _muteButton.height - 5;
		
		// Frame 0 is the muted look and frame 1 the unmuted look.
		if (GamePreferences.mute)
			_muteButton.setFrame(0);
		else _muteButton.setFrame(1);
		
		_muteButton.onUp = new ISpiButton() {
			public void callback() {
				if (GamePreferences.mute) {
					GamePreferences.mute = false;
					_muteButton.setFrame(1);
				}
				else {
					GamePreferences.mute = true;
					_muteButton.setFrame(0);
				}
				// Every toggle is saved at once, and unmuting restarts the level music.
				GamePreferences.savePreferences();
				
				if (!GamePreferences.mute)
					SpiG.playMusic(Assets.egypt);
			}
		};
		
		_wrathButton = new WrathButton();
		_wrathButton.x = _pauseButton.x + _pauseButton.width + 3;
		_wrathButton.y = 3;
		_wrathButton.onUp = _wrathCallback;
		
		// Below level 25 the wrath button plays "off", matching the threshold in _wrathCallback,
		// which ignores presses there.
		if (SpiG.level < 25)
			_wrathButton.play("off");
		
		_backManager = new SpiBackKeyManager(_backCallback, true);
		
		// add pause elements to pause group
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
		
		// These listeners drive the pause overlay; destroy removes both.
		SpiG.getStage().addEventListener("pauseIn", _pauseIn);
		SpiG.getStage().addEventListener("pauseOut", _pauseOut);
		
		// Registry.mapLevel is the asset key that loadMap uses to fetch the TiledMap.
		Registry.mapLevel = String.format(Assets.mapLevel, SpiG.level);
		
		// Must run before the lines below, which read _collisionBlock, _waveInfo, the trap groups
		// and Registry.aiArena, all set in loadMap.
		loadMap();
		
		// initialize the collision group
		_collisionGroup.add(_collisionMap);
		_collisionGroup.add(_collisionBlock);
		
		// create the thieves manager
		_thieves = new ThievesManager(_waveInfo);
		Registry.thievesManager = _thieves;
		
		// fire / traps
		_hazards.add(_flames);
		_hazards.add(_arrows);
		_hazards.add(_animals);
		_hazards.add(_crusherTraps);
		_hazards.add(_floodTraps);
		_hazards.add(_spikesFromTraps);
		
		// Only thieves, arrows and animals are collided against the map; flames and traps are not.
		_againstMap.add(_thieves);
		_againstMap.add(_arrows);
		_againstMap.add(_animals);
		
		// The wave banner spans the level width and is centered vertically between LEVEL_Y and the
		// bottom of the screen. For example, with LEVEL_Y at 40 and a screen height of 320, its
		// center is at 180.
		_waveText = new SpiText(0,0,(int)_level.width); 
		_waveText.setAlignment("center");
		_waveText.setTextField(Assets.fontFile,Assets.fontImage, 2f);
		_waveText.setText(SpiG.getString("WAVE")+" 0");
		_waveText.x = 0;
		_waveText.y = Constants.LEVEL_Y + (SpiG.height - Constants.LEVEL_Y)/2 - _waveText.height/2;
		_waveText.scrollFactor.set(0,0);
		_waveText.visible = false;
		
		_waveBox = new SpiSprite(0,0,Assets.waveBox);
		_waveBox.scrollFactor.set(0,0);
		_waveBox.visible = false;
		_waveBox.x = _waveText.getMidpoint().x - _waveBox.width/2;
		_waveBox.y = _waveText.getMidpoint().y - _waveBox.height/2;
		
		// ThievesManager calls this with a wave number. It resets both alphas to 1, and update
		// then fades them out.
		Registry.waveText = new ASpiGenericCallback() {
			public void call(int waveNum) {
				_waveText.visible = true;
				_waveText.setAlpha(1f);
				
				_waveBox.visible = true;
				_waveBox.setAlpha(1f);
				
				_waveText.setText(SpiG.getString("WAVE") + " " + waveNum);
			}
		};
		
		// On a first visit to a level that has a tutorial, the thieves are not started; update
		// starts them once the tutorial completes. Otherwise waves start at once and the ad is
		// shown.
		if (_tutorial != null && !_tutorial.hasBeenSeen()) {
			_inTutorial = true;
			_tutorial.visible = true;
			_tutorial.active = true;
			SpiG.adManager.hideAd();
		} else { 
			if (_tutorial != null && _tutorial.hasBeenSeen()) {
				_tutorial.visible = false;
				_tutorial.active = false;
			} 
			_thieves.start();
			SpiG.adManager.showAd();
		}
		
		// On iOS the pause and wrath buttons go on the right side
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			_pauseButton.x = SpiG.width - _pauseButton.width -2;
			_wrathButton.x = _pauseButton.x - _wrathButton.width - 3;
		}
		
		// background
		add(_collisionBlock);
		add(_backgroundColor);
		add(_levelShadow);
		add(_background);
		add(_torches);
		add(_ladders);
		
		// interactive info
		add(Registry.aiArena);
		add(_thieves);
		add(_animals);
		add(_treasure);
		
		// traps and level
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
		
		// hud
		add(_hud);
		add(_pauseButton);
		add(_wrathButton);
		
		if (_tutorial != null)
			add(_tutorial);
		
		// Pause screen & gameOverBox
		add(_loseBg);
		add(_paused);
		add(_backButton);
		add(_replayButton);
		add(_muteButton);
		add(_backManager);
		add(_twitterButton);
		
		if (_tutorial != null)
			add(_showTutorialButton);
		
		add(_gameOverGroup);
		
		SpiG.playMusic(Assets.egypt);
	}

	/**
	 * Undoes create's global registrations: it hides the ad, removes both stage listeners, takes
	 * the pause widgets out of SpiG's pause group, destroys and clears them, and restores the time
	 * scale before the base state is torn down.
	 */
	@Override
	public void destroy() {
		SpiG.adManager.hideAd();
		
		// Remove event Listeners
		SpiG.getStage().removeEventListener("pauseIn", _pauseIn);
		SpiG.getStage().removeEventListener("pauseOut", _pauseOut);
		
		// Remove buttons from pauseGroup
		SpiG.getPauseGroup().remove(_pauseButton);
		SpiG.getPauseGroup().remove(_backButton);
		SpiG.getPauseGroup().remove(_paused);
		SpiG.getPauseGroup().remove(_replayButton);
		SpiG.getPauseGroup().remove(_muteButton);
		SpiG.getPauseGroup().remove(_backManager);
		SpiG.getPauseGroup().remove(_twitterButton);
		
		// Destroy stuff
		_pauseButton.destroy();
		_backButton.destroy();
		_paused.destroy();
		_replayButton.destroy();
		_muteButton.destroy();
		_twitterButton.destroy();
		
		// Set to null
		_pauseButton = null;
		_backButton = null;
		_paused = null;
		_replayButton = null;
		_muteButton = null;
		_twitterButton = null;
		
		SpiG.timeScale = 1f;
		
		super.destroy();
	}
	
	/**
	 * Frames go down one of two paths: tutorial only, or full play while neither game over nor win
	 * is set. After game over or a win, only super.update runs, so the panel's buttons stay live.
	 */
	@Override
	public void update() {
		// Debug keys
		if (SpiG.keys.justPressed("D")) SpiG.visualDebug = !SpiG.visualDebug;
		// Debug keys: D toggles visual debug, E shows the hidden collision map, and S takes a
		// screen grab.
		if (SpiG.keys.justPressed("E")) _collisionMap.visible = !_collisionMap.visible;
		
		if (SpiG.keys.justPressed("S")) SpiScreenGrab.grab(null,true,false,true);
		
		// Make sure we're playing in tutorial mode - if we are, then we don't need a super.update
		if (_inTutorial) {
			// When the tutorial completes, it is hidden and marked as seen, the waves start if
			// they were not started yet, and the ad returns.
			if (_tutorial != null && _tutorial.completed()) {
				_inTutorial = false;
				_tutorial.visible = false;
				_tutorial.active = false;
				_tutorial.markAsSeen();
				
				if (!_thieves.isStarted())
					_thieves.start();
				
				SpiG.adManager.showAd();
			}
			
			_tutorial.update();
		} 
		// If we're game over or win, well that's all folks.
		else if (!_gameOver && !_gameWin) {
			super.update();
			
			// gameWin runs after the state update, but the rest of this frame's checks still run.
			if (_thieves.wavesCompleted())
				gameWin();
			
			// Turns any trap change since the last frame into one increment of
			// Thief.changeTracker, however many traps changed.
			if (Trap.changed) {
				Trap.changed = false;
				Thief.changeTracker++;
			}
			
			if (_waveText.visible) {
				// Alpha falls by half the elapsed seconds each frame, so from 1 it takes two
				// seconds of elapsed time to reach 0. The box copies the text's alpha.
				_waveText.setAlpha(_waveText.getAlpha()-SpiG.elapsed/2);
				_waveBox.setAlpha(_waveText.getAlpha());
				if (_waveText.getAlpha() == 0) {
					_waveText.visible = false;
					_waveBox.visible = false;
				}
			}
			
			// collisions
			SpiG.collide(_collisionGroup, _againstMap);
			SpiG.overlap(_thieves, _thieves, _onThievesOverlap);
			SpiG.overlap(_thieves, _treasure, _onTreasure);
			SpiG.overlap(_thieves, _hazards, _onTrap);
			
			// The animal overlap tests are skipped whenever either side has no living members.
			if (_arrows.countLiving() > 0 && _animals.countLiving() > 0)
				SpiG.overlap(_animals, _arrows, _onAnimal);
			
			if (_flames.countLiving() > 0 && _animals.countLiving() > 0)
				SpiG.overlap(_animals, _flames, _onAnimal);

			// Floor traps
			for(int i = 0; i < _thieves.size(); i++) {
				Thief thief = (Thief)_thieves.members.get(i);
				
				if (thief.jumping)
					continue;
				for(int j = 0; j < _floorTraps.size(); j++) {
					FloorTrap trap = (FloorTrap)_floorTraps.members.get(j);
					
					// prepare for overlap test, then complete it. Only the first trap clears the
					// flag, so it is set while the thief overlaps any floor trap.
					trap.prepareForOverlap();
					if (trap.overlaps(thief) && !thief.overlapsFloor)
						thief.overlapsFloor = true;
					else if (j == 0 && !trap.overlaps(thief) && thief.overlapsFloor)
						thief.overlapsFloor = false;
					trap.completeOverlap();
					
					// floor trap holds brutes in place and tracks them.
					if (trap.overlaps(thief) && SpiU.abs(trap.getMidpoint().y - thief.getMidpoint().y) < Constants.HALF_TILE_HEIGHT && thief.isBrute()) {
						// A brute within half a tile vertically of the trap's midpoint is stuck,
						// tracked by the trap and centered on it. For example, a trap at x 64 that
						// is 32 wide and a thief 16 wide gives x = 64 + 16 - 8 = 72.
						thief.stuck();
						trap.startTracking(thief);
						thief.x = trap.x + trap.width / 2 - (thief.width / 2);
					}
					// non-brutes following a path fall through the floor trap.
					else if (trap.overlaps(thief) && SpiU.abs(trap.getMidpoint().y - thief.getMidpoint().y) < Constants.HALF_TILE_HEIGHT && !thief.isBrute() && thief.path != null) {
						// For a non-brute with a path, the path is saved, path following stops and
						// horizontal motion is zeroed. The vertical velocity saved before the stop
						// is put back, so the thief drops straight through at the trap's center,
						// marked as falling.
						float vY = thief.velocity.y;
						thief.savePath();
						 thief.stopFollowingPath(true);
						 thief.acceleration.x = thief.velocity.x = 0;
						 thief.x = trap.x + trap.width / 2 - (thief.width / 2);
						 thief.velocity.y = vY;
						 thief.falling = true;
						 SpiG.play(Assets.floorDeathSound);
					}
				}
			}
		}
		// keep updating once the game is over or won
		if (_gameOver || _gameWin)
			super.update();
	}
	
	/**
	 * Reads the level's TiledMap: the start, skulls, block points, treasure and wave properties,
	 * six tile layers, torches in the background layer, and the trap objects. Property strings are
	 * comma-separated numbers, and lists use "#" between bracketed entries. A missing required
	 * property makes the cast, split or parseInt throw.
	 */
	private void loadMap() {
		// Get main map
		TiledMap map = SpiAssetManager.getInstance().get(Registry.mapLevel);
		MapProperties properties = map.getProperties();
		
		// Initialize Traps
		TrapFactory.initialize();
		
		// Save Thief Start Point
		String[] coords = ((String)properties.get(Constants.START_POSITION)).split(",");
		// The start point is kept in tile units here and converted to pixels once the tilemaps are
		// placed.
		_start = new SpiPoint(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));
		
		//Load treasure skulls and position
		Registry.skull = Integer.parseInt((String)properties.get(Constants.LEVEL_SKULLS));
		
		// Each entry's brackets are stripped before splitting. For example, "[3,5]#[7,5]" gives
		// the points (3,5) and (7,5).
		_blockPointsLeft = new Array<SpiPoint>();
		if (properties.get(Constants.BLOCK_POINTS_LEFT) != null) {
			String[] blockInfoLeft = ((String)properties.get(Constants.BLOCK_POINTS_LEFT)).trim().split("#");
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
			String[] blockInfoRight = ((String)properties.get(Constants.BLOCK_POINTS_RIGHT)).trim().split("#");
			for (int i = 0; i < blockInfoRight.length; i++) {
				String[] info = blockInfoRight[i].replace("[", "").replace("]", "").split(",");
				SpiPoint point = new SpiPoint();
				point.x = Integer.parseInt(info[0]);
				point.y = Integer.parseInt(info[1]);
				_blockPointsRight.add(point);
			}
		}
		
		coords = ((String)properties.get(Constants.TREASURE_POSITION)).split(",");
		// The treasure size defaults to 2 when the property is missing; locate places the treasure
		// and returns the goal point the thieves use.
		int size = Integer.parseInt(properties.get(Constants.TREASURE_SIZE) == null ? "2": (String)properties.get(Constants.TREASURE_SIZE));
		_treasure.loadGraphic(size);
		Registry.goal = _treasure.locate(new SpiPoint(Integer.parseInt(coords[0]), Integer.parseInt(coords[1])), size);
		
		// Load map
		_backgroundColor.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.BACKGROUND_COLOUR_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_levelShadow.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.LEVEL_SHADOW_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_background.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.BACKGROUND_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_ladders.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.LADDERS_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_level.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.LEVEL_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_collisionMap.loadMap(SpiTilemap.tiledmapToCSV(map, Constants.LEVEL_LAYER), Assets.tiles, Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);

		// Reset position of tiles
		_ladders.x = _background.x = _levelShadow.x = _collisionMap.x = _level.x = _backgroundColor.x = Constants.LEVEL_X;
		_ladders.y = _background.y = _levelShadow.y = _collisionMap.y = _level.y = _backgroundColor.y = Constants.LEVEL_Y;
		
		// look for any torches
		int X, Y;
		for(X=0; X<_background.widthInTiles; X++) {
			for (Y=0; Y<_background.heightInTiles; Y++) {
				int tile = _background.getTile(X, Y);
				
				// Background tiles with index TORCH_TILE are cleared and replaced by Torch entities at the
				// same tile.
				if (tile == Constants.TORCH_TILE) {
					_background.setTile(X, Y, 0);
					_torches.add(new Torch(X, Y));
				}
			}
		}
		
		// Resize camera
		SpiG.camera.setBounds(0, 0, SpiG.width, 50 + _level.height, true);
		
		// Make collision map not visible
		Registry.level = _collisionMap;
		Registry.ladders = _ladders;
		_collisionMap.visible = false;
		_backgroundColor.ignoreDrawDebug = true;
		_levelShadow.ignoreDrawDebug = true;
		_background.ignoreDrawDebug = true;
		_ladders.ignoreDrawDebug = true;
		
		// loop through the _collisionMap and find the lowest y point with a tile, then place a
		// collision block 4 tiles tall there with the same width
		float lastSolidY = 0;
		for (Y = 0; Y < _collisionMap.heightInTiles; Y++) {
			for (X = 0; X < _collisionMap.widthInTiles; X++) {
				int tile = _collisionMap.getTile(X, Y);
				if (_collisionMap.getTileCollision(tile) != 0 && Y > lastSolidY)
					lastSolidY = Y;
			}
		}
		_collisionBlock = new SpiTileblock(_collisionMap.x, Constants.LEVEL_Y + (Constants.TILE_HEIGHT * lastSolidY), (int)_collisionMap.width, Constants.TILE_HEIGHT * 4);
		// Painted the same color as the state background set in create.
		_collisionBlock.setColor(0xff140c1c);
		
		// Load the traps
		_start.x = Constants.LEVEL_X+_start.x*Constants.TILE_WIDTH;
		_start.y = Constants.LEVEL_Y+_start.y*Constants.TILE_HEIGHT;
		Registry.entrance = _start;
		MapLayer trapsLayer = map.getLayers().get(Constants.TRAPS_LAYER);
		
		if (trapsLayer != null) {
			for(int i=0; i<trapsLayer.getObjects().getCount(); i++) {
				MapObject object = trapsLayer.getObjects().get(i);
				// position is always set
				int trapId = Integer.parseInt((String)object.getProperties().get(Constants.TRAP_ID));
				// Pixel positions are turned into tiles, and y is measured from the level's bottom
				// edge. For example, level height 320, object y 96 and 16-pixel tiles give (320 -
				// 96) / 16 - 1 = 13.
				float trapX = ((Float)object.getProperties().get("x")/Constants.TILE_WIDTH);
				float trapY = (_level.height - (Float)object.getProperties().get("y"))/Constants.TILE_HEIGHT - 1;
				
				// width, only if it's a rectangle (height in tiles for crusher traps)
				int trapWidth = -1;
				// For crusher traps, trapWidth holds the object's height in tiles rather than its
				// width. Non-rectangle objects keep -1.
				if (object instanceof RectangleMapObject && trapId != Constants.CRUSHER_TRAP) {
					// Width in tiles is truncated, so 40 pixels with 16-pixel tiles gives 2.
					trapWidth = (int)(((RectangleMapObject)object).getRectangle().width/Constants.TILE_WIDTH);
				} else if (object instanceof RectangleMapObject && trapId == Constants.CRUSHER_TRAP) {
					trapWidth = (int)(((RectangleMapObject)object).getRectangle().height/Constants.TILE_HEIGHT);
				} 
				
				// facing, only if there is a property declared
				int trapFacing = -1;
				// trapFacing stays -1 when the object declares no facing.
				if (object.getProperties().get(Constants.TRAP_FACING) != null)
					trapFacing = Integer.parseInt((String)object.getProperties().get(Constants.TRAP_FACING));
				
				// lock point, only if there is a property declared
				SpiPoint lockPoint = null;
				if (object.getProperties().get(Constants.TRAP_LOCK_POINT) != null) {
					lockPoint = new SpiPoint();
					String[] points = ((String)object.getProperties().get(Constants.TRAP_LOCK_POINT)).split(",");
					int pX = Integer.parseInt(points[0]);
					int pY = Integer.parseInt(points[1]);
					
					// The lock point is given in tile coordinates and stored as the screen
					// position from AIArena.calcScreenPosition.
					lockPoint.set(AIArena.calcScreenPosition(pX, pY));
				}
				
				// tall crusher traps start at their top tile
				if (trapWidth>1 && trapId == Constants.CRUSHER_TRAP) {
					// The object's y marks its bottom tile, so a crusher 3 tiles tall at trapY 10
					// starts at 8.
					trapY-=trapWidth-1;
				}
				
				// add the trap to the game and mark its tile as solid
				if (trapId > 0) {
					// Ids of 0 or less are skipped. Each created trap also marks its tile solid in
					// the collision map when both coordinates are non-negative.
					TrapFactory.newTrap(trapId, (int)trapX, (int)trapY, trapWidth, trapFacing, lockPoint);
					
					if (trapX>=0 && trapY>=0)
						_collisionMap.setTile((int)trapX, (int)trapY, 1);
				}
			}
		}
		
		// reset the change flag after creating the traps
		Trap.changed = false;
		// Save the traps
		_crusherTraps = TrapFactory.getCrusherTraps();
		_flameTraps = TrapFactory.getFlameTraps();
		_arrowTraps = TrapFactory.getArrowTraps();
		_floorTraps = TrapFactory.getFloorTraps();
		_floodTraps = TrapFactory.getFloodTraps();
		_spikeTraps = TrapFactory.getSpikeTraps();
		_animalTraps = TrapFactory.getAnimalTraps();
		
		// get the wave info.
		String[] waveInfo = ((String)properties.get(Constants.WAVE_INFO)).trim().split("#");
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
		
		// The arena is built last, once the block points, level tilemap and traps it can reach
		// through this state's getters are set.
		Registry.aiArena = new AIArena(this);
	}
	
	/**
	 * Ends the level as lost: the thieves are deactivated, the pause button and back key are
	 * disabled, and the lose panel shows the stolen texts with skull frame 4. The next-level
	 * button is hidden, while back, replay and the button beside it are shown.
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
		 
		 SpiG.timeScale = 1;
	}
	 
	/**
	 * Ends the level as won. The score is the treasure's remaining skulls, saved per level. For
	 * example, 3 skulls show skull frame 2 and score 3. The next-level button is activated here.
	 */
	private void gameWin() {
		 _gameWin = true;
		 _loseBg.visible = true;
		 _pauseButton.active = _backManager.active = false;
		 _gameOverGroup.visible = true;
		 
		 _bigText.setText(SpiG.getString("SAFE"));
		 _smallText.setText(SpiG.getString("SAFE_DESC"));
		 _skullCounter.setFrame(_treasure.getSkulls() - 1);
		 
		 SpiG.score = _treasure.getSkulls();
		 // save the score
		 GameTracker.saveLevelScore(SpiG.level, SpiG.score);
		 _backButton.visible = true;
		 _replayButton.visible = true;
		 _nextLevelButton.active = true;
		 _twitterButton.visible = true;
		 
		 SpiG.timeScale = 1;
	}

	/**
	 * Returns the list itself, so callers see the same points loadMap parsed.
	 */
	public Array<SpiPoint> getRightBlockPoints() {
		return _blockPointsRight;
	}
	 
	public Array<SpiPoint> getLeftBlockPoints() {
		return _blockPointsLeft;
	}

	/**
	 * Delegates to TrapFactory, which holds the traps created in loadMap.
	 */
	public Array<Trap> getAllTraps() {
		return TrapFactory.getAllTraps();
	}

	/**
	 * Returns the visible level tilemap, not the collision map stored in Registry.level.
	 */
	public SpiTilemap getLevel() {
		return _level;
	}
}
