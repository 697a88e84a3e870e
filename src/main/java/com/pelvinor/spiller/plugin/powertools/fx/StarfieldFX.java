package com.pelvinor.spiller.plugin.powertools.fx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiRect;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.gl.SpiSpriteHelper;
import com.pelvinor.spiller.plugin.powertools.SpiColor;
import com.pelvinor.spiller.plugin.powertools.SpiGradient;

/**
 * Creates a starfield effect!  Can do either 2D or 3D versions.
 */
public class StarfieldFX extends BaseFX {
	
	public static final int STARFIELD_TYPE_2D = 1;
	public static final int STARFIELD_TYPE_3D = 2;
	
	/**
	 * Horizontal shift of the background effect.  Can be positive or negative.
	 */
	public float starXOffset = -1.0f;
	/**
	 * Vertical shift of the background effect.  Can be positive or negative.
	 */
	public float starYOffset = 0.0f;
	
	/** Background color */
	private int _backgroundColor = 0xFF000000;
	/** Colors of the star depths, used by the 2D starfield **/
	private Array<Integer> _depthColors = new Array<Integer>();
	
	private Array<SpiStar> _stars;
	private int _starfieldType;
	private int _updateSpeed;
	private Color _bgColor;
	public int centerX;
	public int centerY;
	private long _tick;
	
	@SuppressWarnings("unused")
	private class SpiStar {
	
		public int index;
		public float x;
		public float y;
		public float depth;
		public float speed;
		public float rotation;
		public int alpha;
		
	}
	
	 /**
	  * Builds the sprite, canvas, stars and depth gradient. Star positions are truncated to whole
	  * pixels, with x in 0..width-1 and y in 0..height-1.
	  */
	 public SpiSprite create(int x, int y, int width, int height, int quantity, int type, int updateInterval) {
		sprite = new SpiSprite(x, y).makeGraphic(width, height, _backgroundColor);
		_bgColor = new Color(SpiU.argbToRgba(_backgroundColor));
		canvas = new SpiSpriteHelper(sprite);
        
		_starfieldType = type;        
        _updateSpeed = updateInterval;
        // This is the 3D origin: a width of 320 gives centerX 160.
        centerX = width >> 1;
        centerY = height >> 1;
        
        clsRect = new SpiRect(0, 0, width, height);
        clsPoint = new SpiPoint();
        clsColor = _backgroundColor;
        
        _stars = new Array<SpiStar>();
        int i;
        for (i = 0; i < quantity; i++) {
            SpiStar star = new SpiStar();
            star.index = i;
            star.x = (int)(SpiG.random() * width);
            star.y = (int)(SpiG.random() * height);
            star.depth = 1;
            if (type == STARFIELD_TYPE_2D) {
                // 2D speeds are whole numbers 1..5. speed - 1 indexes _depthColors, so speeds must
                // stay within the number of depth colours.
                star.speed = (int)(SpiG.random() * 5) + 1;
            } else {
                star.speed = SpiG.random();
            }
            // Random angle in 0..2π radians, used as the 3D direction of travel.
            star.rotation = (SpiG.random() * MathUtils.PI) * 2;
            star.alpha = 0;
            _stars.add(star);
        }
		
        if (type == STARFIELD_TYPE_2D) {
            _depthColors = SpiGradient.createGradientArray(1, 5, 
            		new int[] { 0xFF585858, 0xFFF4F4F4 });
        } else {
            _depthColors = SpiGradient.createGradientArray(1, 5,
            		new int[] { 0xFF292929, 0xFFFFFFFF });
        }
        
        // Convert the depth colors from ARGB to RGBA
        for (i = 0; i < _depthColors.size; i++) {
        	_depthColors.set(i, SpiU.argbToRgba(_depthColors.get(i)));
        }

        active = true;
        
        return sprite;
    }
	
	/**
	 * Defaults are 200 stars, the 2D type and a redraw interval of 20.
	 */
	public SpiSprite create(int x, int y, int width, int height, int quantity, int type) {
		return create(x, y, width, height, quantity, type, 20);
	}
	
	public SpiSprite create(int x, int y, int width, int height, int quantity) {
		return create(x, y, width, height, quantity, STARFIELD_TYPE_2D, 20);
	}
	
	public SpiSprite create(int x, int y, int width, int height) {
		return create(x, y, width, height, 200, STARFIELD_TYPE_2D, 20);
	}
	
	/**
	 * Sets the clear color of the effect.
	 */
	public void setBackgroundColor(int backgroundColor) {
		clsColor = backgroundColor;
		_bgColor = new Color(SpiU.argbToRgba(backgroundColor));
	}
	
