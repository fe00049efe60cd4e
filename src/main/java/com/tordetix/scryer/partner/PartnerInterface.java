/*
 * Base class for login and charge channel bridges. The constructor registers each instance as a
 * command listener with ScryerCommandHandler and as a lifecycle listener with
 * ScryerApplication.instance. Commands reach handleCommand, which uses reflection to find a public
 * method by name and calls it with newline-separated String arguments. The lifecycle callbacks
 * here only log, and subclasses override them.
 */
package com.tordetix.scryer.partner;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.tordetix.scryer.ApplicationListener;
import com.tordetix.scryer.ScryerApplication;
import com.tordetix.scryer.ScryerCommandHandler;
import com.tordetix.scryer.ScryerCommandListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PartnerInterface implements ApplicationListener, ScryerCommandListener {
	/**
	 * Shared event codes that subclasses pass to ScryerJNI.sendEvent; this class itself sends none
	 * of them.
	 */
	public static final int EVENT_LOGIN_OK = 30001;
	public static final int EVENT_LOGIN_FAILED = 30002;
	public static final int EVENT_LOGIN_CANCELED = 30003;
	public static final int EVENT_LOGOUT = 30004;
	public static final int EVENT_CHARGE_OK = 30011;
	public static final int EVENT_CHARGE_FAILED = 30012;
	public static final int EVENT_CHARGE_CANCELED = 30013;
	public static final int EVENT_APP_RESUME = 30014;
	
	public static final String PARAM_UID = "partner:uid";
	public static final String PARAM_SESSIONID = "partner:sessionid";
	public static final String PARAM_ERRORMESSAGE = "partner:errormessage";
	public static final String PARAM_EXTRAINFO = "partner:extrainfo";

	/**
	 * 定义渠道需要实现的接口
	 */
	public PartnerInterface() {
		// Registration runs in the base constructor, so ScryerApplication.instance must already
		// exist, and subclass fields are still unset at this point.
		Log.i("scryer", "PartnerInterface Init Begin");
		ScryerCommandHandler.addCommandListener(this);
		ScryerApplication.instance.addListener(this);
		Log.i("scryer", "PartnerInterface Init Over");
	}

	/**
	 * handleCommand strips exactly this many characters from the command name, and SDKManager
	 * requires the text to end with ':'.
	 */
	@Override
	public String getCommandPrefix() {
		return "partner:";
	}

	/**
	 * Dispatches a command to the public method named after the prefix, passing
	 * the newline-separated parameters as String arguments.
	 */
	@Override
	public String handleCommand(String name, String params) {
		try {
			Log.i("scryer", name + ":" + params);
			// The name is assumed to start with the prefix, so "partner:login" becomes "login".
			String method = name.substring(this.getCommandPrefix().length());
			String[] ins = this.splitParams(params);
			Method mtd = null;
			// The first public method with that name wins, inherited ones included, so overloads
			// sharing a name are not told apart.
			for (Method mtdtmp : this.getClass().getMethods()) {
				if (mtdtmp.getName().equals(method)) {
					mtd = mtdtmp;
					break;
				}
			}
			if (mtd == null)
				throw new NoSuchMethodError(method);
			Class<?>[] types = mtd.getParameterTypes();
			// Fewer values than parameters is an error, and extra values are ignored: "a\nb\nc"
			// for a two-parameter method passes "a" and "b".
			if (types.length > ins.length)
				throw new IllegalArgumentException("Too few parameter.");
			for (int i = 0; i < types.length; i++)
				if (types[i] != String.class)
					throw new IllegalArgumentException("Parameter miss match.");
			// Only methods that take and return Strings can be called, which is why subclasses
			// return flags such as "true" as text.
			if (mtd.getReturnType() != String.class)
				throw new IllegalArgumentException("Return type miss match.");
			Object[] args = new Object[types.length];
			for (int i = 0; i < args.length; i++)
				args[i] = ins[i];
			return (String) mtd.invoke(this, args);
		} catch (Throwable th) {
			// Any failure, including a null params string or an exception thrown by the target
			// method, goes back to the caller as the throwable's toString.
			th.printStackTrace();
			return th.toString();
		}
	}

	/**
	 * Splits on '\n' and keeps empty pieces: "" gives one empty string, "a\nb" gives "a" and "b",
	 * and "a\n" gives "a" and "". Because the loop uses <=, the tail after the last newline is
	 * always added.
	 */
	protected String[] splitParams(String ins) {
		List<String> lst = new ArrayList<String>();
		int index = 0;
		while (index <= ins.length()) {
			int next = ins.indexOf('\n', index);
			if (next == -1)
				next = ins.length();
			lst.add(ins.substring(index, next));
			index = next + 1;
		}
		String[] ret = new String[lst.size()];
		lst.toArray(ret);
		return ret;
	}

	@Override
	public void onActivityCreate() {
		Log.i("scryer", "PartnerInterface.onActivityCreate");
	}

	@Override
	public void onActivityDestroy() {
		Log.i("scryer", "PartnerInterface.onActivityDestroy");
	}

	@Override
	public void onActivityResume() {
		Log.i("scryer", "PartnerInterface.onActivityResume");
	}

	@Override
	public void onActivityPause() {
		Log.i("scryer", "PartnerInterface.onActivityPause");
	}

	@Override
	public void onActivityStop() {
		Log.i("scryer", "PartnerInterface.onActivityStop");
	}

	@Override
	public void onActivityStart() {
		Log.i("scryer", "PartnerInterface.onActivityStart");
	}

	@Override
	public boolean onBackPressed() {
		Log.i("scryer", "PartnerInterface.onBackPressed");
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("scryer", "PartnerInterface.onActivtyResult(" + requestCode + "," + resultCode + ")");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("scryer", "PartnerInterface.onConfigurationChanged");
	}

	@Override
	public void onRestart() {
		Log.i("scryer", "PartnerInterface.onRestart");
	}

	@Override
	public void onNewIntent(Intent itt) {
		Log.i("scryer", "PartnerInterface.onNewIntent");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("scryer", "PartnerInterface.onSaveInstanceState");
	}
}
