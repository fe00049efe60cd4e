/*
 * Process-wide static state shared by the activity glue and the JavaScript bridge: main activity,
 * game WebView, event thread with its Handler, and foreground and game-loaded flags.
 */
package com.tordetix.scryer;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

public class Platform {
	public static WebView webGameView;
	public static Activity mainActivity;
	public static boolean isActive;
	public static Thread eventThread;
	public static boolean gameLoaded;
	public static Handler handler;
	
	public static void init(Activity a) {
		Log.i("scryer", "Platform.init()");
		mainActivity = a;
	}
	
	/**
	 * Runs r at once on the thread postCreate recorded, otherwise queues it on that thread's
	 * Handler; until postCreate sets both fields, every call takes the post branch.
	 */
	public static void invoke(Runnable r) {
		if (Thread.currentThread() == eventThread) {
			r.run();
		}else {
			handler.post(r);
		}
	}
	
	/**
	 * Registers a new ScryerJNI as the page-visible object ScryerJS, so page script can reach its
	 * annotated methods.
	 */
	public static void setWebGameView(WebView gameView) {
		webGameView = gameView;
		gameView.addJavascriptInterface(new ScryerJNI(), "ScryerJS");
	}
}
