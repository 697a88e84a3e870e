/*
 * Forwards ad request, show and hide calls to a static callback that other code must assign. Each
 * call is dropped with a log line when ads are disabled or no callback is set. It can also check
 * whether ad hosts resolve to the loopback address.
 */
package com.pelvinor.spiller.plugin.ads;

import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.event.ASpiAdmob;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SpiAdmob implements SpiAdManager
{
	public static ASpiAdmob admobCallback;
	
	public void requestAd(final Position position)
	{
		if (SpiG.withAds && admobCallback != null)
			admobCallback.callRequestAd (position);
		else
			SpiG.log ("SpiAdmob", "Wrong call: " + SpiG.withAds + " or " + admobCallback);
	}
	
	public void showAd()
	{
		if (SpiG.withAds && admobCallback != null)
			admobCallback.callShowAd();
		else
			SpiG.log ("SpiAdmob", "Wrong call: " + SpiG.withAds + " or " + admobCallback);
	}
	
	public void hideAd()
	{
		if (SpiG.withAds && admobCallback != null)
			admobCallback.callHideAd();
		else
			SpiG.log ("SpiAdmob", "Wrong call: " + SpiG.withAds + " or " + admobCallback);
	}
	
	/**
	 * Returns true when any listed host resolves to 127.0.0.1. If a lookup throws for an unknown
	 * host, the result stays false even when an earlier host resolved normally.
	 */
	public boolean isAdmobBlocked ()
	{
		boolean blocked = false;
		try
		{
			// Hosts are resolved one by one and checking stops at the first blocked one
			blocked = InetAddress.getByName ("a.admob.com").getHostAddress().equals("127.0.0.1")
					|| InetAddress.getByName ("mm.admob.com").getHostAddress().equals("127.0.0.1")
					|| InetAddress.getByName ("p.admob.com").getHostAddress().equals("127.0.0.1")
					|| InetAddress.getByName ("r.admob.com").getHostAddress().equals("127.0.0.1");
		}
		catch (UnknownHostException e)
		{
			
		}
		
		return blocked;
	}
}
