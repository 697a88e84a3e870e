/*
 * A sprite that follows a tilemap path toward Registry.goal and climbs ladders, jumps gaps and
 * dies in several typed ways. Each update either steps the death sequence chosen by _deathType or
 * runs movement in order: death checks, ladder entry and exit, jump probes, path recalculation
 * triggers, then animation choice. Ladder climbs, brute floor-stuck and crusher grabs save the
 * current path with savePath and swap in a temporary one. restorePath puts the saved path back
 * once, trimming nodes before the thief's cell. findPath shares Registry.inverseDirections and the
 * AIArena with other thieves, and the static changeTracker lets outside code ask every thief for
 * one recalculation.
 */
package com.pelvinor.defendyourcrypt.entities.thieves;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.Animal;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiPath;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiTilemap;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.plugin.SpiDebugPathDisplay;
import com.pelvinor.spiller.plugin.SpiMath;

public class Thief extends SpiSprite {

	// --- Variables
	public static int changeTracker = 0;
	/**
	 * One of BASIC_THIEF..BRUTE_THIEF; updateType turns any value outside that range into
	 * BASIC_THIEF.
	 */
	protected int _type;
	public boolean overlapsFloor;
	/**
	 * Walking path speed set by updateType; ladders scale it by LADDER_SPEED_MODIFIER and jumps
	 * replace it for the jump.
	 */
	protected float _speed;
	protected SpiTilemap _level;	
	/**
	 * Copy of changeTracker taken at the last recalculation; a mismatch triggers findPath once per
	 * bump.
	 */
	protected int _localTracker;
	/**
	 * y at the last floor contact; y - _lastY is the fall height that decides fall death and brute
	 * recalculation.
	 */
	protected float _lastY;
	/**
	 * -1 while alive; otherwise the kill type, with startDeath labelling 1 water, 2 drop, 3 arrow,
	 * 4 fire, 5 crusher, 6 spikes and 7 animal.
	 */
	protected int _deathType;
	/**
	 * -1 means no path has been taken yet, which makes findPath use the global inverse flag and
	 * always adopt the result; otherwise it holds a path node count.
	 */
	protected int _distance;
	protected AIArena _arena;
	/**
	 * Time since the last danger recalculation; starting at 1000 lets the first danger check pass
	 * at once.
	 */
	protected float _dangerCheck;
	/**
	 * Scratch probe points reused every frame; _jumpHelp1 also serves the fire-death wall probes.
	 */
	protected SpiPoint _jumpHelp1;
	protected SpiPoint _jumpHelp2;
	protected SpiPoint _jumpHelp3;
	/**
	 * Time since the last jump; starting at 1000 keeps the changeTracker recalculation from
	 * waiting on a jump.
	 */
	protected float _jumpCount;
	protected boolean _inLadder;
	private boolean _stuck;
	private boolean _grabCrusher;
	public boolean falling;
	protected boolean _dead;
	protected int _lastDirection;
	/**
	 * Phase within the water and fire deaths, from 1 to 3; reset sets it to 0.
	 */
	protected int _deathAnimation;
	/**
	 * Timer for the fire run and for how long a body stays on the floor.
	 */
	protected float _counterDeath;
	protected Animal _animal;
	/**
	 * True while a gun animation against _animal plays; the thief stands still until it finishes.
	 */
	protected boolean _playKill;
	/**
	 * Holds the path being followed before a ladder, stuck or crusher interruption so restorePath
	 * can resume it.
	 */
	private SavePath _savePath;
	private boolean _playStab;
	/**
	 * Direction flag this thief got with its first path, reused for later recalculations.
	 */
	private boolean _myInverse;
	public boolean jumping;
	public boolean waitingForDrown;

	public Thief(float X, float Y) {
		this(X, Y, Constants.BASIC_THIEF);
	}

	/**
	 * updateType runs first to load the graphic, hitbox, speed and animations; level and arena
	 * come from Registry, so those must be set before any thief is built.
	 */
	public Thief(float X, float Y, int type) {
		super(X, Y);		
		updateType(type);
		_level = Registry.level;
		_localTracker = 0;
		_lastY = y;
		_deathType = -1;
		_distance = -1;
		_arena = Registry.aiArena;
		_dangerCheck = 1000;
		_jumpHelp1 = new SpiPoint();
		_jumpHelp2 = new SpiPoint();
		_jumpHelp3 = new SpiPoint();
		_jumpCount = 1000;
		acceleration.y = Constants.THIEF_ACCELERATION_Y;
		_stuck = false;
		_grabCrusher = false;
		falling = false;
		_dead = false;
		_savePath = new SavePath();
		jumping = false;
		waitingForDrown = false;
	}
	
