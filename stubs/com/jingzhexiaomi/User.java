/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi;

import android.app.Activity;

import com.jingzhexiaomi.entity.GameRoleInfo;
import com.jingzhexiaomi.plugin.PluginManager;
import com.jingzhexiaomi.plugin.PluginNode;

/** Sign-in and role info. There is no sign-in service here, so login always fails. */
public class User {
	private static final User instance = new User();
	private GameRoleInfo gameRoleInfo;
	private boolean createRole;

	public static User getInstance() {
		return instance;
	}

	public GameRoleInfo getGameRoleInfo() {
		return gameRoleInfo;
	}

	public boolean isCreateRole() {
		return createRole;
	}

	public void login(Activity activity) {
		if (Platform.getInstance().getLoginNotifier() != null)
			Platform.getInstance().getLoginNotifier().onFailed("no sign-in service in this build", "");
	}

	public void logout(Activity activity) {
		if (Platform.getInstance().getLogoutNotifier() != null)
			Platform.getInstance().getLogoutNotifier().onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
		this.gameRoleInfo = roleInfo;
		this.createRole = createRole;
		PluginManager.getInstance().callPlugin(PluginNode.SET_GAME_ROLE, activity, roleInfo);
	}
}
