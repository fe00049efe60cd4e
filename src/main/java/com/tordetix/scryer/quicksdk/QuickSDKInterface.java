/*
 * Connects the channel SDK to the game. onActivityCreate installs notifiers on the SDK's Platform
 * singleton and then initializes Sdk with the product code and key; each later lifecycle callback
 * is forwarded to Sdk along with the main activity. Commands arriving through handleCommand reach
 * the public String methods. login, logout and charge only schedule SDK calls through
 * com.tordetix.scryer.Platform.invoke, and their outcomes come back later as ScryerJNI events
 * raised by the notifiers. submitRoleInfo and onCreateRole build the roleInfo that charge attaches
 * to each payment.
 */
package com.tordetix.scryer.quicksdk;

import android.content.Intent;
import android.util.Log;

import com.jingzhexiaomi.Extend;
import com.jingzhexiaomi.Payment;
import com.jingzhexiaomi.Platform;
import com.jingzhexiaomi.Sdk;
import com.jingzhexiaomi.User;
import com.jingzhexiaomi.entity.GameRoleInfo;
import com.jingzhexiaomi.entity.OrderInfo;
import com.jingzhexiaomi.entity.UserInfo;
import com.jingzhexiaomi.notifier.ExitNotifier;
import com.jingzhexiaomi.notifier.InitNotifier;
import com.jingzhexiaomi.notifier.LoginNotifier;
import com.jingzhexiaomi.notifier.LogoutNotifier;
import com.jingzhexiaomi.notifier.PayNotifier;
import com.jingzhexiaomi.notifier.SwitchAccountNotifier;
import com.tordetix.scryer.ScryerJNI;
import com.tordetix.scryer.partner.PartnerInterface;

public class QuickSDKInterface extends PartnerInterface {
	protected String productCode;
	protected String productKey;
	protected boolean landscape;
	/**
	 * Null until submitRoleInfo or onCreateRole runs, so a charge made before either call passes
	 * null role info to the payment.
	 */
	protected GameRoleInfo roleInfo;

	/**
	 * @param landscape 横屏为true,竖屏为false
	 */
	public QuickSDKInterface(String productCode, String productKey, boolean landscape) {
		// The base constructor has already registered this object before these fields are set;
		// they are read only later, in onActivityCreate.
		this.productCode = productCode;
		this.productKey = productKey;
		this.landscape = landscape;
	}

