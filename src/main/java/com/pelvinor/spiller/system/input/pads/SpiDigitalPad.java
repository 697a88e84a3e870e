/*
 * Builds a four-way pad of SpiPadButton sprites placed around a base graphic's outline and answers
 * per-name status queries. The base sprite is only measured for layout. Buttons go into the group
 * and into _map; show, hide, terminate and setAlpha act through _map.
 */
package com.pelvinor.spiller.system.input.pads;

import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiObject;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.data.SpiSystemAsset;

import java.util.Hashtable;
import java.util.Iterator;

public class SpiDigitalPad extends SpiGamePad
{
	public SpiDigitalPad(float X, float Y)
	{
		x = X;
		y = Y;
		_terminated = false;
		_map = new Hashtable<String, SpiObject>();
		SpiSprite base = new SpiSprite(X, Y);
		base.loadGraphic(SpiSystemAsset.dpad[4]);
		base.setSolid(false);
		base.immovable = true;
		// D-Pad Buttons (Up-Right-Down-Left)
		SpiPadButton up = new SpiPadButton();
		up.loadGraphic(SpiSystemAsset.dpad[0]);
		up.setSolid(false);
		up.immovable = true;
		// Up is centred horizontally and placed one base height above Y; with a 96-wide base and a
		// 32-wide button, up.x is X + 32.
		up.x = X + base.width / 2 - up.width / 2;
		up.y = Y - base.height;
		up.setAlpha(0.75f);
		this.add(up);
		this.addButton("UP", up);
		SpiPadButton right = new SpiPadButton();
		right.loadGraphic(SpiSystemAsset.dpad[3]);
		right.setSolid(false);
		right.immovable = true;
		right.x = X + base.width - right.width;
		// Right sits against the base's right edge; for a square button the offsets cancel and its
		// y is Y - base.height / 2.
		right.y = Y - base.height / 2 + right.width - right.height;
		right.setAlpha(0.75f);
		this.add(right);
		this.addButton("RIGHT", right);
		SpiPadButton down = new SpiPadButton();
		down.loadGraphic(SpiSystemAsset.dpad[1]);
		down.setSolid(false);
		down.immovable = true;
		down.x = X + base.width / 2 - down.width / 2;
		// Down ends at Y, so the pad spans from Y - base.height up to Y.
		down.y = Y - down.height;
		down.setAlpha(0.75f);
		this.add(down);
		this.addButton("DOWN", down);
		SpiPadButton left = new SpiPadButton();
		left.loadGraphic(SpiSystemAsset.dpad[2]);
		left.setSolid(false);
		left.immovable = true;
		left.x = X;
		left.y = Y - base.height / 2 + left.width - left.height;
		left.setAlpha(0.75f);
		this.add(left);
		this.addButton("LEFT", left);
	}

	@Override
	public void update()
	{
		// Buttons update only while the pad is shown, unpaused and not terminated.
		if (this.visible && !SpiG.getPause() && !_terminated)
		{
			super.update();
		}
	}

	@Override
	public boolean pressed(String name)
	{
		return (_map.containsKey(name) ? ((SpiPadButton) _map.get(name)).status == SpiPadButton.STATUS_PRESSED : false);
	}

	@Override
	public boolean justTouching(String name)
	{
		return (_map.containsKey(name) ? ((SpiPadButton) _map.get(name)).status == SpiPadButton.STATUS_JUST_PRESSED : false);
	}

	@Override
	public boolean justRemoved(String name)
	{
		return (_map.containsKey(name) ? ((SpiPadButton) _map.get(name)).status == SpiPadButton.STATUS_JUST_RELEASED : false);
	}

	protected void addButton(String ButtonName, SpiPadButton Button)
	{
		_map.put(ButtonName, Button);
	}

	@Override
	public void show()
	{
		this.visible = true;
		// Also toggles active on each mapped button, unlike the controller pad, which only changes
		// visibility.
		Iterator<SpiObject> it = _map.values().iterator();
		while (it.hasNext())
		{
			it.next().active = true;
		}
	}

	@Override
	public void hide()
	{
		this.visible = false;
		Iterator<SpiObject> it = _map.values().iterator();
		while (it.hasNext())
		{
			it.next().active = false;
		}
	}

	@Override
	public void terminate()
	{
		this._terminated = true;
		// Each button is destroyed before the map is cleared, so later queries return false and
		// setAlpha reaches nothing.
		for (SpiObject button : _map.values())
		{
			button.destroy();
		}
		_map.clear();
	}

	@Override
	public boolean isTerminated()
	{
		return this._terminated;
	}
	
	public void setAlpha(float alpha)
	{
		for (SpiObject button : _map.values())
		{
			((SpiSprite) button).setAlpha(alpha);
		}
	}

}
