// Stand-in for the License Verification Library's answer callback; the stand-in server only refuses.
package com.google.android.vending.licensing;

/**
 * Lacks the library's allow and applicationError callbacks.
 */
public interface LicenseCheckerCallback
{
	void dontAllow(int reason);
}
