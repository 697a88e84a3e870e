package com.pelvinor.spiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.pelvinor.defendyourcrypt.DefendYourCryptAndroid;
import com.pelvinor.defendyourcrypt.GameHost;
import com.pelvinor.defendyourcrypt.GamePreferences;
import com.pelvinor.defendyourcrypt.entities.cloudsave.CloudManager;
import com.pelvinor.defendyourcrypt.states.MenuState;
import com.pelvinor.spiller.app.SpiMoreGamesView;
import com.pelvinor.spiller.app.config.SpiAndroidConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Android platform classes (issue 6): cloud sign-in from the menu, more games, the licence check. */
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
	public void signInFromTheCloudPanelReachesItsLoginListener() {
		GameHost host = GameHost.launch();
		// One frame first: until then SpiG.state is still the last test's state
		host.frame();
		assertTrue(host.runUntil(MenuState.class, 10));
		assertFalse(GamePreferences.usingCloud);
		// The cloud button, then the panel's "Sign in" line
		host.tap(308, 295);
		host.tap(60, 96);
		assertTrue(SpiG.googleGames.isSignedIn());
		// The panel's LOG_IN listener turns cloud saving on and shows the sync line
		assertTrue(GamePreferences.usingCloud);
		CloudManager panel = null;
		for (SpiBasic member : SpiG.state.members)
			if (member instanceof CloudManager)
				panel = (CloudManager) member;
		assertTrue(ReflectionHelpers.<SpiBasic>getField(panel, "_autoSync").visible);

		// Stopping the activity reaches the games service, which signs out
		host.controller.stop();
		assertFalse(SpiG.googleGames.isSignedIn());
	}

	@Test
	public void moreGamesStartsTheViewWithItsExtras() {
		GameHost host = GameHost.launch();
		host.frame();
		assertTrue(host.runUntil(MenuState.class, 10));
		// The More games button
		host.tap(240, 245);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(SpiMoreGamesView.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://news.studio.example", intent.getStringExtra(SpiMoreGamesView.MORE_GAMES_URL));
		assertEquals(2, intent.getIntExtra(SpiMoreGamesView.PLATFORM_KEY, 0));
	}

	@Test
	public void launcherWithLicenceCheckIsRefused() {
		GameHost host = new GameHost(LicensedLauncher.class);
		// Refused during onCreate: the activity closes before the game draws a frame
		assertTrue(host.activity.isFinishing());
		assertEquals("This copy of the game is not licensed.", ShadowToast.getTextOfLatestToast());
	}
}
