/*
 * Gives every game object a box, its motion and the rules for pushing two boxes apart. In a group
 * update, preUpdate records last and, when a path is followed, aims the velocity at the current
 * node; postUpdate turns acceleration, drag and velocity into a new position and rolls touching
 * over. separate, reached through SpiG.collide, uses each box's motion since last to push
 * overlapping boxes apart and set touching. draw hands each camera to drawOn, which subclasses
 * fill in.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.utils.Array;

/**
 * An object with a box (x, y = top-left, y down), motion and collision flags. preUpdate stores the
 * last position and steers along a path; postUpdate moves the object and turns touching into
 * wasTouching. SpiG.collide sets touching between the two.
 */
public class SpiObject extends SpiBasic {
	// Directions, for touching, wasTouching and allowCollisions
	public static final int NONE = 0;
	/**
	 * Each direction is its own bit, so they combine with | and are tested with &; ANY holds all
	 * four.
	 */
	public static final int LEFT = 0x0100;
	public static final int RIGHT = 0x1000;
	public static final int UP = 0x10000;
	public static final int DOWN = 0x100000;
	public static final int FLOOR = DOWN;
	public static final int ANY = LEFT | RIGHT | UP | DOWN;

	// Path modes (the last two combine with the others; 0 is forward)
	public static final int PATH_BACKWARD = 1;
	public static final int PATH_LOOP_FORWARD = 0x10;
	public static final int PATH_LOOP_BACKWARD = 0x100;
	public static final int PATH_YOYO = 0x1000;
	public static final int PATH_HORIZONTAL_ONLY = 0x10000;
	public static final int PATH_VERTICAL_ONLY = 0x100000;

	/** How far past this frame's motion an overlap is still separated */
	public static final float OVERLAP_BIAS = 4;

	public static int VISIBLECOUNT;
	/** Set by the game while time runs faster; kept for it, the engine doesn't read it */
	public static boolean PREVENT_OVERLAP;

	public float x;
	public float y;
	public float width;
	public float height;
	/** Position at the start of this frame's update */
	public SpiPoint last = new SpiPoint();
	public SpiPoint velocity = new SpiPoint();
	public SpiPoint acceleration = new SpiPoint();
	/** Slows the velocity on an axis with no acceleration */
	public SpiPoint drag = new SpiPoint();
	public SpiPoint maxVelocity = new SpiPoint(10000, 10000);
	/** How much of the camera scroll moves the object on screen (0 = fixed on screen) */
	public SpiPoint scrollFactor = new SpiPoint(1, 1);
	/** Degrees */
	public float angle;
	public float angularVelocity;
	/** Part of the speed kept (reversed) when separated from another object */
	public float elasticity;
	public float health = 1;
	/** Not pushed by separate */
	public boolean immovable;
	/** Moved by velocity and acceleration in postUpdate */
	public boolean moves = true;
	public int touching = NONE;
	public int wasTouching = NONE;
	public int allowCollisions = ANY;
	public Array<SpiCamera> cameras;

	public SpiPath path;
	/** Speed along the path; 0 when not following (or at the end) */
	public float pathSpeed;
	protected int _pathNodeIndex;
	protected int _pathMode;
	protected int _pathInc = 1;

	protected SpiPoint _point = new SpiPoint();
	protected boolean _flicker;
	private final SpiPoint _scratch = new SpiPoint();

	@Override
	public void preUpdate() {
		// Stored before any motion this frame, so separate reads this frame's movement as the
		// change since last.
		last.set(x, y);
		// Path steering runs before update, so update can still override the velocity it sets.
		if (path != null && pathSpeed != 0 && path.nodes.size > 0)
			updatePathMotion();
	}

	@Override
	public void postUpdate() {
		if (moves)
			updateMotion();
		// touching gathered since the previous postUpdate becomes wasTouching and is cleared, so
		// justTouched compares the two latest rounds of collisions.
		wasTouching = touching;
		touching = NONE;
	}

