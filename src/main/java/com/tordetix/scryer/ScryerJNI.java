/*
 * Bridge between Java and the game page in the WebView. Java-side events and properties are queued
 * onto the event thread and injected as javascript: URLs calling WebViewJSAPI, and they are
 * dropped until the page reports it has loaded. The methods marked @JavascriptInterface are
 * callable from the page once Platform registers this object as ScryerJS. They read manifest
 * metadata, the package version and a persisted device id.
 */
package com.tordetix.scryer;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.UUID;

public class ScryerJNI {

	/**
	 * jsondata is stringified with String.valueOf, so a null argument reaches the page as the
	 * string 'null'.
	 */
	public static void sendEvent(final int evtid, final Object jsondata) {
		Platform.invoke(new Runnable() {
			@Override
			public void run() {
				Log.i("scryer","send game event: "+evtid);
				if(Platform.webGameView != null && Platform.gameLoaded)
					Platform.webGameView.loadUrl("javascript:WebViewJSAPI.sendEvent("+evtid+", "+escapeJSString(String.valueOf(jsondata))+")");
			}
		});
	}
	public static void setSystemProperty(final String key,final String value) {
		Platform.invoke(new Runnable() {
			@Override
			public void run() {
				Log.i("scryer","setSystemProperty "+key+" = "+value);
				if(Platform.webGameView != null && Platform.gameLoaded)
					Platform.webGameView.loadUrl("javascript:WebViewJSAPI.setSystemProperty("+escapeJSString(key)+", "+escapeJSString(value)+")");
			}
		});
	}

	/**
	 * Wraps s in single quotes and escapes backslash, both quote kinds, CR, LF and tab so it can
	 * sit inside the injected call; a'b becomes 'a\'b'.
	 */
	public static String escapeJSString(String s) {
		StringBuilder sb = new StringBuilder();

		sb.append("'");
		for (int i = 0, n = s.length(); i < n; ++i) {
			char ch = s.charAt(i);
			switch (ch) {

			case '\\':
				sb.append("\\\\");
				break;

			case '\"':
				sb.append("\\\"");
				break;

			case '\'':
				sb.append("\\\'");
				break;

			case '\r':
				sb.append("\\r");
				break;

			case '\n':
				sb.append("\\n");
				break;

			case '\t':
				sb.append("\\t");
				break;

			default:
				sb.append(ch);
			}
		}
		sb.append("'");
		return sb.toString();
	}

	@JavascriptInterface
	public String handleCommand(String commandPrefix, String param){
		// The page sends this once it is ready; until then sendEvent and setSystemProperty discard
		// everything.
		if("system:onGameLoaded".equals(commandPrefix)) {
			Platform.gameLoaded = true;
			return "true";
		}
		return ScryerCommandHandler.handleCommand(commandPrefix, param);
	}
	
	@JavascriptInterface
	public String getChannelCode() {
		try {
			ApplicationInfo ai = Platform.mainActivity.getPackageManager().getApplicationInfo(Platform.mainActivity.getPackageName(), PackageManager.GET_META_DATA);
			// A missing metaData bundle throws and falls back to the default code; a missing key
			// returns null.
			return ai.metaData.getString("PIPChannelCode");
		}catch(Exception e){
			return "CCCCCPIP";
		}
	}

	@JavascriptInterface
	public String getDeviceID() {
		SharedPreferences prefs = Platform.mainActivity
				.getSharedPreferences("scryer_settings", 0);
		String val = prefs.getString("deviceid", null);
		// Generated once and committed synchronously to the scryer_settings preferences, so later
		// calls return the same id until app data is cleared.
		if (val == null) {
			val = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("deviceid", val);
			editor.commit();
		}
		return val;
	}

	@JavascriptInterface
	public String getClientVersion() {
		try {
			PackageInfo pi = Platform.mainActivity.getPackageManager()
					.getPackageInfo(Platform.mainActivity.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			return "1.0";
		}
	}

	@JavascriptInterface
	public String getGameResourceDir(){
		try {
			PackageManager packageManager = Platform.mainActivity.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
				Platform.mainActivity.getPackageName(), PackageManager.GET_META_DATA);
			// Unlike getChannelCode, a failure here returns null rather than a default.
			return appInfo.metaData.getString("GameResourceDir");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@JavascriptInterface
	public String getServerListURL(){
		try {
			PackageManager packageManager = Platform.mainActivity.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
				Platform.mainActivity.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData.getString("ServerListURL");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
