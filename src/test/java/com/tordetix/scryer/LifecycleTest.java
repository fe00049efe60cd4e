/*
 * Checks that GameActivity passes each activity callback to every registered ApplicationListener
 * and to the SDK, whose calls are read back from log messages under Sdk.TAG. Listeners are dynamic
 * proxies that record each call into calls and may throw, which shows that one failing listener
 * does not stop the rest. The back key goes to the listeners first. If none consumes it, the app
 * shows its own exit dialog, or, when the platform's exit dialog is enabled, logs exit and ends
 * the process.
 */
package com.tordetix.scryer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixnetec.xyx.GameActivity;
import com.jingzhexiaomi.Platform;
import com.jingzhexiaomi.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Activity callbacks fanned out to the listeners, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void launch() {
		controller = AppHarness.launch();
		game = controller.get();
		// Clearing the log drops the SDK messages from launch, so sdkLog holds only this test's
		// calls.
		ShadowLog.clear();
	}

	/** A listener that records "name.callback", then throws if asked to; its back answer is consume. */
	private ApplicationListener listener(final String name, final boolean fail, final boolean consume) {
		ApplicationListener l = (ApplicationListener) Proxy.newProxyInstance(ApplicationListener.class.getClassLoader(),
				new Class<?>[] {ApplicationListener.class}, (proxy, method, args) -> {
					// equals is identity, and hashCode and toString come from name, so removing or
					// re-adding a listener finds the same proxy while every other method is
					// recorded.
					if (method.getName().equals("equals"))
						return proxy == args[0];
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("hashCode") ? name.hashCode() : name;
					calls.add(name + "." + method.getName());
					if (fail)
						throw new IllegalStateException(name);
					// Boolean methods such as onBackPressed return consume. All other methods
					// return null, which void methods ignore.
					return method.getReturnType() == boolean.class ? consume : null;
				});
		ScryerApplication.instance.addListener(l);
		return l;
	}

	private List<String> sdkLog() {
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Sdk.TAG))
			log.add(item.msg);
		return log;
	}

	@Test
	public void callbacksReachEveryListenerInOrder() {
		ApplicationListener a = listener("a", true, false);
		listener("b", false, false);
		controller.pause().stop();
		// Adding a again while it is still registered moves it behind b: from restart on, b is
		// called first, and each call still happens only once, so re-adding reorders the listeners
		// instead of duplicating them.
		ScryerApplication.instance.addListener(a);
		controller.restart().resume();
		// The expected order also proves that a's exception did not keep b from being called.
		assertEquals(Arrays.asList("a.onActivityPause", "b.onActivityPause", "a.onActivityStop", "b.onActivityStop",
				"b.onRestart", "a.onRestart", "b.onActivityStart", "a.onActivityStart", "b.onActivityResume", "a.onActivityResume"), calls);
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"), sdkLog());

		calls.clear();
		game.onActivityResult(1, 2, null);
		controller.newIntent(new Intent());
		assertEquals(Arrays.asList("b.onActivityResult", "a.onActivityResult", "b.onNewIntent", "a.onNewIntent"), calls);
		// The SDK logs a result as its request code and result code, here 1,2.
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onActivityResult 1,2", "onNewIntent"), sdkLog());
	}

	@Test
	public void notificationsAreClearedOnResume() {
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new Notification());
		controller.pause().resume();
		// Resuming cancels every posted notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void aSecondGameActivityBringsTheFirstToFront() {
		GameActivity second = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The second activity finishes at once and starts the first with
		// FLAG_ACTIVITY_REORDER_TO_FRONT, and the first keeps running.
		assertTrue(second.isFinishing());
		Intent front = AppHarness.startedActivity(second);
		assertEquals(GameActivity.class.getName(), front.getComponent().getClassName());
		assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertFalse(game.isFinishing());
	}

	@Test
	public void backKeyIsConsumedByAListenerOrTheSdkOrShowsTheExitDialog() {
		listener("a", true, false);
		ApplicationListener consumer = listener("b", false, true);
		// a throws and b consumes the key; both are called, and because the press was consumed no
		// dialog appears.
		game.onBackPressed();
		assertEquals(Arrays.asList("a.onBackPressed", "b.onBackPressed"), calls);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ScryerApplication.instance.removeListener(consumer);

		game.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", shadowOf(dialog).getTitle());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// The negative button only dismisses the dialog; idling the looper carries out the
		// dismissal.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		game.onBackPressed();
		final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", again.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The positive button ends the process, which runExpectingExit catches, and finishes the
		// activity.
		assertTrue(AppHarness.runExpectingExit(() -> {
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertTrue(game.isFinishing());

		// The app's own dialog path sends nothing to the SDK log.
		assertEquals(Arrays.asList(), sdkLog());
		Platform.getInstance().setShowExitDialog(true);
		try {
			assertTrue(AppHarness.runExpectingExit(() -> game.onBackPressed()));
			assertEquals(Arrays.asList("exit"), sdkLog());
		} finally {
			// Resetting the flag keeps later tests on the app's own dialog, because Platform keeps
			// the flag as singleton state.
			Platform.getInstance().setShowExitDialog(false);
		}
	}
}