	/** Velocity from acceleration, drag and the limits, and position from velocity, over SpiG.elapsed */
	protected void updateMotion() {
		float elapsed = SpiG.elapsed;
		angle += angularVelocity * elapsed;

		// Half the velocity change goes in before the move and half after, so the position
		// advances by the average of old and new velocity: from rest with acceleration 100 and
		// elapsed 0.1, velocity ends at 10 and x moves 0.5.
		float delta = (computeVelocity(velocity.x, acceleration.x, drag.x, maxVelocity.x, elapsed) - velocity.x) / 2;
		velocity.x += delta;
		x += velocity.x * elapsed;
		velocity.x += delta;

		delta = (computeVelocity(velocity.y, acceleration.y, drag.y, maxVelocity.y, elapsed) - velocity.y) / 2;
		velocity.y += delta;
		y += velocity.y * elapsed;
		velocity.y += delta;
	}

	private static float computeVelocity(float Velocity, float Acceleration, float Drag, float Max, float Elapsed) {
		// Drag works only on an axis with no acceleration and never pushes past zero: velocity 3
		// with a drag step of 5 stops at 0.
		if (Acceleration != 0) {
			Velocity += Acceleration * Elapsed;
		} else if (Drag != 0) {
			float drag = Drag * Elapsed;
			if (Velocity - drag > 0)
				Velocity -= drag;
			else if (Velocity + drag < 0)
				Velocity += drag;
			else
				Velocity = 0;
		}
		// A maximum of 0 means no limit.
		if (Max != 0) {
			if (Velocity > Max)
				Velocity = Max;
			else if (Velocity < -Max)
				Velocity = -Max;
		}
		return Velocity;
	}

	// --- Paths

	/**
	 * Moves the midpoint along the path's nodes at Speed. Mode: 0 (forward), PATH_BACKWARD,
	 * PATH_LOOP_FORWARD, PATH_LOOP_BACKWARD or PATH_YOYO, plus PATH_HORIZONTAL_ONLY (only
	 * velocity.x is steered, so gravity keeps working) or PATH_VERTICAL_ONLY.
	 */
	public void followPath(SpiPath Path, float Speed, int Mode) {
		if (Path == null || Path.nodes.size == 0)
			return;
		path = Path;
		// Speed is kept positive; the direction comes from the mode.
		pathSpeed = Math.abs(Speed);
		_pathMode = Mode;
		// A backward mode starts at the last node; _pathInc itself is only read by PATH_YOYO.
		if ((Mode & (PATH_BACKWARD | PATH_LOOP_BACKWARD)) != 0) {
			_pathNodeIndex = Path.nodes.size - 1;
			_pathInc = -1;
		} else {
			_pathNodeIndex = 0;
			_pathInc = 1;
		}
	}

	public void stopFollowingPath() {
		stopFollowingPath(false);
	}

	/** Stops the object (velocity 0) and, if asked, destroys and drops the path */
	public void stopFollowingPath(boolean DestroyPath) {
		pathSpeed = 0;
		velocity.set(0, 0);
		if (DestroyPath && path != null) {
			path.destroy();
			path = null;
		}
	}

