/*
 * Owns one banner ad view inside a given RelativeLayout and exposes it only through a callback
 * object whose methods post each operation to a Handler, so the view is touched only on the thread
 * that built this object. The first request creates, positions, loads and adds the view while
 * keeping it hidden, and later requests just show it. Destroy, pause and resume forward to the
 * view's lifecycle methods once it exists.
 */
package com.pelvinor.spiller.plugin.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.event.ASpiAdmob;

public class SpiNewAdmob
{
	// Admob view
	private AdView _adView;
	// Admob handler to call on UI thread
	private Handler _admobHandler;
	// Admob callback
	private ASpiAdmob _admobCallback;
	// Activity
	private Activity _activity;
	// Layout
	private RelativeLayout relative;
	
	public SpiNewAdmob (Activity act, RelativeLayout rel)
	{
		_activity = act;
		relative = rel;
		// A Handler made with no arguments binds to the constructing thread's Looper, so posts
		// from the callback run on that thread, which must have a Looper.
		this._admobHandler = new Handler();
		this.initAdmobCallback();
		
		SpiG.log ("AdMob", "New AbMob initialized.");
	}
	
	/**
	 * The view is built only on the first call, so the position passed then is the only one ever
	 * applied; later calls ignore the position and call showAd. A null position adds no alignment
	 * rule.
	 */
	private void requestAd (final SpiAdManager.Position position)
	{
		if (this._adView == null)
		{			
			this._adView = new AdView (this._activity);
			this._adView.setAdUnitId (SpiG.UID);

			this._adView.setAdSize (AdSize.BANNER);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			
			if (position == SpiAdManager.Position.LEFT)
				params.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
			else if (position == SpiAdManager.Position.RIGHT)
				params.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
			else if (position == SpiAdManager.Position.UP)
				params.addRule (RelativeLayout.ALIGN_PARENT_TOP);
			else if (position == SpiAdManager.Position.DOWN)
				params.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
			else if (position == SpiAdManager.Position.CENTER_UP)
			{
				params.addRule (RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule (RelativeLayout.CENTER_IN_PARENT);
			}
			else if (position == SpiAdManager.Position.CENTER_DOWN)
			{
				params.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule (RelativeLayout.CENTER_IN_PARENT);
			}

			this._adView.setLayoutParams (params);
			this._adView.setOnClickListener (new View.OnClickListener()
			{
                @Override
				public void onClick (View view)
				{
					// Clicking the banner sets the game's pause flag through SpiG.
					SpiG.setPause(true);
				}
			});

			AdRequest.Builder builder = new AdRequest.Builder();

			// In debug mode the emulator and the configured device id are registered as test
			// devices for this request.
			if (SpiG.debug)
			{
				builder.addTestDevice (AdRequest.DEVICE_ID_EMULATOR);
				builder.addTestDevice (SpiG.DEVICE_ID);
			}

			AdRequest adRequest = builder.build();

			_adView.loadAd (adRequest);
			// The view is loaded but kept GONE, so a first request alone does not display the
			// banner; showAd or a second request makes it visible.
			_adView.setVisibility (View.GONE);

			this.relative.addView (this._adView);
		}
		else
		{
			this.showAd ();
		}
	}

	private void showAd ()
	{
		if (this._adView != null)
		{
			this._adView.setVisibility (View.VISIBLE);
		}
	}

	private void hideAd ()
	{
		if (this._adView != null)
		{
			this._adView.setVisibility (View.GONE);
		}
	}
	
	private void destroyView()
	{
		if (this._adView != null)
			this._adView.destroy ();
	}
	
	private void pauseView()
	{
		if (this._adView != null)
			this._adView.pause ();
	}
	
	private void resumeView()
	{
		if (this._adView != null)
			this._adView.resume ();
	}

	private void initAdmobCallback ()
	{
		// Each method posts its work to _admobHandler instead of running it directly, so callers
		// on other threads can use this callback.
		this._admobCallback = new ASpiAdmob ()
		{
			public void callRequestAd (final SpiAdManager.Position position)
			{
				_admobHandler.post (new Runnable()
				{
					public void run ()
					{
						requestAd (position);
					}
				});
			}

			public void callShowAd ()
			{
				_admobHandler.post (new Runnable()
				{
					public void run ()
					{
						showAd ();
					}
				});
			}

			public void callHideAd ()
			{
				_admobHandler.post (new Runnable()
				{
					public void run ()
					{
						hideAd ();
					}
				});
			}
			
			public void destroy ()
			{
				_admobHandler.post (new Runnable()
				{
					public void run ()
					{
						destroyView ();
					}
				});
			}
			
			public void pause ()
			{
				_admobHandler.post (new Runnable()
				{
					public void run ()
					{
						pauseView ();
					}
				});
			}
			
			public void resume ()
			{
				_admobHandler.post (new Runnable()
				{
					public void run ()
					{
						resumeView ();
					}
				});
			}
		};
	}

	public ASpiAdmob getAdmobCallback ()
	{
		return this._admobCallback;
	}
}
