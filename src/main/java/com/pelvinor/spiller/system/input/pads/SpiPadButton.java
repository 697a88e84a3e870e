/*
 * On-screen pad button sprite that, each update, tests every pointer against every camera and
 * keeps a press status for callers to poll. A pressed pointer over the button sets pressed or
 * just-pressed and remembers its index. When no pointer is over it, or the remembered pointer is
 * no longer down, status falls to just-released or normal.
 */
package com.pelvinor.spiller.system.input.pads;

import com.pelvinor.spiller.SpiCamera;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.data.SpiSystemAsset;

public class SpiPadButton extends SpiSprite {
	
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_JUST_PRESSED = 1;
	public static final int STATUS_PRESSED = 2;
	public static final int STATUS_JUST_RELEASED = 3;
	public static final int STATUS_OVER = 4;
	
	public int status;
	protected int _pointerId;
	
	/** [IS NOT REQUIRED] Whether the state of the button will be displayed on the image or not */
	public boolean changeFrame;
	
	public SpiPadButton(float x, float y) {
		super(x, y);
		loadGraphic(SpiSystemAsset.ImgDefaultButton, false, false , 80, 20);
		status = STATUS_NORMAL;
	}
	
	public SpiPadButton() {
		this(0, 0);
	}
	
	@Override
	public void update() {
		// With no cameras assigned, the global camera list is used.
		if (cameras == null) this.cameras = SpiG.cameras;
		boolean noPointerOver = true;
		for (int i = 0, l = this.cameras.size; i < l; i++) {
			SpiCamera camera = this.cameras.get(i);
			int j = 0;
			// Indices 0 through activePointers inclusive are checked, so with activePointers 0
			// only pointer 0 is tested.
			int pointerAmount = SpiG.mouse.activePointers + 1;
			while (j < pointerAmount) {
				SpiG.mouse.getWorldPosition(j, camera, _point);
				if (this.overlapsPoint(_point, true, camera)) {
					noPointerOver = false;
					if (SpiG.mouse.pressed(j)) {
						this.status = STATUS_PRESSED;
						if (SpiG.mouse.justPressed(j)) this.status = STATUS_JUST_PRESSED;
						this._pointerId = j;
					}
				}
				j++;
			}
		}
		// Just-released lasts a single update before returning to normal.
		if (this.status == STATUS_JUST_RELEASED) this.status = STATUS_NORMAL;
		if (noPointerOver || !noPointerOver && !SpiG.mouse.pressed(this._pointerId)) {
			if (this.status == STATUS_PRESSED || this.status == STATUS_JUST_PRESSED) {
				if (SpiG.mouse.justReleased(this._pointerId)) {
					this.status = STATUS_JUST_RELEASED;
				} else {
					this.status = STATUS_NORMAL;
				}
			}
		}
		// The status value is used as the frame index; the transient statuses 1 and 3 show frame
		// 0.
		if (this.changeFrame) {
			if (this.status == STATUS_JUST_PRESSED || this.status == STATUS_JUST_RELEASED) {
				this.setFrame(STATUS_NORMAL);
			} else {
				this.setFrame(this.status);
			}
		}
	}
	
}
