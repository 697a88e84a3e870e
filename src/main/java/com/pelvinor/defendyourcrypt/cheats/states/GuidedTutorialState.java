/*
 * Runs a scripted tutorial on level 0. create() builds the text and sprites, calls loadMap() to
 * read the level's Tiled map, then adds every object to the state in draw order. update() moves
 * through six steps driven by _tutorialStep: scroll the camera, watch the first thief arrive, buy
 * the first floor trap, kill the thieves, lose two skulls, then click to leave. After the step
 * logic it runs collisions, the treasure overlap and the floor-trap checks for each thief.
 * Registry fields filled in loadMap() and create() are the state shared with the thieves, traps
 * and AIArena.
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
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.Torch;
import com.pelvinor.defendyourcrypt.entities.Treasure;
import com.pelvinor.defendyourcrypt.entities.buttons.PauseButton;
import com.pelvinor.defendyourcrypt.entities.buttons.WrathButton;
import com.pelvinor.defendyourcrypt.entities.hud.HUD;
import com.pelvinor.defendyourcrypt.entities.thieves.AIArena;
import com.pelvinor.defendyourcrypt.entities.thieves.Thief;
import com.pelvinor.defendyourcrypt.entities.thieves.ThievesManager;
import com.pelvinor.defendyourcrypt.entities.traps.FloorTrap;
import com.pelvinor.defendyourcrypt.entities.traps.Trap;
import com.pelvinor.defendyourcrypt.entities.traps.TrapFactory;
import com.pelvinor.defendyourcrypt.states.AIState;
import com.pelvinor.defendyourcrypt.states.LevelSelectState;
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
import com.pelvinor.spiller.event.ISpiCollision;
import com.pelvinor.spiller.system.SpiAssetManager;

/**
 * Implements AIState so that the AIArena built at the end of loadMap() can be handed this state
 * and read its level, block points and traps through the getters at the bottom.
 */
class GuidedTutorialState extends SpiState implements AIState {
	
	// Basic content items
	private SpiTilemap _backgroundColor;
	private SpiTilemap _levelShadow;
	private SpiTilemap _background;
	private SpiTilemap _level;
	private SpiTilemap _ladders;
	/**
	 * Loaded from the same layer as _level but never shown unless E is pressed; loadMap() marks
	 * trap tiles solid in it and step 4 clears the floor trap's tile, so it diverges from _level.
	 */
	private SpiTilemap _collisionMap;
	/**
	 * Filled strip four tiles tall and as wide as the map, placed at the lowest row holding a
	 * colliding tile; it takes part in collisions through _collisionGroup.
	 */
	private SpiTileblock _collisionBlock;
	private Treasure _treasure;
	
	// Interactive bits.
	private SpiGroup _collisionGroup;
	/**
	 * Objects collided against _collisionGroup each frame; only the thieves manager is added to it
	 * here.
	 */
	protected SpiGroup _againstMap;
	private ThievesManager _thieves;
	private SpiGroup _locksAndRings; // Locks and rings, since they are placed in the same group
	/**
	 * Taken from TrapFactory once the traps layer is read; every tutorial step treats element 0 as
	 * the trap being taught, so the map must yield at least one floor trap.
	 */
	protected SpiGroup _floorTraps; // Floor traps of the level
	protected SpiGroup _torches;
	
	// UI elements
	private SpiText _paused;
	private HUD _hud;
	private PauseButton _pauseButton;
	private WrathButton _wrathButton;
	private SpiText _waveText;
	private SpiSprite _waveBox;
	private SpiGroup _gameOverGroup;
	private SpiText _bigText;
	private SpiText _smallText;
	private SpiSprite _skullCounter;
	private SpiSprite _loseBg;
	
	// Rules
	private SpiPoint _start;
	private Array<SpiPoint> _blockPointsLeft;
	private Array<SpiPoint> _blockPointsRight;
	/**
	 * One entry per "#"-separated group of the map's wave property, handed to the ThievesManager
	 * constructor.
	 */
	private ThievesManager.WaveInfo[] _waveInfo;
	
