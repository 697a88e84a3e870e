/*
 * Base state for pixel effects: a sprite, two pixmaps, a sprite helper canvas, and rectangles,
 * points and a color for copying and clearing. start arms the effect with an update delay, stop
 * disarms it, and destroy frees what was created.
 */
package com.pelvinor.spiller.plugin.powertools.fx;

import com.badlogic.gdx.graphics.Pixmap;
import com.pelvinor.spiller.SpiBasic;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiRect;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.gl.SpiSpriteHelper;

public class BaseFX extends SpiBasic {

	protected int updateLimit = 0;
	
	protected int lastUpdate = 0;
	
	protected boolean ready = false;
	
	public SpiSprite sprite;
	
	protected Pixmap back;
	
	protected Pixmap image;
	
	protected SpiSpriteHelper canvas;
	
	protected boolean updateFromSource;
	
	protected SpiSprite sourceRef;
	
	protected SpiRect copyRect;
	
	protected SpiPoint copyPoint;
	
	protected SpiRect clsRect;
	
	protected SpiPoint clsPoint;
	
	protected int clsColor;

	public void start(int delay) {
		this.updateLimit = delay;
		this.lastUpdate = 0;
		this.ready = true;
	}
	
	public void stop() {
		this.ready = false;
	}
	
	public BaseFX() {
		active = false;
	}
	
	@Override
	public void destroy() {
		if (sprite != null)
			sprite.kill();
		if (canvas != null)
			canvas.destroy();
		if (back != null)
			back.dispose();
		if (image != null)
			image.dispose();
		sourceRef = null;
		active = false;
	}

}
