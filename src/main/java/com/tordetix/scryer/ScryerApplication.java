/*
 * Singleton hub that the activity calls before and after each Android lifecycle callback. It
 * records the event thread, tracks foreground state and pause time, and relays each event to a
 * static list of ApplicationListener objects. It catches anything a listener throws, so the
 * remaining listeners still run. A ScryerApplication built after the first one starts the main
 * activity's class in postCreate and finishes its own activity.
 */
package com.tordetix.scryer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.tordetix.scryer.partner.PartnerInterface;
import com.tordetix.scryer.partner.SDKManager;

import java.util.Vector;

public class ScryerApplication {
	
	/**
	 * Static, so listeners outlive any one ScryerApplication object; registration order is
	 * dispatch order.
	 */
	protected static Vector<ApplicationListener> listeners = new Vector<ApplicationListener>();
	
	public static ScryerApplication instance;
	/**
	 * Starts at construction time, so the first resume reports the time since construction rather
	 * than since a pause.
	 */
	protected long lastPauseTime = System.currentTimeMillis();
	public Bundle savedInstanceState;
	public Activity context;
	
	/**
	 * Only the first object constructed becomes instance; methods guarded by instance != this do
	 * nothing on later ones.
	 */
	public ScryerApplication(Activity ctx) {
		if (instance == null) {
			instance = this;
		}
		context = ctx;
		new SDKManager();
		
	}
	public void preCreate(Bundle savedInstanceState) {
		if(instance != this)
			return ;
		Platform.init(context);
	}
    public void postCreate(Bundle savedInstanceState) {
		if(instance != this) {
			// A later activity relaunches the main activity's class with REORDER_TO_FRONT,
			// bringing the existing one forward, then finishes itself.
			Intent intent = new Intent(context,Platform.mainActivity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			context.finish();
			return ;
		}
    	// Created here, on the thread running onCreate, so Platform.invoke can post back to this
    	// thread from others.
    	Platform.handler = new Handler();
    	Platform.eventThread = Thread.currentThread();

		// Exposed only while listeners run onActivityCreate, then cleared so later readers see
		// null.
		this.savedInstanceState = savedInstanceState;
		for (int i = 0; i < listeners.size(); i++) {
			try{
				listeners.get(i).onActivityCreate();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		this.savedInstanceState = null;
	}
    
    public void preResume() {
    	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
    }
	public void postResume() {
		if(instance != this)
			return ;
		Platform.isActive = true;
		for (int i = 0; i < listeners.size(); i++) {
			try{
				listeners.get(i).onActivityResume();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		// Pause length is pushed before the resume event: paused at 1000 ms and resumed at 4500
		// ms, the property is "3500".
		ScryerJNI.setSystemProperty("PAUSE_TIME_IN_MILLIS", String.valueOf(System.currentTimeMillis() - lastPauseTime));
		ScryerJNI.sendEvent(PartnerInterface.EVENT_APP_RESUME,null);
   
    }
    public void postConfigurationChanged(Configuration newConfig) {
		for (int i = 0; i < listeners.size(); i++) {
			try{
				listeners.get(i).onConfigurationChanged(newConfig);
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
    }
    public void onSaveInstanceState(Bundle outState) {
		for (int i = 0; i < listeners.size(); i++) {
			try{
				listeners.get(i).onSaveInstanceState(outState);
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
    }
    public void preDestory() {
		if(instance != this)
			return ;
		for (int i = 0; i < listeners.size(); i++) {
			try{
				listeners.get(i).onActivityDestroy();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
    public void postDestroy() {
		if(instance != this)
			return ;
		// Ends the whole process once the primary activity is destroyed.
		System.exit(0);
    }
    public void postRestart() {
		if(instance != this)
			return ;
		for (int i = 0; i < listeners.size(); i++) {
			try{
				listeners.get(i).onRestart();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
    }
    public void postStart() {
		for (int i = 0; i < listeners.size(); i++) {
			try{
				listeners.get(i).onActivityStart();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
    }
	public void postStop() {
		if (instance != this)
			return;
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onActivityStop();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	public void prePause() {
		if(instance != this)
			return ;
		Platform.isActive = false;
		lastPauseTime = System.currentTimeMillis();
		for (int i = 0; i < listeners.size(); i++) {
			try{
				listeners.get(i).onActivityPause();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
    }
	
    public void postPause() {
		if(instance != this)
			return ;
    }
    
    /**
     * The first listener returning true consumes the key; otherwise a quit-confirmation dialog
     * appears, and confirming finishes the main activity and exits the process. The method always
     * returns true.
     */
    public boolean onBackPressed() {
		for (int i = 0; i < listeners.size(); i++) {
			try{
				if(listeners.get(i).onBackPressed())
					return true;
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		(new AlertDialog.Builder(Platform.mainActivity))
		.setTitle("退出游戏")
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Platform.mainActivity.finish();
				System.exit(0);
		    }
		}).setNegativeButton("取消", null).setCancelable(true).setMessage("确定要退出游戏吗？").show();
    	return true;
    }

    public void postWindowFocusChanged(boolean hasFocus) {
		if (instance != this)
			return;
    }
    
    public void postLowMemory() {
		if(instance != this)
			return ;

    }
    
    protected void activeStateChanged(boolean isActive) {

    }
    
    public void preCreateOptionsMenu(Menu menu) {
    	
    }

    public void addListener(ApplicationListener l) {
    	// Removing first keeps at most one copy of the listener and moves a re-added one to the
    	// end of the dispatch order.
    	listeners.remove(l);
    	listeners.add(l);
    }
    public void removeListener(ApplicationListener l) {
    	listeners.remove(l);
    }
    

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (instance != this)
			return;
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onActivityResult(requestCode, resultCode, data);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	public void onNewIntent(Intent intent) {
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onNewIntent(intent);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
    
}
