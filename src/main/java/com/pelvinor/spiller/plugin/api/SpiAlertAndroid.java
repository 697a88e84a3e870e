/*
 * Shows Android dialogs for rating the app and for confirming exit, reached through a
 * SpiAlertManager callback whose show methods post to a Handler bound to the constructing thread.
 * Each rate-dialog button records the user's choice in _lastInfo and then posts the caller's
 * callback to the libGDX game thread, and the recorded choice can be read back through the same
 * callback object. The exit dialog ends the libGDX application on Yes.
 */
package com.pelvinor.spiller.plugin.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.badlogic.gdx.Gdx;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiU;

public class SpiAlertAndroid
{
    /**
     * Last answer given in the rate dialog; null until one of its buttons is pressed.
     */
    private SpiAlertManager.Info _lastInfo;
	private SpiAlertManager _alertCallback;
	private Handler _alertHandler;
    private Context _ctx;

	public SpiAlertAndroid (Context ctx)
	{
        // Handler() binds to the current thread's Looper, so both dialogs are built on whichever
        // thread creates this object.
        this._alertHandler = new Handler();
		this._ctx = ctx;
		this.initAlertCallback();

		SpiG.log ("SpiAlertAndroid", "New Alert Manager initialized.");
	}

	public SpiAlertManager getCallback ()
	{
		return this._alertCallback;
	}

	private void initAlertCallback ()
	{
		this._alertCallback = new SpiAlertManager ()
		{
			public void showRateAppAlert (final String rateUrl, final Callback callback)
			{
				_alertHandler.post (new Runnable()
				{
					public void run ()
					{
						showRatePopUp (rateUrl, callback);
					}
				});
			}

			public void showExitAlert ()
			{
                _alertHandler.post (new Runnable()
				{
					public void run ()
					{
						showExitPopUp ();
					}
				});
			}

            // Returns the stored answer directly rather than through the handler; it is null if
            // the rate dialog was never answered.
            public Info getRateAppTrackedInfo ()
            {
                return _lastInfo;
            }
		};
	}

    private void showRatePopUp (final String rateUrl, final SpiAlertManager.Callback callback)
    {
        new AlertDialog.Builder (_ctx)
                .setTitle (SpiG.getString ("Rate App"))
                .setMessage (SpiG.getString ("Thank you for playing the game! Would you want to rate it in the store?"))
                .setPositiveButton (SpiG.getString ("Yes"), new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        // Opening the store URL is posted to the libGDX thread rather than run
                        // inside the dialog's click handler.
                        Gdx.app.postRunnable (new Runnable()
                        {
                            public void run ()
                            {
                                SpiU.openURL (rateUrl, true);
                            }
                        });

                        // _lastInfo is set before the callback is posted, so the callback can read
                        // the new answer through getRateAppTrackedInfo.
                        _lastInfo = SpiAlertManager.Info.RATED;
						Gdx.app.postRunnable (new Runnable()
						{
							public void run ()
							{
								// The callback runs on the game thread after any of the three
								// buttons; a null callback would throw there rather than here.
								callback.call ();
							}
						});
                    }
                })
                .setNeutralButton (SpiG.getString ("Later"), new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        _lastInfo = SpiAlertManager.Info.ASK_LATER;

						Gdx.app.postRunnable (new Runnable()
						{
							public void run ()
							{
								callback.call ();
							}
						});
                    }
                })
                .setNegativeButton (SpiG.getString ("No"), new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        _lastInfo = SpiAlertManager.Info.DONT_ASK;

						Gdx.app.postRunnable (new Runnable()
						{
							public void run ()
							{
								callback.call ();
							}
						});
                    }
                })
                .create ().show();
    }

	private void showExitPopUp ()
	{
		new AlertDialog.Builder (_ctx)
                .setTitle (SpiG.getString ("Exit App"))
                .setMessage (SpiG.getString ("Do you want to exit?"))
                .setPositiveButton (SpiG.getString ("Yes"), new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        // Yes asks libGDX to exit the application; No only dismisses the dialog.
                        Gdx.app.exit();
                    }
                })
                .setNegativeButton (SpiG.getString ("No"), new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                })
                .create ().show();
	}
}
