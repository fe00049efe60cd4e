/*
 * Follows the launch from the splash activity to GameActivity: the permissions each one asks for,
 * the black full-screen layout with the logo, the WebView with its three JavaScript interfaces,
 * and the removal of the logo once the page reports it has loaded. GameActivity waits for the page
 * on a thread started from initGame. pollingThreads finds such threads by their stack frames, and
 * the tests check that each new one ends, whether the page loads or the activity is destroyed. A
 * denied permission must end either activity without a game view.
 */
package com.tordetix.scryer;

import static com.tordetix.scryer.AppHarness.answerPermissions;
import static com.tordetix.scryer.AppHarness.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixnetec.xyx.FileManager;
import com.ixnetec.xyx.GameActivity;
import com.ixnetec.xyx.InputHandler;
import com.jingzhe.xyx.mi.R;
import com.tordetix.scryer.quicksdk.GameApplication;
import com.tordetix.scryer.quicksdk.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The application, the splash and the game screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** The threads running GameActivity's wait for the page, which initGame starts. */
	private static Set<Thread> pollingThreads() {
		// Collects any thread with a frame in a GameActivity method whose name starts with
		// lambda$initGame. A thread that has not started yet, or has already ended, shows no such
		// frame.
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : entry.getValue())
				if (frame.getClassName().equals(GameActivity.class.getName()) && frame.getMethodName().startsWith("lambda$initGame"))
					threads.add(entry.getKey());
		return threads;
	}

	/** The one such thread that was not among before, once it runs. */
	private static Thread newPollingThread(Set<Thread> before) throws InterruptedException {
		Set<Thread> threads = pollingThreads();
		// Retries for up to 100 × 10 ms, about one second, because the thread may not be running
		// yet when the permission answer returns. Taking the snapshot before the answer keeps the
		// threads of earlier activities out.
		for (int i = 0; i < 100 && before.containsAll(threads); i++) {
			Thread.sleep(10);
			threads = pollingThreads();
		}
		threads.removeAll(before);
		// Exactly one new thread is required, so a second wait started by the same answer fails
		// the test.
		assertEquals(1, threads.size());
		return threads.iterator().next();
	}

	@Test
	public void launchedAppLoadsTheGamePageWithItsBridge() throws InterruptedException {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		LogoActivity logo = AppHarness.startSplash();
		ShadowActivity.PermissionsRequest asked = answerPermissions(logo, true);
		assertEquals(100, asked.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
		// The splash finishes as it starts the game, so it is not left behind it.
		assertTrue(logo.isFinishing());
		Intent started = AppHarness.startedActivity(logo);
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();

		// Full-screen black layout with the logo, before the permissions are answered.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// 0xFF000000 is opaque black: full alpha with zero red, green and blue.
		assertEquals(0xFF000000, ((ColorDrawable) game.getMainLayout().getBackground()).getColor());
		ImageView logoView = (ImageView) game.getMainLayout().getChildAt(0);
		assertEquals(R.drawable.pip_logo, shadowOf(logoView.getDrawable()).getCreatedFromResId());
		// No game view exists until GameActivity's own permission request has been answered.
		assertNull(game.getGameView());

		Set<Thread> before = pollingThreads();
		assertEquals(100, answerPermissions(game, true).requestCode);
		Thread polling = newPollingThread(before);
		assertEquals("http://localhost:8080/index.html", shadowOf(game.getGameView()).getLastLoadedUrl());
		assertTrue(page(game, "WebViewFileManager") instanceof FileManager);
		assertTrue(page(game, "WebViewInputHandler") instanceof InputHandler);
		assertTrue(page(game, "ScryerJS") instanceof ScryerJNI);
		// Two children: the logo is still present next to the WebView until the page loads.
		assertEquals(2, game.getMainLayout().getChildCount());

		// The logo goes once the page says it has loaded.
		assertEquals("true", ((ScryerJNI) page(game, "ScryerJS")).handleCommand("system:onGameLoaded", ""));
		// The logo is removed asynchronously, so the loop sleeps and idles the main looper up to
		// 200 times, about two seconds, until only one child is left.
		for (int i = 0; i < 200 && game.getMainLayout().getChildCount() > 1; i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) { }
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, game.getMainLayout().getChildCount());
		assertEquals(game.getGameView(), game.getMainLayout().getChildAt(0));
		// Once the load has been seen, the waiting thread must stop instead of polling on.
		polling.join(1000);
		assertFalse(polling.isAlive());
	}

	@Test
	public void theWaitForThePageEndsWithItsActivity() throws InterruptedException {
		AppHarness.launch();
		// A second game activity hands over to the first and finishes; its own wait must not outlive it.
		ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
		Set<Thread> before = pollingThreads();
		answerPermissions(second.get(), true);
		Thread polling = newPollingThread(before);
		// Destroying the second activity must stop its wait within the one-second join.
		second.pause().stop().destroy();
		polling.join(1000);
		assertFalse(polling.isAlive());
	}

	@Test
	public void aDeniedPermissionEndsWithoutTheGame() {
		LogoActivity logo = AppHarness.startSplash();
		// Denying the first permission, which is what answerPermissions does with false, finishes
		// the splash without starting any activity.
		answerPermissions(logo, false);
		assertTrue(logo.isFinishing());
		assertNull(AppHarness.startedActivity(logo));

		// reset clears the static state the splash left behind, so GameActivity starts as it would
		// in a new process.
		AppHarness.reset();
		final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// A denied answer inside GameActivity calls System.exit, which runExpectingExit catches,
		// and it also finishes the activity.
		assertTrue(AppHarness.runExpectingExit(() -> answerPermissions(game, false)));
		assertTrue(game.isFinishing());
		assertNull(game.getGameView());
	}
}