	// Tutorial progress
	private int _tutorialStep;
	/**
	 * Position of the first thief when step 4 begins; while step 4 lasts, that thief is sent back
	 * here whenever its x drops below 230.
	 */
	private float _thiefX, _thiefY;
	
	@Override
	public void create() {
		SpiG.setBgColor(0xFF140C1C);
		SpiG.setDisablePause(false);
		SpiG.generateNewGlobalSeed();
		
		_gameOverGroup = new SpiGroup();
		_gameOverGroup.visible = false;
		
		_loseBg = new SpiSprite(0, 0, Assets.loseBackground);
		_loseBg.scrollFactor.set(0, 0);
		_loseBg.visible = false;
		
		_bigText = new SpiText(163, 150, 154);
		_bigText.setAlignment("center");
		_bigText.setTextField(Assets.fontFile, Assets.fontImage, 2.0f);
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
		
		// Step 1 resets the time scale to 1 every frame, and steps 2 to 4 do the same.
		SpiG.timeScale = 1.0f;
				
		_againstMap = new SpiGroup();
		
		// Initialize the treasure
		_treasure = new Treasure();
		
		// Initialize rings, locks and torches.
		_locksAndRings = new SpiGroup();
		_torches = new SpiGroup();
		
		// Add the locks and rings to the registry
		Registry.locksAndRings = _locksAndRings;
		
		Registry.inverseDirections = false;
						
		// Create the text showing the game is paused
		_paused = new SpiText(0, 0, SpiG.width);
		_paused.setAlignment("center");
		_paused.setTextField(Assets.fontFile, Assets.fontImage, 2);
		_paused.setText(SpiG.getString("PAUSED"));
		_paused.scrollFactor.set(0, 0);
		// Centres the label: x is half the screen width minus half the text width, and y likewise.
		_paused.x = SpiG.width / 2 - _paused.width / 2;
		_paused.y = SpiG.height / 2 - _paused.height / 2;
		_paused.visible = false;
		
		// Use the tutorial map, level 0
		SpiG.level = 0;
		
		// Set the current map
		Registry.mapLevel = String.format(Assets.mapLevel, SpiG.level);
	
		// Load level stuff (start point, block points, traps, waves, etc)
		loadMap();
		
		// Collision group includes the collision map and the collision block.
		_collisionGroup.add(_collisionMap);
		// _collisionBlock is only created inside loadMap(), so this add has to come after that
		// call.
		_collisionGroup.add(_collisionBlock);
		
		// Add the Thieves!
		_thieves = new ThievesManager(_waveInfo);
		Registry.thievesManager = _thieves;
		_againstMap.add(_thieves);
		
		// Add the wave text
		_waveText = new SpiText(0, 0, 150);
		_waveText.setAlignment("center");
		_waveText.setTextField(Assets.fontFile, Assets.fontImage);
		_waveText.x = 0;
		// Starting place, midway between LEVEL_Y and the bottom of the screen; the step 1 setup
		// below moves the text again.
		_waveText.y = Constants.LEVEL_Y + (SpiG.height - Constants.LEVEL_Y) / 2 - _waveText.height / 2;
		_waveText.scrollFactor.set(0, 0);
		
		_waveBox = new SpiSprite(0, 0, Assets.waveBox);
		_waveBox.scrollFactor.set(0, 0);
		// The box is centred on the text's midpoint, so it must be repositioned every time the
		// text or its position changes.
		_waveBox.x = _waveText.getMidpoint().x - _waveBox.width / 2;
		_waveBox.y = _waveText.getMidpoint().y - _waveBox.height / 2;
		
		// The tutorial shows its own texts, so wave announcements do nothing
		Registry.waveText = new ASpiGenericCallback() {
			@Override
			public void call(int wave)
			{
			}	
		};
		
		// Populate the buttons
		_pauseButton = new PauseButton();
		_pauseButton.x = 2;
		_pauseButton.y = 3;
		_pauseButton.setAlpha(0.5f);
		_wrathButton = new WrathButton();
		_wrathButton.x = _pauseButton.x + _pauseButton.width + 3;
		_wrathButton.y = 3;
		_wrathButton.setAlpha(0.5f);
		
		// On iOS both buttons move to the right edge: the pause button sits 2 pixels from the edge
		// and the wrath button 3 pixels to its left.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			_pauseButton.x = SpiG.width - _pauseButton.width - 2;
			_wrathButton.x = _pauseButton.x - _wrathButton.width - 3;
		}
		
