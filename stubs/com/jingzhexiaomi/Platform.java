/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi;

import android.util.Log;

import com.jingzhexiaomi.notifier.ExitNotifier;
import com.jingzhexiaomi.notifier.InitNotifier;
import com.jingzhexiaomi.notifier.LoginNotifier;
import com.jingzhexiaomi.notifier.LogoutNotifier;
import com.jingzhexiaomi.notifier.PayNotifier;
import com.jingzhexiaomi.notifier.SwitchAccountNotifier;

/** Holds the game's notifiers, through which the SDK answers. */
public class Platform {
	private static final Platform instance = new Platform();
	private boolean showExitDialog;
	private InitNotifier initNotifier;
	private LoginNotifier loginNotifier;
	private LogoutNotifier logoutNotifier;
	private SwitchAccountNotifier switchAccountNotifier;
	private PayNotifier payNotifier;
	private ExitNotifier exitNotifier;

	public static Platform getInstance() {
		return instance;
	}

	public void setIsLandScape(boolean landscape) {
		Log.i(Sdk.TAG, "landscape " + landscape);
	}

	/** False: the stand-in has no exit dialog of its own, so the game shows its own. */
	public boolean isShowExitDialog() {
		return showExitDialog;
	}

	/** For a test of the game's path through the SDK's exit. */
	public void setShowExitDialog(boolean showExitDialog) {
		this.showExitDialog = showExitDialog;
	}

	public InitNotifier getInitNotifier() { return initNotifier; }
	public void setInitNotifier(InitNotifier notifier) { initNotifier = notifier; }
	public LoginNotifier getLoginNotifier() { return loginNotifier; }
	public void setLoginNotifier(LoginNotifier notifier) { loginNotifier = notifier; }
	public LogoutNotifier getLogoutNotifier() { return logoutNotifier; }
	public void setLogoutNotifier(LogoutNotifier notifier) { logoutNotifier = notifier; }
	public SwitchAccountNotifier getSwitchAccountNotifier() { return switchAccountNotifier; }
	public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) { switchAccountNotifier = notifier; }
	public PayNotifier getPayNotifier() { return payNotifier; }
	public void setPayNotifier(PayNotifier notifier) { payNotifier = notifier; }
	public ExitNotifier getExitNotifier() { return exitNotifier; }
	public void setExitNotifier(ExitNotifier notifier) { exitNotifier = notifier; }
}
