/*
 * Builds a thief sprite with the same graphics and animation set as a real thief but none of its
 * behaviour. The constructor runs updateType, which picks a sprite sheet from the type and style,
 * sets speed (and health for brutes) and the hitbox, then calls loadAnimations to register that
 * type's animation frames. update only wraps the sprite past the right or bottom edge, and draw
 * shifts two frames by one pixel.
 */
package com.pelvinor.defendyourcrypt.cheats.entities;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.plugin.SpiMath;

public class ThiefDummy extends SpiSprite {
	// Control vars
	protected float _speed;
	protected int _type;

	/**
	 * A style of -1 means a random style is picked in updateType.
	 */
	public ThiefDummy(float X, float Y, int type, int style) {
		super(X, Y);
		updateType(type, style);
	}

	public ThiefDummy(float X, float Y) {
		this(X, Y, 1, -1);
	}

	public ThiefDummy() {
		this(0f, 0f, 1, -1);
	}

	@Override
	public void draw() {
		// Adjustments
		if (getFrame() == 1 || getFrame() == 2) {
			this.y -= 1;
			super.draw();
			this.y += 1;
		} else {
			super.draw();
		}
	}

	public void update() {
		// Wrapping goes to minus the sprite's size, so it re-enters fully off-screen on the far
		// side. Only movement past the right or bottom edge is wrapped.
		if (this.x > SpiG.width) {
			this.x = -this.width;
		}
		if (this.y > SpiG.height) {
			this.y = -this.height;
		}
	}

	private void updateType(int type, int style) {
		// Vars
		int file;
		_type = type;

		if (style == -1) {
			// Random style in the range 1 to Constants.MAX_STYLE.
			style = SpiMath.rand(1f, Constants.MAX_STYLE);
		}

		// Styles 1 to 4 use sheet file 1 and higher styles use file 2, e.g. style 6 gives file 2.
		// The file is chosen before the clamp below, so a too-large style still selects file 2.
		if (style > 4) {
			file = 2;
		} else {
			file = 1;
		}

		// Any type outside BASIC_THIEF..BRUTE_THIEF is logged and treated as a basic thief, so the
		// switch below always loads a sheet.
		if (_type > Constants.BRUTE_THIEF || _type < Constants.BASIC_THIEF) {
			SpiG.log("Thief", "Error on thief type (Type: " + _type + ") on level " + SpiG.level);
			_type = Constants.BASIC_THIEF;
		}

		if (style > Constants.MAX_STYLE) {
			style = Constants.MAX_STYLE;
		}

		switch (_type) {
		case Constants.BASIC_THIEF:
			// The sheet path is filled in with file and style, and it is cut into 32x32 frames.
			loadGraphic(String.format(Assets.male, file, style), true, true, 32, 32);
			_speed = Constants.SPEED;
			break;
		case Constants.FAST_THIEF:
			loadGraphic(String.format(Assets.female, file, style), true, true, 32, 32);
			_speed = Constants.SPEED_FAST_THIEF;
			break;
		case Constants.BRUTE_THIEF:
			loadGraphic(String.format(Assets.brute, file, style), true, true, 32, 32);
			_speed = Constants.SPEED;
			// Only brutes get an explicit health value here.
			health = Constants.BRUTE_THIEF_LIVES;
			break;
		default:
			break;
		}

		// Sets a 16x20 hitbox inset 8 and 12 pixels into the 32x32 frame. This is done after
		// loadGraphic.
		width = 16f;
		height = 20f;
		offset.x = 8;
		offset.y = 12;

		loadAnimations();
	}