	/**
	 * Rebuilds the whole animation table, because brutes get punch, crusher, stuck and stab
	 * animations in place of the gun ones. Each frame list and its duration list run in parallel
	 * and have equal length.
	 */
	private void loadAnimations() {
		_animations.clear();
		addAnimation("walk", new int[]{0, 1, 0, 2}, new int[]{ 6, 9, 6, 9}, true);
		addAnimation("jump", new int[]{3, 4, 5, 6, 7}, new int[]{ 6, 9, 3, 9, 6}, true);
		addAnimation("fall", new int[]{ 6 }, new int[]{ 9 }, true);
		addAnimation("skull", new int[]{ 12 }, new int[]{ 1 }, false);
		addAnimation("death", new int[]{8, 9, 10, 11, 11, 12, 12}, new int[]{9, 12, 9, 9, 1, 1 ,1}, false);
		addAnimation("deathWater", new int[]{21, 23, 21, 22, 21, 23, 22, 21, 23, 22, 21, 22, 24}, new int[]{6, 9, 6, 9, 6, 9, 9, 6, 9, 9, 12, 15, 1}, false);
		addAnimation("deathWaterEnd", new int[]{ 24 }, new int[]{ 40 }, false);
		addAnimation("ladder", new int[]{25, 26, 25, 27}, new int[]{6, 9, 6, 9}, true);
		addAnimation("fireIgnition", new int[]{13, 14}, new int[]{9, 6}, false);
		addAnimation("fireRun", new int[]{14, 18, 19, 20}, new int[]{6, 9, 6, 9}, true);
		addAnimation("fireFall", new int[]{14, 15, 16, 17}, new int[]{9, 9, 9, 1}, false);
		if (_type != Constants.BRUTE_THIEF) {
			addAnimation("gunPull", new int[]{ 37, 38, 39 }, new int[]{ 6, 9, 6 }, false);
			addAnimation("gunShoot", new int[]{ 40, 41, 45, 46, 40 }, new int[]{ 15, 3, 3, 6, 12 }, false);
			addAnimation("gunDown", new int[]{ 42, 43, 44 }, new int[]{ 6, 9, 6 }, false);
			addAnimation("gun", new int[]{ 37, 38, 39, 40, 41, 45, 46, 40, 42, 43, 44 }, new int[]{ 6, 9, 6, 15, 3, 3, 6, 12, 6, 9, 6 }, true);
			addAnimation("gunshootPull", new int[]{ 28, 29, 30 }, new int[]{ 6, 9, 6 }, false);
			addAnimation("gunshootShoot", new int[]{ 31, 33, 34, 33, 31, 32, 35, 36, 31 }, new int[]{ 9, 3, 1, 3, 15, 3, 3, 12, 9 }, false);
			addAnimation("gunshootDown", new int[]{ 30, 29, 28}, new int[]{ 6, 9, 6 }, false);
			addAnimation("gunshoot", new int[]{ 28, 29, 30, 31, 33, 34, 33, 31, 32, 35, 36, 31, 30, 29, 28}, new int[]{ 6, 9, 6, 9, 3, 1, 3, 15, 3, 3, 12, 9, 6, 9, 6 }, true);			
			addAnimation("throwing", new int[]{ 37, 38, 39, 47, 47, 48, 49, 50 }, new int[]{ 6, 9, 9, 6, 3, 3, 6, 6 }, true);
		} else {
			addAnimation("punch", new int[]{28, 29, 30, 31, 30}, new int[]{9, 3, 1, 18, 6}, false);
			addAnimation("crusher_grab", new int[]{33, 34, 35, 36, 35, 34, 33}, new int[]{6, 3, 12, 27, 3, 12, 6}, false);
			addAnimation("floor_stuck", new int[]{37, 38, 39, 37, 38, 37, 39, 40, 41, 42, 43, 8}, new int[]{9, 12, 9, 12, 9, 12, 9, 12, 6, 15, 9, 6}, false);
			addAnimation("spike_stab", new int[]{32}, new int[]{1}, false);
		}
	}
	
	/**
	 * Builds a basic thief at the origin.
	 */
	public Thief() {
		this(0, 0, Constants.BASIC_THIEF);
	}

	// --- Methods
	@Override
	public void destroy() {
		// Stopping the path with true comes before super.destroy so the path is released while the
		// sprite is still intact.
		_level = null;
		_jumpHelp2 = null;
		_jumpHelp3 = null;
		stopFollowingPath(true);
		super.destroy();
	}

	@Override
	public void draw() {
		// Frames 1 and 2 are the stride frames of the walk animation and are drawn one pixel
		// higher; y is restored right after, so physics never sees the shift.
		if (getFrame() == 1 || getFrame() == 2) {
			y = (y - 1);
			super.draw();
			y = (y + 1);
		} else {			
			super.draw();
		}
	}

