/*
 * Contract for rate-app and exit dialogs, with a callback run after a rate answer and a getter for
 * that answer.
 */
package com.pelvinor.spiller.plugin.api;

public interface SpiAlertManager
{
    enum Info
    {
        RATED,
        ASK_LATER,
        DONT_ASK
    }

	public void showRateAppAlert (final String rateUrl, final Callback callback);
    public void showExitAlert ();

    public Info getRateAppTrackedInfo ();

    interface Callback
    {
        void call ();
    }
}