	/**
	 * Sets the range of colors for the star depths and gives every star a new random speed.
	 * @param	depth	How many speed/colour bands to generate.
	 * @param	lowestColor The lowest gradient color in ARGB format (0xAARRGGBB).
	 * @param	highestColor	The highest gradient color in ARGB format (0xAARRGGBB).
	 */
	public void setStarDepthColors(int depth, int lowestColor, int highestColor) {
		// New speeds run 1..depth to match the new colour count, so speed - 1 stays a valid index.
		_depthColors = SpiGradient.createGradientArray(1, depth, new int[]{lowestColor, highestColor});
		for (int i = 0; i < _depthColors.size; i++)
			_depthColors.set(i, SpiU.argbToRgba(_depthColors.get(i)));
        for (SpiStar star : _stars) {
            star.speed = (int) (SpiG.random() * depth) + 1;
        }
	}
	
	public void setStarDepthColors(int depth, int lowestColor) {
		setStarDepthColors(depth, lowestColor, 0xFFF4F4F4);
	}
	
	public void setStarDepthColors(int depth) {
		setStarDepthColors(depth, 0xFF585858, 0xFFF4F4F4);
	}
	
	/**
	 * Allows you to adjust the speed and direction of the stars.  Useful for adjusting for variable game speeds.
	 * @param	xShift Use this to adjust the speed and direction or the stars as they move horizontally.
	 * @param	yShift Use this to adjust the speed and direction or the stars as they move vertically.
	 */
	public void setStarSpeed(float xShift, float yShift) {
		starXOffset = xShift;
		starYOffset = yShift;
	}

	/**
	 * Returns the interval between two redraws of the starfield.
	 */
	public int getSpeed() {
		return _updateSpeed;
	}
	
	public void setSpeed(int newSpeed) {
		_updateSpeed = newSpeed;
	}
	
	private void update2DStarfield() {
        int i;
        for (i = 0; i < _stars.size; i++) {
            final SpiStar star = _stars.get(i);
            // Speed scales the shared offset, so each speed band moves at its own rate and takes
            // its own gradient entry.
            star.x += starXOffset * star.speed;
            star.y += starYOffset * star.speed;
            canvas.setPixel(star.x, star.y, _depthColors.get((int)star.speed - 1));
            // Stars leaving one edge re-enter at the opposite edge. The strict comparison keeps
            // coordinates in 0..width and 0..height.
            if (star.x > sprite.width) {
                star.x = 0;
            } else if (star.x < 0) {
                star.x = sprite.width;
            }
            if (star.y > sprite.height) {
                star.y = 0;  
            } else if (star.y < 0) {
                star.y = sprite.height;
            }
        }
    }
    
    private void update3DStarfield() {
        int i;
        for (i = 0; i < _stars.size; i++) {
            final SpiStar star = _stars.get(i);
            star.depth *= 1.1;
            // Stars move outward from the centre along their angle, at a distance of depth *
            // speed.
            star.x = centerX + SpiU.cos(star.rotation) * star.depth * star.speed;
            star.y = centerY + SpiU.sin(star.rotation) * star.depth * star.speed;
            // Brightness grows with depth and is capped at 255, which it reaches from depth 128.
            star.alpha = (int)(star.depth * 2);
            if (star.alpha > 255) 
            	star.alpha = 255;
            canvas.setPixel(star.x, star.y, com.badlogic.gdx.graphics.Color.rgba8888(Color.BLACK));
            canvas.setPixel(star.x, star.y, SpiU.argbToRgba(SpiColor.getColor32(255, star.alpha, star.alpha, star.alpha)));
            // A star that leaves the sprite restarts at depth 1 with a new angle and speed.
            if (star.x < 0 || star.x > sprite.width || star.y < 0 || star.y > sprite.height) {
                star.depth = 1;
                star.rotation = (SpiG.random() * MathUtils.PI) * 2;
                star.x = 0;
                star.y = 0;
                star.speed = SpiG.random();
                star.alpha = 0;
                // index is the position the star was added at in create, so this writes the star
                // back to its own slot.
                _stars.set(star.index, star);
            }
        }
    }
	
	@Override
	public void draw() {
		// _tick starts at 0, so the first draw redraws as soon as SpiG.getTotal() is positive.
		if (SpiG.getTotal() > _tick) {
	        // The whole canvas is cleared on every redraw, so stars leave no trails.
	        canvas.erase(_bgColor);
	        
	        if (_starfieldType == STARFIELD_TYPE_2D) {
	            update2DStarfield();
	        } else {
	            update3DStarfield();
	        }
	        // The erase marks the whole canvas changed, so this one upload carries the stars too.
	        canvas.update();
	        
	        // If the interval is 0 or less, _tick never advances and every draw redraws. With an
	        // interval of 20 and a total of 1000, the next redraw comes once the total passes
	        // 1020.
	        if (_updateSpeed > 0) {
	            // Schedule the next redraw
				_tick = SpiG.getTotal() + _updateSpeed;
			}
		}
	}
	
}
