package com.tordetix.scryer;

import static org.robolectric.Shadows.shadowOf;

import com.ixnetec.xyx.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app under Robolectric as Android does; run with -Dtest=StartApp. Asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		GameActivity game = AppHarness.launch().get();
		System.out.println("started " + game.getClass().getName() + ", loading "
				+ shadowOf(game.getGameView()).getLastLoadedUrl());
	}
}
