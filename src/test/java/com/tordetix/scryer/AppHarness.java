package com.tordetix.scryer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixnetec.xyx.GameActivity;
import com.jingzhexiaomi.GameSplashActivity;
import com.tordetix.scryer.quicksdk.LogoActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

/** Starts the app as Android does and plays the user and the page; not a test itself. */
public class AppHarness {

	/** Forgets the app's static state, as a new process would. */
	public static void reset() {
		Platform.gameLoaded = false;
		Platform.webGameView = null;
		Platform.mainActivity = null;
		ScryerApplication.instance = null;
		ScryerApplication.listeners.clear();
		ScryerCommandHandler.commandListeners.clear();
	}

	/** The launcher activity, its splash ended: it has asked for its permissions. */
	public static LogoActivity startSplash() {
		reset();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameSplashActivity.SPLASH_MILLIS));
		return logo;
	}

	/** Splash, permissions granted, then GameActivity with its own granted: the game page is loading. */
	public static ActivityController<GameActivity> launch() {
		LogoActivity logo = startSplash();
		answerPermissions(logo, true);
		Intent game = startedActivity(logo);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, game).setup();
		answerPermissions(controller.get(), true);
		return controller;
	}

	/** The page's ScryerJS after the page said system:onGameLoaded; what the app sent is forgotten. */
	public static ScryerJNI loadedPage(GameActivity activity) {
		ScryerJNI js = (ScryerJNI) page(activity, "ScryerJS");
		js.handleCommand("system:onGameLoaded", "");
		sent(activity).clear();
		return js;
	}

	public static String event(int id) {
		return "javascript:WebViewJSAPI.sendEvent(" + id + ", 'null')";
	}

	public static String property(String key, String value) {
		return "javascript:WebViewJSAPI.setSystemProperty('" + key + "', '" + value + "')";
	}

	/** The next activity that activity started, the system's permission dialog left out; null if none. */
	public static Intent startedActivity(Activity activity) {
		Intent intent;
		do {
			intent = shadowOf(activity).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** Answers the activity's last permission request: all granted, or the first denied. */
	public static ShadowActivity.PermissionsRequest answerPermissions(Activity activity, boolean grant) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		if (grant)
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		else
			results[0] = PackageManager.PERMISSION_DENIED;
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return request;
	}

	/** The object the app handed the WebView under that name, as the page script sees it. */
	public static Object page(GameActivity activity, String name) {
		return shadowOf(activity.getGameView()).getJavascriptInterface(name);
	}

	/** Every URL the game's WebView loaded, the javascript: calls the app sent included. */
	public static List<String> sent(GameActivity activity) {
		return ((RecordingWebViewShadow) Shadow.extract(activity.getGameView())).urls;
	}

	/** Thrown in place of System.exit while runExpectingExit runs. */
	public static class ExitException extends SecurityException {
	}

	/** Runs r with System.exit turned into an ExitException; true if r asked to exit. */
	@SuppressWarnings("removal")
	public static boolean runExpectingExit(Runnable r) {
		final boolean[] exited = {false};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new ExitException();
			}
		});
		try {
			r.run();
		} catch (ExitException e) {
		} finally {
			System.setSecurityManager(null);
		}
		return exited[0];
	}
}