	@Override
	public void update() {
		// A dead thief only advances its death phases; the movement code below never runs for it.
		if (_dead) {
			switch (_deathType) {
			case 1: {
					// Water death: after deathWater it sinks at 9 until touching FLOOR, shows
					// the skull, then waits BODIES_ON_FLOOR. notifyEmpty can jump straight to
					// phase 2.
					if (finished && _deathAnimation == 1) {
						velocity.y = 9;
						_deathAnimation = 2;
					} else if (finished && isTouching(FLOOR) && _deathAnimation == 2) {
						play("skull", true);
						_deathAnimation = 3;
					} else if (finished && _deathAnimation == 3) {
						// The skull shows while _counterDeath climbs to BODIES_ON_FLOOR, then the
						// inherited no-argument kill removes the body.
						_counterDeath += SpiG.elapsed;
						if (_counterDeath >= Constants.BODIES_ON_FLOOR) {
							kill();
							_counterDeath = 0;
						}
					}
					break;
				}
			case 2: {
					// Drop and arrow deaths end when their one animation finishes.
					if (finished) {
						kill();
					}
					break;
				}
			case 3: {
					if (finished) {
						kill();
					}
					break;
				}
			case 4: {
					// Once ignition finishes, the body runs opposite to _lastDirection, so a thief
					// that burned while walking left runs right.
					if (finished && _deathAnimation == 1) {
						_deathAnimation = 2;
						play("fireRun");
						if (_lastDirection == LEFT) {
							velocity.x = Constants.FIRE_SPEED;
						} else if (_lastDirection == RIGHT) {
							velocity.x = -Constants.FIRE_SPEED;
						}
						_counterDeath = 0;
					} else if (_deathAnimation == 2) {
						_counterDeath += SpiG.elapsed;
						if (_counterDeath >= Constants.FIRE_DEATH_RUN) {
							_deathAnimation = 3;
							play("fireFall");
							velocity.x = 0;
							_counterDeath = 0;
						}
					} else if (finished && _deathAnimation == 3) {
						_counterDeath += SpiG.elapsed;
						if (_counterDeath >= Constants.BODIES_ON_FLOOR) {
							kill();
							_counterDeath = 0;
						}
					}
					break;
				}
			case 5: {
					// The crusher body must also rest on the floor before it is removed.
					if (finished && isTouching(FLOOR)) {
						kill();
					}					
					break;
				}
			case 6: {
					if (finished) {
						kill();
					}
					break;
				}
			case 7: {
					if (finished) {
						kill();
					}
					break;
				}
			default: {

				}
			}
			// Facing follows velocity here too, so a burning body turns when it bounces off a
			// wall.
			if (velocity.x > 0) {
				setFacing(RIGHT);
			} else if (velocity.x < 0) {
				setFacing(LEFT);
			}
			if (_deathType == 4) { // Flip when touches a wall
				// The probe sits one full width from the midpoint, half a width past the leading
				// edge: with width 16 it lands 8 pixels beyond the body.
				getMidpoint(_jumpHelp1);
				if (velocity.x < 0) {
					_jumpHelp1.x -= width/2 + width/2;
				} else if (velocity.x > 0) {
					_jumpHelp1.x += width/2 + width/2;
				}
				if (_level.overlapsPoint(_jumpHelp1)) {
					velocity.x = -velocity.x;
				}
			}
			// Frame 12 is the skull frame, and the hitbox narrows to 13 wide once only, guarded by
			// width != 13. With 32-pixel frames and facing RIGHT, offset.x becomes 32 - 13 = 19 and
			// x moves 11, so the drawn body stays where it lay.
			if (getFrame() == 12 && width != 13) {
				width = 13;
				if (_facing == RIGHT) {
					offset.x = (frameWidth - width);
					x += 11;
				} else {
					offset.x = 0;
					x -= 8;
				}
			}
		} else if (_playKill && !finished) {
			// Holds position while the gun animation plays; the branch below releases the animal
			// once it finishes.
			velocity.set(0, 0);
		} else {
			if (_playKill && finished) {
				// The animal is killed only after the animation ends, and is cleared here so it is
				// not killed twice.
				if (_animal != null) {
					_animal.beingKill = false;
					_animal.kill();
				}
				_playKill = false;
				_animal = null;
			}
			// A brute hit by spikes freezes until the stab animation ends.
			if (_playStab && !finished) {
				velocity.set(0, 0);
			} else {
				if (_playStab && finished) {
					_playStab = false;
				}
				// Death checks
				if (alive && justTouched(FLOOR) && y - _lastY > Constants.TILE_HEIGHT * Constants.FALL_DEATH && !_inLadder) { // Fall death
					kill(2);
				} else { 
					// falling is set outside this class; landing resumes the path saved before the
					// fall.
					if (isTouching(FLOOR) && falling) {
						falling = false;
						restorePath();
					}
					// When floor_stuck finishes, the brute resumes its saved path with a small
					// upward hop and gravity turned back on.
					if (_stuck && finished) {
						restorePath();
						velocity.y = -150;
						acceleration.y = Constants.THIEF_ACCELERATION_Y;
						_stuck = false;
					}
					if (_grabCrusher && finished) {
						restorePath();
						acceleration.y = Constants.THIEF_ACCELERATION_Y;
						_grabCrusher = false;
					}
					// Moving right over a ladder column, probed at the left edge in the rows
					// above, below and level with the top. If the next node lies more than half a
					// tile sideways, the path goes on horizontally and the ladder is skipped. The
					// exception is a current node that is far sideways and at least one and a half
					// tiles away vertically. With no next node the ladder is never taken.
					if (velocity.x > 0 && (inLadder(x, y-height) || inLadder(x, y+height) || inLadder(x, y)) && !_inLadder) { // Checks if it can take a ladder
						boolean needLadder = true;
						if (path.nodes.size > _pathNodeIndex + 1) {
							SpiPoint node = path.nodes.get(_pathNodeIndex + 1);
							if (SpiU.abs(node.x - (x + width/2)) > Constants.HALF_TILE_WIDTH) {
								needLadder = false;
								SpiPoint node2 = path.nodes.get(_pathNodeIndex);								
								if (SpiU.abs(node2.x - (x + width)) > Constants.HALF_TILE_WIDTH && SpiU.abs(node2.y - y) >= Constants.TILE_HEIGHT + Constants.HALF_TILE_HEIGHT) {
									needLadder = true;
								}
							}
						} else {
							needLadder = false;
						}
						if (needLadder) {
							startLadder(x);
						}
					} else if (velocity.x < 0 && (inLadder(x + width, y-height) || inLadder(x + width, y+height) || inLadder(x + width, y)) && !_inLadder) {
						boolean needLadder = true;
						if (path.nodes.size > _pathNodeIndex + 1) {
							SpiPoint node = path.nodes.get(_pathNodeIndex + 1);
							if (SpiU.abs(node.x - (x + width/2)) > Constants.HALF_TILE_WIDTH) {
								needLadder = false;
								SpiPoint node2 = path.nodes.get(_pathNodeIndex);
								if (SpiU.abs(node2.x - x) > Constants.HALF_TILE_WIDTH && SpiU.abs(node2.y - y) >= Constants.TILE_HEIGHT + Constants.HALF_TILE_HEIGHT) {
									needLadder = true;
								}								
							}
						} else {
							needLadder = false;
						}
						if (needLadder) {
							startLadder(x + width);
						}
					} else if (_inLadder && pathSpeed == 0 && _pathMode == PATH_VERTICAL_ONLY && inLadder(x, y + height) && _lastY > y) { // Reached the top of the ladder
						_distance = -1;
						restorePath();
						acceleration.y = 0;
					} else if (_inLadder && _pathMode == PATH_HORIZONTAL_ONLY && acceleration.y == 0 && ((!inLadder(x, y + height) && onFloor(x, y + height)) || (!inLadder(x + width, y + height) && onFloor(x + width, y + height)))) { // Checks if touches the ground and stops ladder
						_lastY = y;
						acceleration.y = Constants.THIEF_ACCELERATION_Y;
						_inLadder = false;						
					} else if (_inLadder && pathSpeed == 0 && _pathMode == PATH_VERTICAL_ONLY) { // If its in a ladder
						_lastY = y;
						stopLadder();				
					}
					// Three probes look for a gap worth jumping. Point 1 lies one width past the
					// leading edge and a quarter height below the feet. Point 2 lies a tile ahead
					// at mid height, and point 3 sits below point 2 at point 1's depth. With width
					// 16 and height 20, point 1 is 24 pixels ahead of the midpoint and 15 below
					// it, 5 pixels under the feet.
					if (!_inLadder && isTouching(FLOOR) && !_grabCrusher && !_stuck) { // If it is walking on the ground, test for jump
						pathSpeed = _speed;
						getMidpoint(_jumpHelp1);
						_jumpHelp2.copyFrom(_jumpHelp1);
						_jumpHelp3.copyFrom(_jumpHelp1);
						if (velocity.x < 0) {							
							_jumpHelp1.x -= width/2 + width;
							_jumpHelp2.x -= width/2 + Constants.TILE_WIDTH;
							_jumpHelp3.x -= width/2 + Constants.TILE_WIDTH;
						} else if (velocity.x > 0) {
							_jumpHelp1.x += width/2 + width;
							_jumpHelp2.x += width/2 + Constants.TILE_WIDTH;
							_jumpHelp3.x += width/2 + Constants.TILE_WIDTH;
						}
						_jumpHelp1.y += height/2 +  height/4;
						_jumpHelp3.y += height/2 +  height/4;
						_jumpCount += SpiG.elapsed;
						if (!(_level.overlapsPoint(_jumpHelp1)) && !(_level.overlapsPoint(_jumpHelp2)) && (_level.overlapsPoint(_jumpHelp3))) {
							// The node two steps ahead must lie past point 3 in the direction of
							// travel. Both skipped nodes are consumed, and collisions drop to
							// FLOOR alone until the probes stop matching.
							if (path != null && path.nodes.size > _pathNodeIndex + 2) {
								SpiPoint node = path.nodes.get(_pathNodeIndex + 2); // Jump code
								boolean needJump = false;
								// The thief must be moving at full walking speed toward the node
								// for a jump to fire, so a thief that is slowing or just turning
								// never jumps.
								if (velocity.x <= -_speed && node.x < _jumpHelp3.x) {
									needJump = true;
								} else if (velocity.x >= _speed && node.x > _jumpHelp3.x) {
									needJump = true;
								}
								if (needJump) {
									// The jump runs at 2.2 times the base speed to clear the gap.
									pathSpeed = Constants.SPEED * 2.2f;
									advancePath(false);
									advancePath(false);
									_jumpCount = 0;
									velocity.y = -150;
									allowCollisions = FLOOR;
									jumping = true;
									play("jump");
								}
							}							
						} else {
							// Full collisions come back once the probes no longer see a jumpable
							// gap.
							if (allowCollisions == FLOOR) {
								jumping = false;
								allowCollisions = ANY;
							}
						}
					}
					// A recalculation is triggered by a new changeTracker value once settled on
					// the floor at least two time units after a jump. A brute also recalculates
					// after landing from more than half a tile while not stuck, grabbing or over
					// floor.
					if ((_jumpCount > 2 && isTouching(FLOOR) && _localTracker != changeTracker && !_inLadder) || (justTouched(FLOOR) && y - _lastY > Constants.HALF_TILE_HEIGHT && !_stuck && !_grabCrusher && !overlapsFloor && isBrute() && !_inLadder)) {			
						_localTracker = changeTracker;
						// Recalculate
						findPath(false); 
					}
					// Pressing into a wall while grounded or touching the ceiling forces a new
					// path.
					if ((isTouching(FLOOR) || isTouching(UP)) && isTouching(LEFT | RIGHT)) {
						// If it's blocked by a wall, recalc
						findPath(true);
					}
					// last.equals(x, y) means no movement since the previous frame while pressed
					// against a wall for two frames.
					if (isTouching(LEFT | RIGHT) && (wasTouching & (LEFT | RIGHT)) > 0 && last.equals(x, y) && !_stuck && !overlapsFloor && !_grabCrusher) { // Check for stuck by wals
						findPath(true);
					}
					// Danger recalculations are rate limited: the timer only grows on frames
					// without a recheck and resets when one runs.
					if (_arena.nearDanger(x + width/2, y) && _dangerCheck > Constants.DANGER_CHECK_INTERVAL && !_inLadder && !_grabCrusher) { // Check for ground danger
						_dangerCheck = 0;
						findPath(false);
					} else {
						_dangerCheck += SpiG.elapsed;
					}
					if (velocity.x > 0) { // Facing
						setFacing(RIGHT);
					} else if (velocity.x < 0) {
						setFacing(LEFT);
					}
					// Animation priority is ladder, brute stuck, crusher grab, rising, walking,
					// falling, then standing on frame 0.
					if (_inLadder) {
						play("ladder");
					} else if (_stuck && isBrute()) {
						play("floor_stuck");
					} else if (_grabCrusher && isBrute()) {
						play("crusher_grab");
					} else if (velocity.y < 0) {
						play("jump");
					} else if (velocity.x != 0) {
						play("walk");
					} else if (falling) {
						play("fall");
					} else {
						setFrame(0);
					}				
					if (isTouching(FLOOR)) {
						_lastY = y;
					}
				}		
			}
		}
	}	
	
