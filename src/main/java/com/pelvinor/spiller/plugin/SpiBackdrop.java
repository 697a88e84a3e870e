/*
 * Draws one image as a backdrop on each visible, existing camera, shifted by the camera scroll
 * times the scroll factor. On an axis set to repeat, the image is tiled from just before the
 * camera's left or top edge up to its width or height; otherwise it is drawn once on that axis.
 * The region is flipped vertically once at construction.
 */
package com.pelvinor.spiller.plugin;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelvinor.spiller.SpiCamera;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiObject;
import com.pelvinor.spiller.SpiPoint;

public class SpiBackdrop extends SpiObject {
	private SpiPoint _ppoint;
	private TextureRegion _region;
	private int _scrollW;
	private int _scrollH;
	private boolean _repeatX;
	private boolean _repeatY;

	public SpiBackdrop(String graphic, float scrollX, float scrollY, boolean repeatX, boolean repeatY) {
		final TextureRegion data = SpiG.addBitmap(graphic);
		this._ppoint = new SpiPoint();
		this._region = new TextureRegion(data);
		this._region.flip(false, true);
		this._scrollW = data.getRegionWidth();
		this._scrollH = data.getRegionHeight();
		this._repeatX = repeatX;
		this._repeatY = repeatY;
		scrollFactor.x = scrollX;
		scrollFactor.y = scrollY;
	}

	@Override
	public void destroy() {
		this._ppoint = null;
		super.destroy();
	}

	@Override
	public void draw() {
		SpiCamera camera;
		// Falls back to the global camera list when none was assigned.
		if (cameras == null) {
			cameras = SpiG.cameras;
		}

		int l = cameras.size;
		for (int i = 0; i < l; i++) {
			camera = cameras.get(i);
			if (!camera.visible || !camera.exists) {
				continue;
			}

			if (this._repeatX) {
				// The remainder keeps the offset within one tile width, and a positive result is
				// moved one tile back so tiling starts at or before 0. Example: x 100, scroll 0,
				// width 64: 100 % 64 = 36, then 36 - 64 = -28.
				this._ppoint.x = (x - camera.scroll.x * scrollFactor.x) % this._scrollW;
				if (this._ppoint.x > 0) {
					this._ppoint.x -= this._scrollW;
				}
			} else {
				this._ppoint.x = x - camera.scroll.x * scrollFactor.x;
			}
			if (this._repeatY) {
				this._ppoint.y = (y - camera.scroll.y * scrollFactor.y) % this._scrollH;
				if (this._ppoint.y > 0) {
					this._ppoint.y -= this._scrollH;
				}
			} else {
				this._ppoint.y = y - camera.scroll.y * scrollFactor.y;
			}

			// On an axis without repeat the bound is start + 1, so that loop runs once.
			for (float px = _ppoint.x; px < (_repeatX ? camera.width : _ppoint.x + 1); px += _scrollW)
				for (float py = _ppoint.y; py < (_repeatY ? camera.height : _ppoint.y + 1); py += _scrollH)
					SpiG.batch.draw(_region, px, py);
		}
	}
}
