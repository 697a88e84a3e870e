package com.pelvinor.spiller.plugin.ads;

/**
 * Queries and toggles whether PocketChange content may be shown.
 */
public interface SpiPocketChange
{
	public boolean hasPocketChange();
	public boolean canShowPocketChange();
	public void setShowPocketChange(boolean bool);
	public void checkPendingNotifications();
}
