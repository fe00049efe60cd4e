/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A plain screen in getBackgroundColor(), then onSplashStop() after SPLASH_MILLIS. */
public abstract class GameSplashActivity extends Activity {
	public static final long SPLASH_MILLIS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundColor(getBackgroundColor());
		setContentView(view);
		new Handler(Looper.getMainLooper()).postDelayed(this::onSplashStop, SPLASH_MILLIS);
	}

	public abstract int getBackgroundColor();

	public abstract void onSplashStop();
}