	/**
	 * Moves on to the next node in the mode's direction (_pathInc's in PATH_YOYO) and returns it.
	 * Snap first puts the midpoint on the current node (on the mode's axis only). At the end of a
	 * path that doesn't loop, pathSpeed becomes 0.
	 */
	protected SpiPoint advancePath(boolean Snap) {
		if (path == null || path.nodes.size == 0)
			return null;
		int size = path.nodes.size;
		if (Snap) {
			// Index clamped into the node list, so a snap never reads outside it.
			SpiPoint node = path.nodes.get(Math.max(0, Math.min(size - 1, _pathNodeIndex)));
			if ((_pathMode & PATH_VERTICAL_ONLY) == 0)
				x = node.x - width * 0.5f;
			if ((_pathMode & PATH_HORIZONTAL_ONLY) == 0)
				y = node.y - height * 0.5f;
		}
		// The first mode flag found decides, in the order backward, loop forward, loop backward,
		// yoyo, then plain forward.
		if ((_pathMode & PATH_BACKWARD) != 0) {
			if (--_pathNodeIndex < 0) {
				_pathNodeIndex = 0;
				pathSpeed = 0;
			}
		} else if ((_pathMode & PATH_LOOP_FORWARD) != 0) {
			if (++_pathNodeIndex >= size)
				_pathNodeIndex = 0;
		} else if ((_pathMode & PATH_LOOP_BACKWARD) != 0) {
			if (--_pathNodeIndex < 0)
				_pathNodeIndex = size - 1;
		} else if ((_pathMode & PATH_YOYO) != 0) {
			_pathNodeIndex += _pathInc;
			if (_pathNodeIndex >= size) {
				// Bounce: with 4 nodes, stepping from 3 to 4 turns back to node 2; with a single
				// node the index stays 0.
				_pathNodeIndex = Math.max(0, size - 2);
				_pathInc = -1;
			} else if (_pathNodeIndex < 0) {
				_pathNodeIndex = Math.min(1, size - 1);
				_pathInc = 1;
			}
		} else if (++_pathNodeIndex >= size) {
			// A forward path ends on its last node and stops; advancing again returns that node.
			_pathNodeIndex = size - 1;
			pathSpeed = 0;
		}
		return path.nodes.get(_pathNodeIndex);
	}

	/** Steers velocity from the midpoint toward the current node; a node within this frame's step is reached */
	protected void updatePathMotion() {
		int size = path.nodes.size;
		// Clamped in case the node list changed size since the index was set.
		if (_pathNodeIndex < 0 || _pathNodeIndex >= size)
			_pathNodeIndex = _pathNodeIndex < 0 ? 0 : size - 1;
		boolean horizontal = (_pathMode & PATH_HORIZONTAL_ONLY) != 0;
		boolean vertical = (_pathMode & PATH_VERTICAL_ONLY) != 0;
		SpiPoint node = path.nodes.get(_pathNodeIndex);
		getMidpoint(_scratch);
		// Only the steered axes count: on a horizontal-only path dy is 0, so only the horizontal
		// gap decides when a node is reached.
		float dx = vertical ? 0 : node.x - _scratch.x;
		float dy = horizontal ? 0 : node.y - _scratch.y;
		float step = pathSpeed * SpiG.elapsed;
		// A node within this frame's step counts as reached: the object snaps onto it and turns to
		// the next, so it doesn't overshoot.
		if (dx * dx + dy * dy <= step * step) {
			node = advancePath(true);
			// End of a path that doesn't loop: the steered axes stop and any other axis keeps its
			// velocity.
			if (pathSpeed == 0) {
				if (!vertical)
					velocity.x = 0;
				if (!horizontal)
					velocity.y = 0;
				return;
			}
			getMidpoint(_scratch);
			dx = vertical ? 0 : node.x - _scratch.x;
			dy = horizontal ? 0 : node.y - _scratch.y;
		}
		if (horizontal) {
			// Full speed toward the node on the one axis; the other axis's velocity is left to the
			// game.
			velocity.x = Math.signum(dx) * pathSpeed;
		} else if (vertical) {
			velocity.y = Math.signum(dy) * pathSpeed;
		} else {
			// Velocity points at the node at pathSpeed: a gap of (3, 4) at speed 10 gives (6, 8).
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			if (distance > 0)
				velocity.set(dx / distance * pathSpeed, dy / distance * pathSpeed);
			else
				velocity.set(0, 0);
		}
	}

	// --- Position and overlap

	public SpiPoint getMidpoint() {
		return getMidpoint(null);
	}

