/*
 * Base activity that wraps each Android lifecycle callback with calls into the ScryerApplication
 * held in application. That field must be assigned before onCreate runs, since every callback
 * dereferences it. Pre hooks run before the superclass call and post hooks after.
 */
package com.tordetix.scryer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

public class StandardGameActivity extends Activity {

	protected ScryerApplication application;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.i("scryer","onCreate()");
		// Runs before super.onCreate so Platform records this activity before the framework's own
		// creation work.
		application.preCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        application.postCreate(savedInstanceState);
    }
    protected void onResume() {
    	Log.i("scryer","onResume()");
        // Clears this app's notifications before the activity resumes.
        application.preResume();
        super.onResume();
        application.postResume();
    }
    
    protected void onPause() {
    	Log.i("scryer","onPause()");
        // The foreground flag and pause time are updated, and listeners paused, before the
        // framework pauses the activity.
        application.prePause();
        super.onPause();
        application.postPause();
    }
    protected void onDestroy() {
    	Log.i("scryer","onDestroy()");
        application.preDestory();
        super.onDestroy();
        application.postDestroy();
    }
    
    protected void onRestart() {
    	Log.i("scryer","onRestart()");
        super.onRestart();
        application.postRestart();
    }
    
    protected void onStart() {
    	Log.i("scryer","onStart()");
        super.onStart();
        application.postStart();
    }
    
    protected void onStop() {
    	Log.i("scryer","onStop()");
        super.onStop();
        application.postStop();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        application.preCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
        application.postWindowFocusChanged(hasFocus);
    }  
	
    public void onConfigurationChanged(Configuration newConfig) { 
    	Log.i("scryer","onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        application.postConfigurationChanged(newConfig);
    }
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        application.onSaveInstanceState(outState);
    }
    
    public void onLowMemory() {
    	Log.i("scryer","onLowMemory()");
        super.onLowMemory();
        application.postLowMemory();

    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Listeners see the result before the superclass handles it.
    	application.onActivityResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	application.onNewIntent(intent);
    }
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back never finishes the activity by default;
		// listeners or the quit dialog decide.
		application.onBackPressed();
	}
}
