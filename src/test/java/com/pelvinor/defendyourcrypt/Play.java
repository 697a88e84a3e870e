package com.pelvinor.defendyourcrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command: runs the launcher with the input script given in -Dplay (see GameHost.play) and prints
 * the log, where each state switch and every SpiG.log line appear. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() {
		ShadowLog.stream = System.out;
		GameHost host = GameHost.launch();
		host.play(System.getProperty("play", "wait 5"));
		System.out.println("Finished in " + com.pelvinor.spiller.SpiG.state.getClass().getSimpleName()
				+ (host.activity.isFinishing() ? " (the app closed)" : ""));
	}
}