	/** Fills Point (a new one when null) with the centre of the box */
	public SpiPoint getMidpoint(SpiPoint Point) {
		if (Point == null)
			Point = new SpiPoint();
		return Point.set(x + width * 0.5f, y + height * 0.5f);
	}

	/** Fills Point (a new one when null) with the top-left corner on the camera's screen */
	public SpiPoint getScreenXY(SpiPoint Point, SpiCamera Camera) {
		if (Point == null)
			Point = new SpiPoint();
		if (Camera == null)
			Camera = SpiG.camera;
		// Where it shows on that camera: x 300 with scroll 100 and scrollFactor 0.5 shows at 250.
		return Point.set(x - Camera.scroll.x * scrollFactor.x, y - Camera.scroll.y * scrollFactor.y);
	}

	public boolean onScreen(SpiCamera Camera) {
		if (Camera == null)
			Camera = SpiG.camera;
		getScreenXY(_scratch, Camera);
		// Any part of the box inside the camera's area counts.
		return _scratch.x + width > 0 && _scratch.x < Camera.width && _scratch.y + height > 0
				&& _scratch.y < Camera.height;
	}

	/** True when the boxes overlap; a group overlaps when one of its existing members does */
	public boolean overlaps(SpiBasic ObjectOrGroup) {
		// Groups are checked member by member, nested ones included; anything that is neither
		// group nor object never overlaps.
		if (ObjectOrGroup instanceof SpiGroup) {
			Array<SpiBasic> members = ((SpiGroup) ObjectOrGroup).members;
			for (int i = 0; i < members.size; i++) {
				SpiBasic member = members.get(i);
				if (member != null && member.exists && overlaps(member))
					return true;
			}
			return false;
		}
		if (!(ObjectOrGroup instanceof SpiObject))
			return false;
		SpiObject object = (SpiObject) ObjectOrGroup;
		// Strict comparisons: boxes that only share an edge, such as x 0 width 10 against x 10,
		// don't overlap.
		return object.x + object.width > x && object.x < x + width && object.y + object.height > y
				&& object.y < y + height;
	}

	public boolean overlapsPoint(SpiPoint Point) {
		return overlapsPoint(Point, false, null);
	}

	public boolean overlapsPoint(SpiPoint Point, boolean InScreenSpace) {
		return overlapsPoint(Point, InScreenSpace, null);
	}

	/**
	 * Point is a world point. In screen space it is compared, without the camera's scroll, with
	 * where the object shows on that camera (x - scroll * scrollFactor).
	 */
	public boolean overlapsPoint(SpiPoint Point, boolean InScreenSpace, SpiCamera Camera) {
		SpiPoint point = toObjectSpace(Point, InScreenSpace, Camera);
		// Half-open: the left and top edges hit, the right and bottom ones don't.
		return point.x >= x && point.x < x + width && point.y >= y && point.y < y + height;
	}

	/**
	 * The world point to compare with x and y (in a scratch point). In screen space it is moved by
	 * the part of the camera's scroll the object doesn't follow: scroll * (scrollFactor - 1).
	 */
	protected SpiPoint toObjectSpace(SpiPoint Point, boolean InScreenSpace, SpiCamera Camera) {
		// Returns the shared scratch point, so callers use it before the next call that fills it.
		_scratch.set(Point);
		if (InScreenSpace) {
			if (Camera == null)
				Camera = SpiG.camera;
			// Screen point P - scroll against the screen box at x - scroll * scrollFactor is the
			// same test as P + scroll * (scrollFactor - 1) against x: with scrollFactor 0 and
			// scroll 100, world point 150 is compared as 50, where it shows.
			_scratch.x += Camera.scroll.x * (scrollFactor.x - 1);
			_scratch.y += Camera.scroll.y * (scrollFactor.y - 1);
		}
		return _scratch;
	}

	// --- Life