	@Override
	public void onActivityCreate() {
		// The unqualified Platform is the SDK's class, while com.tordetix.scryer.Platform supplies
		// mainActivity and invoke. Every notifier is installed before Sdk.init at the end of this
		// method.
		Platform.getInstance().setIsLandScape(this.landscape);
		Platform.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onFailed(String message, String trace) {
			}

			@Override
			public void onSuccess() {
			}
		});
		Platform.getInstance().setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				Log.i("scryer", "onLoginSuccess");
				// Each property is stored before EVENT_LOGIN_OK is sent, so whatever handles that
				// event can read the uid, the token and the channel type, which is stored as a
				// string.
				ScryerJNI.setSystemProperty(PARAM_UID, userInfo.getUID());
				Log.i("scryer", "uid=" + userInfo.getUID());
				ScryerJNI.setSystemProperty(PARAM_SESSIONID, userInfo.getToken());
				Log.i("scryer", "token received");
				ScryerJNI.setSystemProperty(PARAM_EXTRAINFO, String.valueOf(Extend.getInstance().getChannelType()));
				Log.i("scryer", "channelid=" + Extend.getInstance().getChannelType());
				ScryerJNI.sendEvent(EVENT_LOGIN_OK, null);
			}

			@Override
			public void onCancel() {
				ScryerJNI.sendEvent(EVENT_LOGIN_CANCELED, null);
			}

			@Override
			public void onFailed(String message, String trace) {
				// The message is stored before the failure event so it can be read when the event
				// is handled.
				ScryerJNI.setSystemProperty(PARAM_ERRORMESSAGE, message);
				ScryerJNI.sendEvent(EVENT_LOGIN_FAILED, null);
			}
		});
		Platform.getInstance().setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				ScryerJNI.sendEvent(EVENT_LOGOUT, null);
			}

			@Override
			public void onFailed(String message, String trace) {
			}
		});
		Platform.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				Log.i("scryer", "onSwitchAccountSuccess");
				// An account switch is reported as EVENT_LOGOUT followed by a fresh login; the new
				// uid, token and channel type are stored between the two events.
				ScryerJNI.sendEvent(EVENT_LOGOUT, null);
				ScryerJNI.setSystemProperty(PARAM_UID, userInfo.getUID());
				Log.i("scryer", "uid=" + userInfo.getUID());
				ScryerJNI.setSystemProperty(PARAM_SESSIONID, userInfo.getToken());
				Log.i("scryer", "token received");
				ScryerJNI.setSystemProperty(PARAM_EXTRAINFO, String.valueOf(Extend.getInstance().getChannelType()));
				Log.i("scryer", "channelid=" + Extend.getInstance().getChannelType());
				ScryerJNI.sendEvent(EVENT_LOGIN_OK, null);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFailed(String message, String trace) {
			}
		});
		Platform.getInstance().setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
				// Payment events carry no data, and the order ids that the SDK reports are not
				// passed on.
				ScryerJNI.sendEvent(EVENT_CHARGE_OK, null);
			}

			@Override
			public void onFailed(String cpOrderId, String message, String trace) {
				ScryerJNI.sendEvent(EVENT_CHARGE_FAILED, null);
			}

			@Override
			public void onCancel(String cpOrderId) {
				ScryerJNI.sendEvent(EVENT_CHARGE_CANCELED, null);
			}
		});
		Platform.getInstance().setExitNotifier(new ExitNotifier() {
			@Override
			public void onSuccess() {
				// A confirmed exit finishes the main activity and ends the process.
				com.tordetix.scryer.Platform.mainActivity.finish();
				System.exit(0);
			}

			@Override
			public void onFailed(String message, String trace) {
			}
		});
		// com.tordetix.scryer.Platform.mainActivity must be set before this callback; the same
		// activity is handed to every forwarded lifecycle call below.
		Sdk.getInstance().init(com.tordetix.scryer.Platform.mainActivity, this.productCode, this.productKey);
		Sdk.getInstance().onCreate(com.tordetix.scryer.Platform.mainActivity);
	}

	@Override
	public void onActivityStart() {
		Sdk.getInstance().onStart(com.tordetix.scryer.Platform.mainActivity);
	}

	@Override
	public void onActivityDestroy() {
		Sdk.getInstance().onDestroy(com.tordetix.scryer.Platform.mainActivity);
	}

	@Override
	public void onActivityResume() {
		Sdk.getInstance().onResume(com.tordetix.scryer.Platform.mainActivity);
	}

	@Override
	public void onActivityPause() {
		Sdk.getInstance().onPause(com.tordetix.scryer.Platform.mainActivity);
	}

	@Override
	public void onActivityStop() {
		Sdk.getInstance().onStop(com.tordetix.scryer.Platform.mainActivity);
	}

	@Override
	public void onRestart() {
		Sdk.getInstance().onRestart(com.tordetix.scryer.Platform.mainActivity);
	}

	@Override
	public void onNewIntent(Intent itt) {
		Sdk.getInstance().onNewIntent(itt);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Sdk.getInstance().onActivityResult(com.tordetix.scryer.Platform.mainActivity, requestCode, resultCode, data);
	}

	@Override
	public boolean onBackPressed() {
		// super only logs. true is returned when the SDK's exit flow takes over the back press,
		// and the ExitNotifier above ends the process if the exit succeeds.
		super.onBackPressed();
		if (Platform.getInstance().isShowExitDialog()) {
			Sdk.getInstance().exit(com.tordetix.scryer.Platform.mainActivity);
			return true;
		} else
			return false;
	}

	/**
	 * These capability flags are strings because handleCommand only invokes methods that return
	 * String.
	 */
	public String type() {
		return "QUICKSDK";
	}

	public String supportLogin() {
		return "true";
	}

	public String supportCharge() {
		return "true";
	}

	public String requireSwitchAccount() {
		return "false";
	}

	public String requireRoleInfo() {
		return "true";
	}

	public String requireLogout() {
		return "true";
	}

	public String supportUsercenter() {
		return "false";
	}

	public String login() {
		// "true" means only that the login was scheduled; the result arrives later as a login
		// event.
		com.tordetix.scryer.Platform.invoke(new Runnable() {
			@Override
			public void run() {
				User.getInstance().login(com.tordetix.scryer.Platform.mainActivity);
			}
		});
		return "true";
	}

	public String logout() {
		com.tordetix.scryer.Platform.invoke(new Runnable() {
			@Override
			public void run() {
				User.getInstance().logout(com.tordetix.scryer.Platform.mainActivity);
			}
		});
		return "true";
	}

	/**
	 * @param price 价格,单位为分
	 */
	public String charge(final String orderId, final String itemName, final String price, final String count, final String channelItemId) {
		// Through handleCommand this needs five values in parameter order. Parsing happens inside
		// the Runnable, after "true" has been returned, so a non-numeric price or count fails
		// there rather than in handleCommand. The price is in hundredths, and integer division
		// gives whole units: "199" becomes 1 and "50" becomes 0.
		com.tordetix.scryer.Platform.invoke(new Runnable() {
			@Override
			public void run() {
				OrderInfo order = new OrderInfo();
				order.setCpOrderID(orderId);
				order.setGoodsName(itemName);
				order.setCount(Integer.parseInt(count));
				order.setAmount(Integer.parseInt(price) / 100);
				order.setGoodsID(channelItemId);
				order.setExtrasParams(orderId);
				Payment.getInstance().pay(com.tordetix.scryer.Platform.mainActivity, order, roleInfo);
			}
		});
		return "true";
	}

	/**
	 * Through handleCommand this needs eleven newline-separated values. It replaces roleInfo with
	 * one built from the arguments, fixed defaults and the current Unix time in seconds, and it
	 * passes false as the last flag where onCreateRole passes true. Any exception, such as one
	 * from a null serverId, is printed, and "true" is still returned.
	 */
	public String submitRoleInfo(String serverId, String serverName, String type, String power, String roleId, String roleName, String roleLevel, String vip, String guild, String money, String guildPosition) {
		try {
			Log.i("scryer", "submitRoleInfo" + serverId + "|" + serverName + "|" + type + "|" + power + "|" + roleId);
			serverId = this.parseServerID(serverId);
			roleInfo = new GameRoleInfo();
			roleInfo.setServerID(serverId);
			roleInfo.setServerName(serverName);
			roleInfo.setGameRoleName(roleName);
			roleInfo.setGameRoleID(roleId);
			roleInfo.setGameBalance(money);
			roleInfo.setVipLevel(vip);
			roleInfo.setGameUserLevel(roleLevel);
			roleInfo.setPartyName(guild);
			roleInfo.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
			roleInfo.setPartyId("0");
			roleInfo.setGameRoleGender("男");
			roleInfo.setGameRolePower("0");
			roleInfo.setPartyRoleId(roleId);
			roleInfo.setPartyRoleName("会员");
			roleInfo.setProfessionId("1");
			roleInfo.setProfession("全职");
			roleInfo.setFriendlist("无");
			User.getInstance().setGameRoleInfo(com.tordetix.scryer.Platform.mainActivity, roleInfo, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "true";
	}

	/**
	 * Takes the number after the last '_' as server id, "1" if it is not numeric.
	 */
	protected String parseServerID(String s) {
		// For example, "s1_23" gives "23" and "007" gives "7", while "abc" and "a_" both give "1".
		int index = s.lastIndexOf('_');
		if (index != -1)
			s = s.substring(index + 1);
		try {
			return String.valueOf(Integer.parseInt(s));
		} catch (Exception e) {
		}
		return "1";
	}

	/**
	 * Only logs; ten values are needed when this is called through handleCommand.
	 */
	public String onRoleLogout(String serverId, String serverName, String type, String power, String roleId, String roleName, String roleLevel, String vip, String guild, String money) {
		try {
			Log.i("scryer", "onRoleLogout" + serverId + "|" + serverName + "|" + type + "|" + power + "|" + roleId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "true";
	}

	/**
	 * Builds roleInfo the same way as submitRoleInfo, but takes ten values and passes true as the
	 * last flag.
	 */
	public String onCreateRole(String serverId, String serverName, String type, String power, String roleId, String roleName, String roleLevel, String vip, String guild, String money) {
		try {
			Log.i("scryer", "onCreateRole" + serverId + "|" + serverName + "|" + type + "|" + power + "|" + roleId);
			serverId = this.parseServerID(serverId);
			roleInfo = new GameRoleInfo();
			roleInfo.setServerID(serverId);
			roleInfo.setServerName(serverName);
			roleInfo.setGameRoleName(roleName);
			roleInfo.setGameRoleID(roleId);
			roleInfo.setGameBalance(money);
			roleInfo.setVipLevel(vip);
			roleInfo.setGameUserLevel(roleLevel);
			roleInfo.setPartyName(guild);
			roleInfo.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
			roleInfo.setPartyId("0");
			roleInfo.setGameRoleGender("男");
			roleInfo.setGameRolePower("0");
			roleInfo.setPartyRoleId(roleId);
			roleInfo.setPartyRoleName("会员");
			roleInfo.setProfessionId("1");
			roleInfo.setProfession("全职");
			roleInfo.setFriendlist("无");
			User.getInstance().setGameRoleInfo(com.tordetix.scryer.Platform.mainActivity, roleInfo, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "true";
	}
}
