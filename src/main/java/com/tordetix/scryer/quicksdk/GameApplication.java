/*
 * Application subclass that adds nothing beyond calling the base onCreate.
 */
package com.tordetix.scryer.quicksdk;

public class GameApplication extends com.jingzhexiaomi.GameApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
