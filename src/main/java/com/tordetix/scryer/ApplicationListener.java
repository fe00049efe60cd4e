/*
 * Callback contract through which ScryerApplication relays activity lifecycle, configuration,
 * state-saving, result, intent and back-key events; onBackPressed returns true to consume the key
 * and stop further dispatch.
 */
package com.tordetix.scryer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ApplicationListener {
	public void onActivityCreate();
	public void onActivityDestroy();
	public void onActivityResume();
	public void onActivityPause();
	
	public void onConfigurationChanged(Configuration newConfig);
	public void onSaveInstanceState(Bundle output);
	public boolean onBackPressed();
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onNewIntent(Intent intent);
	public void onActivityStart();
	public void onActivityStop();
	public void onRestart();
}