	/** Revives the object at (X, Y), standing still and touching nothing */
	public void reset(float X, float Y) {
		revive();
		touching = NONE;
		wasTouching = NONE;
		x = X;
		y = Y;
		// last moves too, so separate doesn't read the jump to (X, Y) as motion this frame.
		last.set(X, Y);
		velocity.set(0, 0);
	}

	public boolean isTouching(int Direction) {
		return (touching & Direction) != NONE;
	}

	/** Touching in that direction now but not the frame before */
	public boolean justTouched(int Direction) {
		// Landing sets FLOOR in touching while wasTouching lacks it, so justTouched(FLOOR) is true
		// for one round only.
		return (touching & Direction) != NONE && (wasTouching & Direction) == NONE;
	}

	public void setSolid(boolean Solid) {
		allowCollisions = Solid ? ANY : NONE;
	}

	public void clearAngle() {
		angle = 0;
	}

	// --- Drawing

	/** Draws the object with drawOn on each of its cameras (SpiG.cameras unless it has its own) that shows */
	@Override
	public void draw() {
		if (cameras == null)
			cameras = SpiG.cameras;
		for (int i = 0; i < cameras.size; i++) {
			SpiCamera camera = cameras.get(i);
			if (camera.visible && camera.exists)
				drawOn(camera);
		}
	}

	/** Draws the object on that camera with SpiG.batch; a plain object shows nothing */
	protected void drawOn(SpiCamera Camera) {
	}

	// --- Separation

	/**
	 * Pushes two overlapping objects apart, first on X then on Y, by the overlap this frame's
	 * motion (since last) explains; an immovable one isn't pushed. Sets touching on both. True if
	 * they were separated.
	 */
	public static boolean separate(SpiObject Object1, SpiObject Object2) {
		// X first, then Y against the positions X left, so a box pushed out sideways may no longer
		// sit over the other on Y.
		boolean separatedX = separateX(Object1, Object2);
		boolean separatedY = separateY(Object1, Object2);
		return separatedX || separatedY;
	}

	private static boolean separateX(SpiObject o1, SpiObject o2) {
		// Two immovable objects never separate.
		if (o1.immovable && o2.immovable)
			return false;
		float overlap = 0;
		float delta1 = o1.x - o1.last.x;
		float delta2 = o2.x - o2.last.x;
		// Objects with the same motion on this axis, both still for one, aren't separated on it,
		// however deep the overlap.
		if (delta1 != delta2) {
			float abs1 = Math.abs(delta1);
			float abs2 = Math.abs(delta2);
			// Boxes swept over this frame's horizontal motion, at the last heights
			float x1 = o1.x - (delta1 > 0 ? delta1 : 0);
			float x2 = o2.x - (delta2 > 0 ? delta2 : 0);
			if (x1 + o1.width + abs1 > x2 && x1 < x2 + o2.width + abs2 && o1.last.y + o1.height > o2.last.y
					&& o1.last.y < o2.last.y + o2.height) {
				// An overlap deeper than this frame's motion plus OVERLAP_BIAS isn't a collision:
				// o1 moving right 3 into a still o2 with 5 of overlap is separated (max 7), with
				// 10 it is left alone.
				float max = abs1 + abs2 + OVERLAP_BIAS;
				if (delta1 > delta2) {
					overlap = o1.x + o1.width - o2.x;
					// Both faces must allow it, o1's right and o2's left; otherwise the pair
					// passes through each other on this axis.
					if (overlap <= 0 || overlap > max || (o1.allowCollisions & RIGHT) == 0
							|| (o2.allowCollisions & LEFT) == 0) {
						overlap = 0;
					} else {
						o1.touching |= RIGHT;
						o2.touching |= LEFT;
					}
				} else {
					// Negative when o1's left edge is inside o2, so the shared push below moves o1
					// right and o2 left.
					overlap = o1.x - o2.width - o2.x;
					if (overlap >= 0 || -overlap > max || (o1.allowCollisions & LEFT) == 0
							|| (o2.allowCollisions & RIGHT) == 0) {
						overlap = 0;
					} else {
						o1.touching |= LEFT;
						o2.touching |= RIGHT;
					}
				}
			}
		}
		if (overlap == 0)
			return false;
		float v1 = o1.velocity.x;
		float v2 = o2.velocity.x;
		if (!o1.immovable && !o2.immovable) {
			// Both movable: each moves half. Velocities meet at their average and elasticity adds
			// back part of the difference: v1 10 and v2 0 become 5 and 5 at elasticity 0, and swap
			// to 0 and 10 at 1.
			overlap *= 0.5f;
			o1.x -= overlap;
			o2.x += overlap;
			float average = (v1 + v2) * 0.5f;
			o1.velocity.x = average + (v2 - average) * o1.elasticity;
			o2.velocity.x = average + (v1 - average) * o2.elasticity;
		} else if (!o1.immovable) {
			// Only o1 moves and takes the whole push; against a still wall, v1 10 with elasticity
			// 0.5 becomes -5.
			o1.x -= overlap;
			o1.velocity.x = v2 - v1 * o1.elasticity;
		} else {
			o2.x += overlap;
			o2.velocity.x = v1 - v2 * o2.elasticity;
		}
		return true;
	}

