package com.pelvinor.spiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.pelvinor.defendyourcrypt.DefendYourCryptAndroid;
import com.pelvinor.defendyourcrypt.GameHost;
import com.pelvinor.spiller.app.config.SpiAndroidConfig;
import com.pelvinor.spiller.plugin.ads.SpiAdManager;
import com.pelvinor.spiller.plugin.ads.SpiNewAdmob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Android platform classes: the licence check and the banner's place; sign-in, more games and sign-out on stop are in GameFlowTest. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {
	/** The launcher with the licence check on. */
	public static class LicensedLauncher extends DefendYourCryptAndroid {
		@Override
		protected void onCreate(Bundle savedInstanceState, SpiAndroidConfig cfg) {
			cfg.checkLicense = true;
			super.onCreate(savedInstanceState, cfg);
		}
	}

	@Test
	public void launcherWithLicenceCheckIsRefused() {
		GameHost host = new GameHost(LicensedLauncher.class);
		// Refused during onCreate: the activity closes before the game draws a frame
		assertTrue(host.activity.isFinishing());
		assertEquals("This copy of the game is not licensed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerAtTheBottomCentre() {
		GameHost host = GameHost.launch();
		RelativeLayout layout = new RelativeLayout(host.activity);
		new SpiNewAdmob(host.activity, layout).getAdmobCallback().callRequestAd(SpiAdManager.Position.CENTER_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		int[] rules = ((RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
	}
}