	/**
	 * Converts the pixel point to a map cell and tests the ladder layer; it overwrites the shared
	 * _point.
	 */
	private boolean inLadder(float X, float Y) {
		boolean inLadder = false;
		_point.set(AIArena.calcMapPosition(X, Y));
		if (Registry.ladders.getTile((int)_point.x, (int)_point.y) != 0) {
			inLadder = true;
		}
		return inLadder;
	}
	
	/**
	 * Same cell test against the level tilemap, where any nonzero tile counts as floor.
	 */
	private boolean onFloor(float X, float Y) {
		boolean onFloor = false;
		_point.set(AIArena.calcMapPosition(X, Y));
		if (Registry.level.getTile((int)_point.x, (int)_point.y) != 0) {
			onFloor = true;
		}
		return onFloor;
	}

	/**
	 * Replaces the path with two nodes in the current ladder column, from the midpoint to the
	 * ladder's end. A node below the midpoint picks the downward direction, otherwise upward, and
	 * if that side has no ladder the other is tried. Going up with ladder rows 2-5, the scan stops
	 * at row 1 and the target is row 1's centre. Going down with rows 5-8, it stops at 9 and
	 * targets row 8's centre. finalY stays 0 until a direction is found.
	 */
	private void startLadder(float X) {
		int nodeToCheck = SpiMath.wrapValue(_pathNodeIndex, 1, path.nodes.size - 1);
		SpiPoint node = path.nodes.get(nodeToCheck);
		float midY = getMidpoint().y;
		// The path is saved before stopFollowingPath so its nodes are copied while still in place.
		savePath();
		this.stopFollowingPath(true);
		getMidpoint(_point);
		path = new SpiPath();
		path.add(_point.x, _point.y);
		_point.set(AIArena.calcMapPosition(_point.x, _point.y));
		int Y = (int)_point.y;
		float finalX = Constants.LEVEL_X + _point.x * Constants.TILE_WIDTH + Constants.HALF_TILE_WIDTH;
		float finalY = 0;
		boolean checkUpStairs = true;
		if (node.y > midY) {
			checkUpStairs = false;
		}
		if (checkUpStairs && inLadder(X, y - height)) { // Up Stairs
			Y--;
			while (Y >= 0 && Registry.ladders.getTile((int)_point.x, Y) != 0) {
				Y--;
			}
			finalY = Constants.LEVEL_Y + Constants.TILE_HEIGHT * Y + Constants.HALF_TILE_HEIGHT;
		} else if (!checkUpStairs && inLadder(X, y + height)) { // Down Stairs
			Y++;
			while ((Y < _arena.levelHeight && Registry.ladders.getTile((int)_point.x, Y) != 0)) {
				Y++;
			}
			finalY = Constants.LEVEL_Y + Constants.TILE_HEIGHT * Y - Constants.HALF_TILE_HEIGHT;
		}
		if (finalY == 0) {
			if (inLadder(X, y - height)) { // Up Stairs
				Y--;
				while (Y >= 0 && Registry.ladders.getTile((int)_point.x, Y) != 0) {
					Y--;
				}
				finalY = Constants.LEVEL_Y + Constants.TILE_HEIGHT * Y + Constants.HALF_TILE_HEIGHT;
			} else if (inLadder(X, y + height)) { // Down Stairs
				Y++;
				while ((Y < _arena.levelHeight && Registry.ladders.getTile((int)_point.x, Y) != 0)) {
					Y++;
				}
				finalY = Constants.LEVEL_Y + Constants.TILE_HEIGHT * Y - Constants.HALF_TILE_HEIGHT;
			}
		}
		path.add(finalX, finalY);
		_pathMode = PATH_VERTICAL_ONLY;
		pathSpeed = _speed * Constants.LADDER_SPEED_MODIFIER;
		_inLadder = true;
		acceleration.y = 0;
		_pathNodeIndex = 0;
	}

