/*
 * Builds a four-way pad of rectangle buttons laid out as a cross and answers per-name questions
 * about their status. The constructor shifts the origin, places each button, gives it a wider
 * touch rectangle and registers it both in the group and in _map under UP, LEFT, RIGHT or DOWN.
 * Queries read _map, so they return false after terminate and need _map, which destroy sets to
 * null.
 */
package com.pelvinor.spiller.system.input.pads;

import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiObject;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.data.SpiSystemAsset;
import com.pelvinor.spiller.plugin.SpiRectangleButton;

import java.util.Hashtable;

public class SpiControllerPad extends SpiGamePad
{
	public SpiControllerPad(float X, float Y)
	{
		// Scale 0.75 is never negative, so the else branches run: x = X - (128 - 96) / 2 = X - 16
		// and y = Y + 16.
		float difWidth = 0.75f * 1;
		float difHeight = 0.75f * 1;
		x = X;
		y = Y;
		if ((difWidth) < 0)
		{
			x = ((128 - 128 * difWidth) / 2) + X;
		}
		else
		{
			x = X - ((128 - 128 * difWidth) / 2);
		}
		if ((difHeight) < 0)
		{
			y = Y - ((128 - 128 * difHeight) / 2);
		}
		else
		{
			y = ((128 - 128 * difHeight) / 2) + Y;
		}
		_terminated = false;
		_map = new Hashtable<String, SpiObject>();
		// D-Pad Joysticks (Up-Left-Right-Down)
		SpiRectangleButton up = new SpiRectangleButton(3);
		up.loadGraphic(SpiSystemAsset.gpad[0]);
		up.setSolid(false);
		up.setAlpha(0.75f);
		up.immovable = true;
		up.scale = new SpiPoint(difWidth, difHeight);
		// Buttons sit 40 units apart from x, y: up at (40, 0), left at (0, 40), right at (80, 40),
		// down at (40, 80).
		up.x = x + 40;
		up.y = y;
		// The touch area reaches one button width to each side and 120 units plus one button height
		// above, so a touch near the button still counts.
		up.addRectangle(up.x - up.width, up.y - 120 - up.height, up.width * 3, 120 + up.height * 2);
		this.add(up);
		this.addButton("UP", up);
		SpiRectangleButton left = new SpiRectangleButton(3);
		left.loadGraphic(SpiSystemAsset.gpad[2]);
		left.setSolid(false);
		left.setAlpha(0.75f);
		left.immovable = true;
		left.scale = new SpiPoint(difWidth, difHeight);
		left.x = x;
		left.y = y + 40;
		// Each rectangle grows away from the cross: left's reaches one width further left, right's
		// extends three widths rightward, and down's runs three heights downward.
		left.addRectangle(left.x - left.width, left.y - left.height, left.width * 2, left.height * 3);
		this.add(left);
		this.addButton("LEFT", left);
		SpiRectangleButton right = new SpiRectangleButton(3);
		right.loadGraphic(SpiSystemAsset.gpad[3]);
		right.setSolid(false);
		right.setAlpha(0.75f);
		right.immovable = true;
		right.scale = new SpiPoint(difWidth, difHeight);
		right.x = x + 80;
		right.y = y + 40;
		right.addRectangle(right.x, right.y - right.height, right.width * 3, right.height * 3);
		this.add(right);
		this.addButton("RIGHT", right);
		SpiRectangleButton down = new SpiRectangleButton(3);
		down.loadGraphic(SpiSystemAsset.gpad[1]);
		down.setSolid(false);
		down.setAlpha(0.75f);
		down.immovable = true;
		down.scale = new SpiPoint(difWidth, difHeight);
		down.x = x + 40;
		down.y = y + 80;
		down.addRectangle(down.x - down.width, down.y, down.width * 3, down.height * 3);
		this.add(down);
		this.addButton("DOWN", down);
	}

	@Override
	public void destroy()
	{
		if (_map != null)
		{
			_map.clear();
		}
		_map = null;
		super.destroy();
	}

	@Override
	public void update()
	{
		// The group update runs only while the pad is shown, unpaused and not terminated.
		if (this.visible && !SpiG.getPause() && !_terminated)
		{
			super.update();
		}
	}

	@Override
	public boolean pressed(String name)
	{
		// Unknown names give false rather than an error.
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

	protected void addButton(String ButtonName, SpiRectangleButton Button)
	{
		_map.put(ButtonName, Button);
	}

	@Override
	public void show()
	{
		this.visible = true;
	}

	@Override
	public void hide()
	{
		this.visible = false;
	}

	@Override
	public void terminate()
	{
		this._terminated = true;
		// Buttons stay in the group; only the name lookup is emptied.
		_map.clear();
	}

	@Override
	public boolean isTerminated()
	{
		return this._terminated;
	}
	
	public void setAlpha(float alpha)
	{
		// Walks the group members rather than _map, so it still reaches every button after
		// terminate.
		for (int i = 0; i < members.size; i++)
		{
			((SpiSprite) members.get(i)).setAlpha(alpha);
		}
	}

}