		// The step only moves forward, from 1 to 6. The caption's x is 435 minus the box width
		// minus 10; the box is then re-centred on the text, and every step change below repeats
		// that pattern.
		_tutorialStep = 1;
		_waveText.setText(SpiG.getString("GUIDED_TUT_1"));
		_waveText.x = 435 - _waveBox.width - 10;
		_waveText.y = 220;
		_waveBox.x = _waveText.getMidpoint().x - _waveBox.width / 2;
		_waveBox.y = _waveText.getMidpoint().y - _waveBox.height / 2;
		
		// Now, add the objects to display them in order.
		add(_collisionBlock);
		add(_backgroundColor);
		add(_levelShadow);
		add(_background);
		add(_torches);
		add(_ladders);
		add(Registry.aiArena);
		add(_thieves);
		add(_treasure);
		add(_floorTraps); // Floor Traps go above the thieves.
		add(_collisionMap);
		add(_level);
		add(_locksAndRings);
		add(_waveBox);
		add(_waveText);
		add(_hud);
		add(_pauseButton);
		add(_wrathButton);
		add(_loseBg);
		add(_gameOverGroup);
		
		// Finally, play some music.
		SpiG.playMusic(Assets.egypt);
	}
	
	@Override
	public void destroy()
	{
		// Hide ads if we have them shown on screen
		SpiG.adManager.hideAd();
		
		// Reset time scale
		SpiG.timeScale = 1.0f;
		
		super.destroy();
	}
	
	@Override
	public void update()
	{
		// Check the debug flags
		if (SpiG.keys.justPressed("D"))
			SpiG.visualDebug = !SpiG.visualDebug;
		if (SpiG.keys.justPressed("E"))
			_collisionMap.visible = !_collisionMap.visible;		
		
		// Advance the tutorial steps
		switch (_tutorialStep)
		{
		// Step 1 waits for the player to scroll the camera down by more than one tile height.
		// Until then SpiG.mouse.reset() is called whenever the pointer is over the first floor
		// trap.
		case 1:
			{
				SpiG.timeScale = 1.0f;
				
				if (((FloorTrap)_floorTraps.members.get(0)).overlapsPoint(SpiG.mouse.getWorldPosition()))
					SpiG.mouse.reset();
				
				if (SpiG.camera.scroll.y != 0 && SpiG.camera.scroll.y > Constants.TILE_HEIGHT)
				{
					_tutorialStep = 2;
					SpiG.camera.scroll.y = 0;
					// The camera snaps back to the top and the thieves are started with 1.0f,
					// which begins the only wave the player sees in this step.
					_thieves.start(1.0f);
					_waveText.setText(SpiG.getString("GUIDED_TUT_2"));
					_waveText.x = 435 - _waveBox.width - 10;
					_waveText.y = 180;
					_waveBox.x = _waveText.getMidpoint().x - _waveBox.width / 2;
					_waveBox.y = _waveText.getMidpoint().y - _waveBox.height / 2;
				}
				
				break;
			}
		// Step 2 pins the camera at scroll 0 every frame and keeps resetting the mouse over the
		// trap. It waits for the first thief to walk left of x 290, then sets the thieves
		// inactive.
		case 2:
			{	
				SpiG.camera.scroll.y = 0;
				SpiG.timeScale = 1.0f;
				
				if (((FloorTrap)_floorTraps.members.get(0)).overlapsPoint(SpiG.mouse.getWorldPosition()))
					SpiG.mouse.reset();
				
				// The size check keeps get(0) from running before any thief exists.
				if (_thieves.size() > 0 && ((Thief)_thieves.members.get(0)).x < 290)
				{
					_tutorialStep = 3;
					_thieves.active = false;
					SpiG.camera.scroll.y = 0;
					_waveText.setText(SpiG.getString("GUIDED_TUT_3"));
					_waveText.x = 435 - _waveBox.width - 10;
					_waveText.y = 180;
					_waveBox.x = _waveText.getMidpoint().x - _waveBox.width / 2;
					_waveBox.y = _waveText.getMidpoint().y - _waveBox.height / 2;
				}
				
				break;
			}
		// Step 3 leaves the thieves inactive and no longer resets the mouse over the trap. Once
		// the first floor trap is bought, the thieves resume and the first thief's position is
		// stored.
		case 3:
			{
				SpiG.camera.scroll.y = 0;
				SpiG.timeScale = 1.0f;
				
				if (((FloorTrap)_floorTraps.members.get(0)).isBought())
				{
					_tutorialStep = 4;
					Thief t = (Thief)_thieves.members.get(0);
					_thieves.active = true;
					_thiefX = t.x;
					_thiefY = t.y;
					SpiG.camera.scroll.y = 0;
					_waveText.setText(SpiG.getString("GUIDED_TUT_4"));
					// The text keeps the x and y it had in step 3; only the box is re-centred on
					// the new string.
					_waveBox.x = _waveText.getMidpoint().x - _waveBox.width / 2;
					_waveBox.y = _waveText.getMidpoint().y - _waveBox.height / 2;
				}
				
				break;
			}
		// Step 4 ends once no thief is alive. Until then, a first thief that gets left of x 230
		// without falling is moved back to the stored position and the hint changes to
		// GUIDED_TUT_4_2.
		case 4:
			{
				SpiG.camera.scroll.y = 0;
				SpiG.timeScale = 1.0f;
				
				if (_thieves.countLiving() == 0)
				{
					_tutorialStep = 5;
					FloorTrap f = (FloorTrap)_floorTraps.members.get(0);
					// The trap and its load ring are hidden and the trap is opened. Its collision
					// tile is cleared so the next thieves drop through the floor instead of
					// walking over it.
					f.visible = false;
					f.getLoadRing().visible = false;
					f.setOpen(true);
					_collisionMap.setTile((int)f.getMapPosition().x, (int)f.getMapPosition().y, 0);
					_waveText.setText(SpiG.getString("GUIDED_TUT_5"));
					_waveText.x = 435 - _waveBox.width - 10;
					_waveText.y = 170;
					_waveBox.x = _waveText.getMidpoint().x - _waveBox.width / 2;
					_waveBox.y = _waveText.getMidpoint().y - _waveBox.height / 2;
				} else {
					if (((Thief)_thieves.members.get(0)).x < 230)
					{
						Thief t = (Thief)_thieves.members.get(0);
						t.x = _thiefX;
						t.y = _thiefY;
						SpiG.camera.scroll.y = 0;
						_waveText.setText(SpiG.getString("GUIDED_TUT_4_2"));
						_waveBox.x = _waveText.getMidpoint().x - _waveBox.width / 2;
						_waveBox.y = _waveText.getMidpoint().y - _waveBox.height / 2;
					}
				}
				
				break;
			}
		case 5:
			{
				// Step 5 reopens the trap and clears its tile every frame, keeping the hole open
				// whatever the trap's own update does. It waits until the treasure reports exactly
				// 2 skulls.
				FloorTrap f = (FloorTrap)_floorTraps.members.get(0);
				f.setOpen(true);
				_collisionMap.setTile((int)f.getMapPosition().x, (int)f.getMapPosition().y, 0);
				
				if (_treasure.getSkulls() == 2)
				{
					_tutorialStep = 6;
					SpiG.mouse.reset();
					_waveText.setText(SpiG.getString("GUIDED_TUT_6"));
					_waveText.x = 435 - _waveBox.width - 10;
					_waveText.y = 170;
					_waveBox.x = _waveText.getMidpoint().x - _waveBox.width / 2;
					_waveBox.y = _waveText.getMidpoint().y - _waveBox.height / 2;
				}
				break;
			}
		case 6:
			{
				// Step 6 switches to LevelSelectState on the first mouse release.
				if (SpiG.mouse.justReleased())
					SpiG.switchState(new LevelSelectState());
				break;
			}
		}
		
		// The step logic runs before the base update, so a change of step affects this same
		// frame's object updates.
		super.update();
		
		// Check if changed, and let the thieves know if they have to
		// recalculate their paths
		if (Trap.changed)
		{
			Trap.changed = false;
			Thief.changeTracker++;
		}
						
		// Now, do collisions.
		SpiG.collide(_collisionGroup, _againstMap);
		
		// And overlaps.
		SpiG.overlap(_thieves, _treasure, _onTreasure);
		
		// And traps (if you're walking)
		for (int i = 0; i < _thieves.size(); ++i)
		{
			Thief thief = (Thief)_thieves.members.get(i);
			// Jumping thieves skip every floor-trap test, including the overlapsFloor bookkeeping.
			if (thief.jumping)
				continue;
			
			for (int j = 0; j < _floorTraps.size(); ++j)
			{
				FloorTrap f = (FloorTrap) _floorTraps.members.get(j);

				// The overlapsFloor test must stay between prepareForOverlap and completeOverlap.
				// Only the first trap clears it, so with several floor traps any overlap sets it.
				f.prepareForOverlap();
				// If Any overlap
				if ((f.overlaps(thief)) && (!thief.overlapsFloor))
					thief.overlapsFloor = true;
				else if (j == 0 && (!f.overlaps(thief)) && (thief.overlapsFloor == true))
					thief.overlapsFloor = false;

				f.completeOverlap();
				// Brutes get stuck on the trap, the others fall through it
				if (f.overlaps(thief) && SpiU.abs(f.getMidpoint().y - thief.getMidpoint().y) < Constants.HALF_TILE_HEIGHT
						&& thief.isBrute())
				{
					thief.stuck();
					f.startTracking(thief);
					thief.x = f.x + f.width / 2 - thief.width / 2;
				}
				else if (f.overlaps(thief) && SpiU.abs(f.getMidpoint().y - thief.getMidpoint().y) < Constants.HALF_TILE_HEIGHT
						&& !thief.isBrute()) {
					// Only a thief that still has a path is dropped. Vertical velocity is saved
					// before stopFollowingPath and restored after, so the fall keeps whatever
					// speed the thief had, while horizontal speed and acceleration are zeroed.
					if (thief.path != null) {
						float vY = thief.velocity.y;
						thief.stopFollowingPath(true);
						thief.velocity.x = thief.acceleration.x = 0;
						thief.x = f.x + f.width / 2 - thief.width
								/ 2;
						thief.velocity.y = vY;
						thief.falling = true;
						SpiG.play(Assets.floorDeathSound);
					}
				}
			}
		}		
	}	
	
	/**
	 * Reads the Tiled map named by Registry.mapLevel, so create() must set that first. Steps in
	 * order: properties, tile layers, torches, collision block, entrance, traps, waves, and
	 * finally the AIArena, which is built last so every field it can query through the getters is
	 * already filled.
	 */
	private void loadMap()
	{
		// Get the tiled map of the level
		TiledMap tm = SpiAssetManager.getInstance().get(Registry.mapLevel);
		MapProperties mp = tm.getProperties();
		
		// So, we're going to check for the map properties, to initialize certain things (like traps)
		TrapFactory.initialize();
		
		// First, get the start location.
		String[] sCoords = ((String)mp.get(Constants.START_POSITION)).split(",");
		_start = new SpiPoint(Integer.parseInt(sCoords[0]), Integer.parseInt(sCoords[1]));
		
		// Get the skull count
		Registry.skull = Integer.parseInt((String)mp.get(Constants.LEVEL_SKULLS));
		
		// Now, get block points for both sides
		_blockPointsLeft = new Array<SpiPoint>();
		if (mp.get(Constants.BLOCK_POINTS_LEFT) != null)
		{
			// Format is bracketed pairs joined by "#": "[3,4]#[5,6]" splits into "[3,4]" and
			// "[5,6]", the brackets are stripped, and the comma split gives points (3,4) and
			// (5,6).
			String[] blockInfoLeft = ((String)mp.get(Constants.BLOCK_POINTS_LEFT)).trim().split("#");
			for (int i = 0; i < blockInfoLeft.length; ++i)
			{
				String[] bInfo = blockInfoLeft[i].replace("[", "").replace("]", "").split(",");
				SpiPoint sp = new SpiPoint();
				sp.x = Integer.parseInt(bInfo[0]);
				sp.y = Integer.parseInt(bInfo[1]);
				_blockPointsLeft.add(sp);
			}
		}
		
		_blockPointsRight = new Array<SpiPoint>();
		if (mp.get(Constants.BLOCK_POINTS_RIGHT) != null)
		{
			String[] blockInfoRight = ((String)mp.get(Constants.BLOCK_POINTS_RIGHT)).trim().split("#");
			for (int i = 0; i < blockInfoRight.length; ++i)
			{
				String[] bInfo = blockInfoRight[i].replace("[", "").replace("]", "").split(",");
				SpiPoint sp = new SpiPoint();
				sp.x = Integer.parseInt(bInfo[0]);
				sp.y = Integer.parseInt(bInfo[1]);
				_blockPointsRight.add(sp);
			}
		}
		
		// Treasure location
		sCoords = ((String)mp.get(Constants.TREASURE_POSITION)).split(",");
		// The treasure size defaults to 2 when the map has no size property.
		int treasureSize = Integer.parseInt(mp.get(Constants.TREASURE_SIZE) == null ? "2" : (String)mp.get(Constants.TREASURE_SIZE));
		
		_treasure.loadGraphic(treasureSize);
		Registry.goal = _treasure.locate(new SpiPoint(Integer.parseInt(sCoords[0]), Integer.parseInt(sCoords[1])), treasureSize);
		
		// Now, load each layer
		_backgroundColor.loadMap(SpiTilemap.tiledmapToCSV(tm, Constants.BACKGROUND_COLOUR_LAYER), Assets.tiles, 
				Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_levelShadow.loadMap(SpiTilemap.tiledmapToCSV(tm, Constants.LEVEL_SHADOW_LAYER), Assets.tiles, 
				Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_background.loadMap(SpiTilemap.tiledmapToCSV(tm, Constants.BACKGROUND_LAYER), Assets.tiles, 
				Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_ladders.loadMap(SpiTilemap.tiledmapToCSV(tm, Constants.LADDERS_LAYER), Assets.tiles, 
				Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);
		_level.loadMap(SpiTilemap.tiledmapToCSV(tm, Constants.LEVEL_LAYER), Assets.tiles, 
				Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);

		// Built from LEVEL_LAYER, the same source as _level, so collisions follow the visible
		// walls except where trap tiles are changed later.
		_collisionMap.loadMap(SpiTilemap.tiledmapToCSV(tm, Constants.LEVEL_LAYER), Assets.tiles, 
				Constants.TILE_WIDTH, Constants.TILE_HEIGHT, 0, 1, 1);	
		
		// All six layers share the LEVEL_X/LEVEL_Y origin, so tile coordinates line up across
		// them.
		_backgroundColor.x = _levelShadow.x = _background.x = _ladders.x = _level.x = _collisionMap.x = Constants.LEVEL_X;
		_backgroundColor.y = _levelShadow.y = _background.y = _ladders.y = _level.y = _collisionMap.y = Constants.LEVEL_Y;
		
		// Extract torches (they're neither traps nor level) and add them.
		for (int tX = 0; tX < _background.widthInTiles; ++tX)
			for (int tY = 0; tY < _background.heightInTiles; ++tY)
				if (_background.getTile(tX, tY) == Constants.TORCH_TILE)
				{
					_background.setTile(tX, tY, 0);
					_torches.add(new Torch(tX, tY));
				}
		
		// The camera can scroll over the screen width and the level height plus 50 pixels.
		SpiG.camera.setBounds(0, 0, SpiG.width, 50 + _level.height, true);
	
		// Set the level map for the registry
		Registry.level = _collisionMap;
		Registry.ladders = _ladders;
		
		// The collision map is just the level, so make it invisible
		_collisionMap.visible = false;
		
		// Set some blocks to ignore the debug draw
		_backgroundColor.ignoreDrawDebug = _levelShadow.ignoreDrawDebug = _background.ignoreDrawDebug = _ladders.ignoreDrawDebug = true;
		
		// Set the collision block below the last row with solid tiles
		float yCollBlock = 0;
		
		// Rows are scanned top to bottom and later rows overwrite earlier ones, so yCollBlock ends
		// as the largest row index holding a colliding tile. If solid tiles reach row 11, the
		// block's top sits at LEVEL_Y + 11 × TILE_HEIGHT; with no solid tile at all it stays at
		// row 0.
		for (int tX = 0; tX < _background.widthInTiles; ++tX)
			for (int tY = 0; tY < _collisionMap.heightInTiles; ++tY) {
				int tIndex = _collisionMap.getTile(tX, tY);
				if (_collisionMap.getTileCollision(tIndex) != 0)
					yCollBlock = tY;
			}
		
		_collisionBlock = new SpiTileblock(_collisionMap.x, Constants.LEVEL_Y + (Constants.TILE_HEIGHT * yCollBlock), 
				(int)_collisionMap.width, Constants.TILE_HEIGHT * 4);
		_collisionBlock.setColor(0xFF140C1C);
					
		//convert the entrance point into screen point
		_start.x = Constants.LEVEL_X + (_start.x * Constants.TILE_WIDTH);
		_start.y = Constants.LEVEL_Y + (_start.y * Constants.TILE_HEIGHT);
		Registry.entrance = _start;
		
		// Now, populate the map's autogenerated traps, by retrieveing the info from the objects in the traps layer
		MapLayer traps = tm.getLayers().get(Constants.TRAPS_LAYER);
		
		// If traps is null, don't do anything.
		if (traps != null)
		{
			// For each map object
			for (int o = 0; o < traps.getObjects().getCount(); ++o)
			{
				MapObject obj = traps.getObjects().get(o);
				// Get the position, the type/id of the trap, and the direction
				int trapid = Integer.parseInt((String)obj.getProperties().get(Constants.TRAP_ID));
				// The column is x divided by the tile width. The object's y is turned into a row
				// counted from the top: with a level 320 high, 16-pixel tiles and y 32, the row is
				// (320 − 32) / 16 − 1 = 17.
				float tpX = ((Float)obj.getProperties().get("x")) / Constants.TILE_WIDTH, 
						tpY = (_level.height - (Float)obj.getProperties().get("y")) / Constants.TILE_HEIGHT - 1;
				
				// Stays -1 for objects that are not rectangles.
				int trapWidth = -1;
				
				// A crusher trap's size is taken from the height
				if (obj instanceof RectangleMapObject && trapid != Constants.CRUSHER_TRAP)
				{
					RectangleMapObject rect = (RectangleMapObject)obj;
					trapWidth = (int)(rect.getRectangle().width / Constants.TILE_WIDTH);
				}
				else if (obj instanceof RectangleMapObject && trapid == Constants.CRUSHER_TRAP)
				{
					RectangleMapObject rect = (RectangleMapObject)obj;
					trapWidth = (int)(rect.getRectangle().height / Constants.TILE_HEIGHT);
				}
				
				// Stays -1 when the object has no facing property.
				int direction = -1;
				if (obj.getProperties().get(Constants.TRAP_FACING) != null)
					direction = Integer.parseInt((String)obj.getProperties().get(Constants.TRAP_FACING));
				
				SpiPoint lockPoint = null;
				if (obj.getProperties().get(Constants.TRAP_LOCK_POINT) != null)
				{
					lockPoint = new SpiPoint();
					String[] ps = ((String)obj.getProperties().get(Constants.TRAP_LOCK_POINT)).split(",");
					
					int pointx = Integer.parseInt(ps[0]);
					int pointy = Integer.parseInt(ps[1]);
					// The lock point is given as "x,y" and converted to a screen position through
					// AIArena.calcScreenPosition.
					lockPoint.set(AIArena.calcScreenPosition(pointx, pointy));
				}
				
				// If the height is bigger than 1 for crusher traps, subtract trapWidth - 1 from tpY
				if (trapWidth > 1 && trapid == Constants.CRUSHER_TRAP)
					tpY = tpY - (trapWidth - 1);
				
				// If it exists, create a new trap and add it to the level
				if (trapid > 0)
				{
					TrapFactory.newTrap(trapid, (int)tpX, (int)tpY, trapWidth, direction, lockPoint);
					
					if (tpX >= 0 && tpY >= 0)
						_collisionMap.setTile((int)tpX, (int)tpY, 1);
				}
			}
		}
		
		// Cleared after the traps are built, so the first update() does not count their creation
		// as a change.
		Trap.changed = false;
		_floorTraps = TrapFactory.getFloorTraps();
		
		// Finally, load the wave info
		String[] waveInfo = ((String)mp.get(Constants.WAVE_INFO)).trim().split("#");
		_waveInfo = new ThievesManager.WaveInfo[waveInfo.length];
		for (int i = 0; i < _waveInfo.length; ++i)
		{
			String[] wInfo = waveInfo[i].replace("[", "").replace("]", "").split(",");
			_waveInfo[i] = new ThievesManager.WaveInfo();
			_waveInfo[i].waveNumber = Integer.parseInt(wInfo[0]);
			_waveInfo[i].thiefsPerWave = Integer.parseInt(wInfo[1]);
			_waveInfo[i].thiefTimer = Integer.parseInt(wInfo[2]);
			_waveInfo[i].waveTimer = Integer.parseInt(wInfo[3]);
			_waveInfo[i].thiefType = Integer.parseInt(wInfo[4]);
		}
		
		// Built last and handed this state; create() adds it to the draw list after loadMap()
		// returns.
		Registry.aiArena = new AIArena(this);
	}
	
	//
	// TILEMAP STUFF
	//
	
	@Override
	public SpiTilemap getLevel() {
		return _level;
	}
	
		@Override
		public Array<SpiPoint> getRightBlockPoints() {
			return _blockPointsRight;
		}
		@Override
		public Array<SpiPoint> getLeftBlockPoints() {
			return _blockPointsLeft;
		}
		@Override
		public Array<Trap> getAllTraps() {
			// Returns every trap TrapFactory created, not just the floor traps kept in
			// _floorTraps.
			return TrapFactory.getAllTraps();
		}
		
		//
		// EVENT HANDLERS
		//
				
		protected ISpiCollision _onTreasure = new ISpiCollision() {
			@Override
			public void callback(SpiObject Object1, SpiObject Object2)
			{
				// The framework may pass the pair in either order, so each side is tested with
				// instanceof and the other argument is cast when the test fails.
				Thief t = null;
				if (Object1 instanceof Thief)
					t = (Thief)Object1;
				else
					t = (Thief)Object2;
				Treasure tr = null;
				if (Object1 instanceof Treasure)
					tr = (Treasure)Object1;
				else
					tr = (Treasure)Object2;
				
				// Only steal if the thief is still moving
				if (t.pathSpeed != 0.0f)
				{
					// The thief is removed and its path stopped before the treasure is stolen; a
					// thief touching the treasure while its pathSpeed is 0 is left in place and
					// steals nothing.
					t.exists = false;
					t.stopFollowingPath(true);
					tr.steal();
				}
			} 
		};
}