	private static boolean separateY(SpiObject o1, SpiObject o2) {
		if (o1.immovable && o2.immovable)
			return false;
		float overlap = 0;
		float delta1 = o1.y - o1.last.y;
		float delta2 = o2.y - o2.last.y;
		if (delta1 != delta2) {
			float abs1 = Math.abs(delta1);
			float abs2 = Math.abs(delta2);
			// Boxes swept over this frame's vertical motion, at the current x
			float y1 = o1.y - (delta1 > 0 ? delta1 : 0);
			float y2 = o2.y - (delta2 > 0 ? delta2 : 0);
			// Uses x as separateX left it, so this test already sees any sideways push.
			if (o1.x + o1.width > o2.x && o1.x < o2.x + o2.width && y1 + o1.height + abs1 > y2
					&& y1 < y2 + o2.height + abs2) {
				float max = abs1 + abs2 + OVERLAP_BIAS;
				if (delta1 > delta2) {
					overlap = o1.y + o1.height - o2.y;
					// o1 moving down onto o2 marks o1 DOWN (FLOOR) and o2 UP; a platform that
					// allows only UP stops what falls onto it but lets things through from below
					// and the sides.
					if (overlap <= 0 || overlap > max || (o1.allowCollisions & DOWN) == 0
							|| (o2.allowCollisions & UP) == 0) {
						overlap = 0;
					} else {
						o1.touching |= DOWN;
						o2.touching |= UP;
					}
				} else {
					overlap = o1.y - o2.height - o2.y;
					if (overlap >= 0 || -overlap > max || (o1.allowCollisions & UP) == 0
							|| (o2.allowCollisions & DOWN) == 0) {
						overlap = 0;
					} else {
						o1.touching |= UP;
						o2.touching |= DOWN;
					}
				}
			}
		}
		if (overlap == 0)
			return false;
		float v1 = o1.velocity.y;
		float v2 = o2.velocity.y;
		if (!o1.immovable && !o2.immovable) {
			overlap *= 0.5f;
			o1.y -= overlap;
			o2.y += overlap;
			float average = (v1 + v2) * 0.5f;
			o1.velocity.y = average + (v2 - average) * o1.elasticity;
			o2.velocity.y = average + (v1 - average) * o2.elasticity;
		} else if (!o1.immovable) {
			o1.y -= overlap;
			o1.velocity.y = v2 - v1 * o1.elasticity;
		} else {
			o2.y += overlap;
			o2.velocity.y = v1 - v2 * o2.elasticity;
		}
		return true;
	}
}
