/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jingzhexiaomi.plugin.IPluginInit;
import com.jingzhexiaomi.plugin.PluginManager;

/** Loads the plug-in that the app's manifest names in the meta-data "PluginInit". */
public class GameApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String name = ai.metaData == null ? null : ai.metaData.getString("PluginInit");
			if (name != null) {
				IPluginInit init = (IPluginInit) Class.forName(name).getDeclaredConstructor().newInstance();
				init.registerPlugins(PluginManager.getInstance());
			}
		} catch (Exception e) {
			Log.e(Sdk.TAG, "plug-in not loaded", e);
		}
	}
}
