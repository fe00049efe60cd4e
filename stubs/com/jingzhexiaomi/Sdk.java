/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/** Start-up and lifecycle; the lifecycle calls only log. */
public class Sdk {
	public static final String TAG = "channelsdk";
	private static final Sdk instance = new Sdk();
	private String productCode;
	private String productKey;

	public static Sdk getInstance() {
		return instance;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductKey() {
		return productKey;
	}

	public void init(Activity activity, String productCode, String productKey) {
		this.productCode = productCode;
		this.productKey = productKey;
		Log.i(TAG, "init " + productCode);
		if (Platform.getInstance().getInitNotifier() != null)
			Platform.getInstance().getInitNotifier().onSuccess();
	}

	public void onCreate(Activity activity) { Log.i(TAG, "onCreate"); }
	public void onStart(Activity activity) { Log.i(TAG, "onStart"); }
	public void onRestart(Activity activity) { Log.i(TAG, "onRestart"); }
	public void onResume(Activity activity) { Log.i(TAG, "onResume"); }
	public void onPause(Activity activity) { Log.i(TAG, "onPause"); }
	public void onStop(Activity activity) { Log.i(TAG, "onStop"); }
	public void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }
	public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent"); }

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + "," + resultCode);
	}

	/** Without a dialog of its own the exit is confirmed at once. */
	public void exit(Activity activity) {
		Log.i(TAG, "exit");
		if (Platform.getInstance().getExitNotifier() != null)
			Platform.getInstance().getExitNotifier().onSuccess();
	}
}
