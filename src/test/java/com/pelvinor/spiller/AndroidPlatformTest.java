package com.pelvinor.spiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.pelvinor.defendyourcrypt.DefendYourCryptAndroid;
import com.pelvinor.defendyourcrypt.GameHost;
import com.pelvinor.spiller.app.config.SpiAndroidConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Android platform classes (issue 6): the licence check; sign-in, more games and sign-out on stop are in GameFlowTest. */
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
}