	/**
	 * Copies the nodes into a new SpiPath so that stopping or replacing the live path leaves the
	 * copy intact. It also records progress and mode and the current map cell. Setting restored to
	 * false arms exactly one restorePath.
	 */
	public void savePath() {
		_savePath.path = new SpiPath();
		_savePath.path.nodes.addAll(path.nodes);
		_savePath.pathInc = _pathInc;
		_savePath.pathNodeIndex = _pathNodeIndex;
		_savePath.pathSpeed = pathSpeed;
		_savePath.pathMode = _pathMode;
		_savePath.restored = false;
		// The copy is taken off the debug path display so only the live path is drawn.
		SpiDebugPathDisplay debugPathDisplay = SpiPath.getManager();
		if (debugPathDisplay != null) {		
			debugPathDisplay.remove(_savePath.path);
		}
		_point.set(AIArena.calcMapPosition(x, y));
		_savePath.currentPosition = new SpiPoint(_point.x, _point.y);
	}

	/**
	 * Acts once per savePath: it rebuilds the path from the copy at node 0, then destroys the
	 * copy. Leading nodes are dropped until one sits in the thief's current cell, keeping at least
	 * one. If only one is left, because the cell was not on the path or was its last node, a
	 * forced findPath replaces it.
	 */
	private void restorePath() {
		if (!_savePath.restored) {
			this.stopFollowingPath(true);
			this.path = new SpiPath();
			this.path.nodes.addAll(_savePath.path.nodes);
			_pathInc = _savePath.pathInc;
			_pathNodeIndex = 0;
			pathSpeed = _savePath.pathSpeed;
			_pathMode = _savePath.pathMode;
			_savePath.restored = true;
			_savePath.path.destroy();
			_point.set(AIArena.calcMapPosition(x, y));
			boolean delete = true;			
			while (delete && path.nodes.size > 1) {
				SpiPoint point = path.nodes.get(0);
				if (AIArena.calcMapPosition(point.x, point.y).equals(_point)) {
					delete = false;
				} else {
					path.nodes.removeIndex(0);
				}
			}
			if (path.nodes.size == 1) {
				findPath(true);
			}
			_distance = path.nodes.size;			
		}
	}

