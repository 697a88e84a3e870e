/*
 * Platform code subclasses this, and the game drives the ad through it. pause, resume and destroy
 * pass life-cycle calls on to the ad view.
 */
package com.pelvinor.spiller.event;

import com.pelvinor.spiller.plugin.ads.SpiAdManager;

/**
 * Calls from the game to the platform's ad view.
 */
public abstract class ASpiAdmob
{
	public abstract void callRequestAd(SpiAdManager.Position position);

	public abstract void callShowAd();

	public abstract void callHideAd();

	public abstract void pause();

	public abstract void resume();

	public abstract void destroy();
}