	private void loadAnimations() {
		// Clearing first leaves only this type's animations registered.
		_animations.clear();

		// Each animation pairs a frame-index array with a per-frame duration array of the same
		// length, position by position.
		addAnimation("walk", new int[] { 0, 1, 0, 2 }, new int[] { 6, 9, 6, 9 }, true);
		addAnimation("jump", new int[] { 3, 4, 5, 6, 7 }, new int[] { 6, 9, 3, 9, 6 }, true);
		addAnimation("fall", new int[] { 6 }, new int[] { 9 }, true);
		addAnimation("skull", new int[] { 12 }, new int[] { 1 }, true);
		addAnimation("death", new int[] { 8, 9, 10, 11, 11, 12, 12 }, new int[] { 9, 12, 9, 9, 1, 1, 1 },
				true);

		// Special
		addAnimation("deathWater", new int[] { 21, 23, 21, 22, 21, 23, 22, 21, 23, 22, 21, 22, 24 },
				new int[] { 6, 9, 6, 9, 6, 9, 9, 6, 9, 9, 12, 15, 1 }, true);
		addAnimation("deathWaterEnd", new int[] { 24 }, new int[] { 40 }, true);
		addAnimation("ladder", new int[] { 25, 26, 25, 27 }, new int[] { 6, 9, 6, 9 }, true);
		addAnimation("fireIgnition", new int[] { 13, 14 }, new int[] { 9, 6 }, true);
		addAnimation("fireRun", new int[] { 14, 18, 19, 20 }, new int[] { 6, 9, 6, 9 }, true);
		addAnimation("fireFall", new int[] { 14, 15, 16, 17 }, new int[] { 9, 9, 9, 1 }, true);

		// Frames from 28 upward mean different things on brute and non-brute sheets, so each
		// branch registers its own names for them.
		if (_type != Constants.BRUTE_THIEF) {
			addAnimation("gunPull", new int[] { 37, 38, 39 }, new int[] { 6, 9, 6 }, true);
			addAnimation("gunShoot", new int[] { 40, 41, 45, 46, 40 }, new int[] { 15, 3, 3, 6, 12 }, true);
			addAnimation("gunDown", new int[] { 42, 43, 44 }, new int[] { 6, 9, 6 }, true);
			// "gun" is gunPull, gunShoot and gunDown joined, with frames and durations in that
			// order. "gunshoot" below is built the same way.
			addAnimation("gun", new int[] { 37, 38, 39, 40, 41, 45, 46, 40, 42, 43, 44 },
					new int[] { 6, 9, 6, 15, 3, 3, 6, 12, 6, 9, 6 }, true);
			addAnimation("gunshootPull", new int[] { 28, 29, 30 }, new int[] { 6, 9, 6 }, true);
			addAnimation("gunshootShoot", new int[] { 31, 33, 34, 33, 31, 32, 35, 36, 31 },
					new int[] { 9, 3, 1, 3, 15, 3, 3, 12, 9 }, true);
			addAnimation("gunshootDown", new int[] { 30, 29, 28 }, new int[] { 6, 9, 6 }, true);
			addAnimation("gunshoot", new int[] { 28, 29, 30, 31, 33, 34, 33, 31, 32, 35, 36, 31, 30, 29, 28 },
					new int[] { 6, 9, 6, 9, 3, 1, 3, 15, 3, 3, 12, 9, 6, 9, 6 }, true);
			addAnimation("throwing", new int[] { 37, 38, 39, 47, 47, 48, 49, 50 },
					new int[] { 6, 9, 9, 6, 3, 3, 6, 6 }, true);
		} else {
			// Brute
			addAnimation("punch", new int[] { 28, 29, 30, 31, 30 }, new int[] { 9, 3, 1, 18, 6 }, true);

			// Crushed
			addAnimation("crusher_grab", new int[] { 33, 34, 35, 36, 35, 34, 33 }, new int[] { 6, 3, 12, 27, 3, 12, 6 }, true);

			// Set on floor
			addAnimation("floor_stuck", new int[] { 37, 38, 39, 37, 38, 37, 39, 40, 41, 42, 43, 8 }, new int[] { 9, 12, 9, 12, 9, 12, 9, 12, 6, 15, 9, 6 }, true);

			// Smashed on spikes
			addAnimation("spike_stab", new int[] { 32 }, new int[] { 1 }, true);
		}
	}
}