	/**
	 * Leaves the ladder: saved path back, gravity on.
	 */
	private void stopLadder() {
		restorePath();
		acceleration.y = Constants.THIEF_ACCELERATION_Y;
		_inLadder = false;
	}

	/**
	 * The first search (_distance -1) uses Registry.inverseDirections, always adopts the path,
	 * stores the flag in _myInverse and flips the global flag. Two thieves spawned with the flag
	 * false get false and true. Later searches use _myInverse and adopt only near danger or when
	 * forced, destroying the unused result. A null result leaves the current path in place.
	 * preFind and postFind bracket every search with the same flags.
	 */
	public void findPath(boolean forceChange) {
		boolean inverseDirection = false;
		boolean useGlobalInverse = false;
		if (_distance == -1) {
			useGlobalInverse = true;
		}
		boolean inverse = (useGlobalInverse ? Registry.inverseDirections : _myInverse);
		_arena.preFind(useGlobalInverse, _myInverse, this);
		SpiPath newPath = _level.findPath(getMidpoint(_point), Registry.goal, false, false, true, inverse);		
		if (newPath != null) {
			if (_distance == -1) { // New Path
				if (path != null) {
					stopFollowingPath(true);
				}
				_distance = newPath.nodes.size;
				followPath(newPath, _speed, PATH_HORIZONTAL_ONLY);
				inverseDirection = true;
				_myInverse = Registry.inverseDirections;
			} else if (_arena.nearDanger(x + width/2, y) || forceChange) { // Change Path
				if (path != null) {
					stopFollowingPath(true);
				}
				_distance = newPath.nodes.size;
				followPath(newPath, _speed, PATH_HORIZONTAL_ONLY);				
			} else {
				newPath.destroy();
			}
		}
		_arena.postFind(useGlobalInverse, _myInverse);
		if (inverseDirection) {
			Registry.inverseDirections = Registry.inverseDirections ? false : true;
		}
	}

