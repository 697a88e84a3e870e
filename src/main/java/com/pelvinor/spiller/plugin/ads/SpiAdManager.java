/*
 * Contract for placing a banner ad at a screen position, then showing or hiding it.
 */
package com.pelvinor.spiller.plugin.ads;

public interface SpiAdManager
{
	enum Position
	{
		LEFT,
		RIGHT,
		UP,
		DOWN,
		CENTER_UP,
		CENTER_DOWN
	}
	
	public void requestAd(final Position position);
	public void showAd();
	public void hideAd();
}
