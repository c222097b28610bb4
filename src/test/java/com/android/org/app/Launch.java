/*
 * Entry point for running the app by hand: log output goes to standard out, MainActivity is built,
 * made visible and focused, and the main looper's clock moves on three seconds so delayed work
 * runs.
 */
package com.android.org.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: Robolectric, the app's Android host, runs MainActivity through its
 * lifecycle and past the delayed ad start, printing the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup().visible().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