	/**
	 * Returns true only when a brute absorbs the hit; every real death and every hit on a dead
	 * thief returns false.
	 */
	public boolean kill(int type) {
		boolean result = false;
		if (_dead) {
			// A burning body hit by an arrow, crusher or spikes has its run timer set to
			// FIRE_DEATH_RUN, so it falls on the next update.
			if (deathByFire()) { // Cut the fire run short
				switch (type) {
				case 3: {
						_counterDeath = Constants.FIRE_DEATH_RUN;
						break;
					}
				case 5: {
						_counterDeath = Constants.FIRE_DEATH_RUN;
						break;
					}
				case 6: {
						_counterDeath = Constants.FIRE_DEATH_RUN;
						break;
					}
				default: {
						break;
					}
				}
			}					
		} else {
			if (isBrute()) {
				switch (type) {
				case 3: {
						// With health 2, the first arrow leaves 1 and returns true; the second
						// reaches 0 and falls through to death.
						health -= 1;
						if (health > 0) {
							return true;
						}
						break;
					}
				case 5: {
						// A crusher hit while jumping is absorbed without a grab; otherwise the
						// brute freezes, saves its path and plays the grab until it finishes.
						if (_grabCrusher) {
							return true;
						} else {
							if (!jumping) {
								acceleration.x = acceleration.y = velocity.x = velocity.y = 0;
								_grabCrusher = true;
								play("crusher_grab");
								savePath();
								stopFollowingPath(false);
							}
							return true;
						}						
					}
				case 6: {
						// Spikes never kill a brute; they only play the stab animation.
						play("spike_stab");
						_playStab = true;
						return true;
					}
				default: {
						break;
					}
				}
			} 
			_dead = true;
			_deathType = type;
			// An animal this thief was shooting is released.
			if (_animal != null) {
				_animal.beingKill = false;
			}
			// A fire death keeps the velocity from before stopFollowingPath, and the fire run
			// starts from it.
			float vX = 0f;
			float vY = 0f;
			if (_deathType == 4) {
				vX = velocity.x;				
				vY = velocity.y;
			}
			stopFollowingPath(true);
			if (_deathType == 4) {
				velocity.x = vX;
				velocity.y = vY;
			}
			startDeath();
			// Registry.skull counts every death.
			Registry.skull += 1;
		}
		return result;
	}

	/**
	 * Plays each death's sound and animation; only water and fire set _deathAnimation to 1,
	 * starting the phased sequences stepped in update.
	 */
	private void startDeath() {
		switch (_deathType) {
		case 1: { // Water death
				SpiG.play(Assets.waterDeathSound);
				acceleration.y = 0;
				// The small upward nudge is applied only at normal time scale.
				if (SpiG.timeScale == 1) {
					velocity.y = -3;
				}				
				play("deathWater");
				_deathAnimation = 1;
				break;
			}
		case 2: { // Drop death
				play("death");
				break;
			}
		case 3: { // Arrow death
				SpiG.play(Assets.arrowDeathSound);
				play("death");
				break;
			}
		case 4: { // Fire death
				// A standing thief takes its direction from an adjacent wall, probed half a width
				// beyond each edge; update then runs it away from that wall.
				if (velocity.x < 0) {
					_lastDirection = LEFT;
				} else if (velocity.x > 0) {
					_lastDirection = RIGHT;
				} else {
					getMidpoint(_jumpHelp1);
					_jumpHelp1.x -= width/2 + width/2;
					if (_level.overlapsPoint(_jumpHelp1)) {
						_lastDirection = LEFT;
					} else {
						getMidpoint(_jumpHelp1);
						_jumpHelp1.x += width/2 + width/2;
						if (_level.overlapsPoint(_jumpHelp1)) {
							_lastDirection = RIGHT;
						}
					}					
				}
				// Rising velocity is swapped for a downward one so a burning thief stops climbing.
				if (velocity.y < 0) {
					velocity.y = Constants.THIEF_ACCELERATION_Y;					
				}
				SpiG.play(Assets.fireDeathSound);
				play("fireIgnition");
				_deathAnimation = 1;
				break;
			}
		case 5: { // Crusher death
				SpiG.play(Assets.crusherDeathSound);
				play("death");
				break;
			}
		case 6: { // Spikes death
				SpiG.play(Assets.spikesDeathSound);
				play("death");
				break;
			}
		case 7: { // Animal death
				SpiG.play(Assets.animalDeathSound);				
				play("death");
				break;
			}
		default: {

			}
		}
	}
	
	/**
	 * Respawns at Registry.entrance with the same starting state as the constructor. _distance -1
	 * makes the next findPath treat the thief as new, and updateType picks a fresh random style.
	 */
	public void reset(int type) {
		super.reset(Registry.entrance.x, Registry.entrance.y);
		moves = true;
		active = true;
		_dead = false;
		_inLadder = false;
		falling = false;
		_deathType = -1;
		_playKill = false;
		_playStab = false;
		_stuck = false;
		_grabCrusher = false;
		_animal = null;
		_lastY = y;
		_distance = -1;
		_deathAnimation = 0;
		acceleration.y = Constants.THIEF_ACCELERATION_Y;
		_curFrame = 0;
		_localTracker = 0;
		_dangerCheck = 1000;
		_jumpCount = 1000;
		allowCollisions = ANY;
		jumping = false;
		waitingForDrown = false;
		updateType(type);
	}
	
	/**
	 * The style is random from 1 to MAX_STYLE and clamped to MAX_STYLE; styles above 4 use file 2,
	 * so style 5 loads file 2.
	 */
	private void updateType(int type) {
		_type = type;
		int style = SpiMath.rand(1f, Constants.MAX_STYLE);
		int file = 1;
		if (style > 4) {
			file = 2;
		} else {
			file = 1;
		}
		if (_type > Constants.BRUTE_THIEF || _type < Constants.BASIC_THIEF) {
			SpiG.log("Thief", "Error on thief type (Type: " + _type + ") on level " + SpiG.level);
			_type = Constants.BASIC_THIEF;
		}
		if (style > Constants.MAX_STYLE) {
			style = Constants.MAX_STYLE;
		}
		switch (_type) {
			case Constants.BASIC_THIEF: {
					loadGraphic(String.format(Assets.male, file, style), true, true, 32, 32);
					_speed = Constants.SPEED;
					break;
				}
			case Constants.FAST_THIEF: {
					loadGraphic(String.format(Assets.female, file, style), true, true, 32, 32);
					_speed = Constants.SPEED_FAST_THIEF;
					break;
				}
			case Constants.BRUTE_THIEF: {						
					loadGraphic(String.format(Assets.brute, file, style), true, true, 32, 32);
					_speed = Constants.SPEED;
					health = Constants.BRUTE_THIEF_LIVES;
					break;
				}
			default: {

				}
		}
		// A 16 by 20 hitbox with offset 8, 12 in a 32 by 32 frame is centred horizontally (8 + 16
		// + 8) and bottom aligned (12 + 20).
		width = 16;
		height = 20;
		this.offset.x = 8;
		this.offset.y = 12;
		this.loadAnimations();
	}
	
	public boolean duringDeath() {
		return _dead;
	}
	
	/**
	 * True while burning and not yet in the fall phase; kill uses it to cut the run short.
	 */
	public boolean deathByFire() {
		return _deathType == 4 && _deathAnimation < 3;
	}
	
	/**
	 * Picks one of the two gun animations at random; update freezes the thief until it ends, then
	 * kills the animal.
	 */
	public void killAnimal(Animal animal) {
		_playKill = true;
		_animal = animal;
		if (SpiG.random() > 0.5f) {
			play("gun");
		} else {
			play("gunshoot");
		}		
	}
	
	public boolean isBrute() {
		return _type == Constants.BRUTE_THIEF;
	}
	
	public boolean isFast() {
		return _type == Constants.FAST_THIEF;
	}
	
	public float getChanceToKillAnimal() {
		return (isBrute() ? Constants.ANIMAL_KILL_CHANCE_BRUTE : (isFast() ? Constants.ANIMAL_KILL_CHANCE_FAST : Constants.ANIMAL_KILL_CHANCE_NORMAL));
	}
	
	/**
	 * Only a brute that is not already stuck reacts: it freezes, saves its path, and update
	 * resumes it when floor_stuck finishes.
	 */
	public void stuck() {
		if (isBrute() && !_stuck) {
			velocity.x = velocity.y = acceleration.x = acceleration.y = 0;
			_stuck = true;
			play("floor_stuck");
			savePath();
			stopFollowingPath(false);
		}
	}
	
	/**
	 * Moves a water death straight into sinking at 18, twice the normal sink speed of 9.
	 */
	public void notifyEmpty() {
		if (_deathType == 1) {
			velocity.y = 18;
			_deathAnimation = 2;
			play("deathWaterEnd", true);						
		}
	}

	public float getSpeed() {
		return _speed;
	}
}
