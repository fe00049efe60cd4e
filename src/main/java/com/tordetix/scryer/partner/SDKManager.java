/*
 * Keeps two ordered registries of channel bridges, one for login and one for charge, each keyed by
 * command prefix, and reports their names as comma-separated text. Because the manager is itself a
 * PartnerInterface with the prefix "sdkmanager:", a command such as "sdkmanager:getLoginSDKs"
 * reaches getLoginSDKs through handleCommand.
 */
package com.tordetix.scryer.partner;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理各种登录和充值渠道
 */
public class SDKManager extends PartnerInterface {
	public static SDKManager instance;
	protected List<PartnerInterface> loginSDKs = new ArrayList<PartnerInterface>();
	protected List<PartnerInterface> chargeSDKs = new ArrayList<PartnerInterface>();

	public SDKManager() {
		// The most recently constructed manager becomes the static instance.
		instance = this;
	}

	/**
	 * 注册登录渠道
	 */
	public void registerLoginSDK(PartnerInterface sdk) {
		// A bridge whose prefix is already registered is ignored silently; the ':' check runs only
		// for new prefixes.
		for (PartnerInterface exists : loginSDKs) {
			if (exists.getCommandPrefix().equals(sdk.getCommandPrefix())) {
				return;
			}
		}
		if (!sdk.getCommandPrefix().endsWith(":"))
			throw new IllegalArgumentException();
		loginSDKs.add(sdk);
	}

	/**
	 * 注册充值渠道
	 */
	public void registerChargeSDK(PartnerInterface sdk) {
		for (PartnerInterface exists : chargeSDKs) {
			if (exists.getCommandPrefix().equals(sdk.getCommandPrefix())) {
				return;
			}
		}
		if (!sdk.getCommandPrefix().endsWith(":"))
			throw new IllegalArgumentException();
		chargeSDKs.add(sdk);
	}

	/**
	 * 获取当前所有的登录渠道
	 */
	public String getLoginSDKs() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < loginSDKs.size(); i++) {
			if (i > 0)
				sb.append(",");
			String cmd = loginSDKs.get(i).getCommandPrefix();
			// The trailing ':' is dropped, so prefixes "a:" and "b:" give "a,b", and an empty list
			// gives "".
			sb.append(cmd.substring(0, cmd.length() - 1));
		}
		return sb.toString();
	}

	/**
	 * 获取当前所有的充值渠道
	 */
	public String getChargeSDKs() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chargeSDKs.size(); i++) {
			if (i > 0)
				sb.append(",");
			String cmd = chargeSDKs.get(i).getCommandPrefix();
			sb.append(cmd.substring(0, cmd.length() - 1));
		}
		return sb.toString();
	}

	@Override
	public String getCommandPrefix() {
		return "sdkmanager:";
	}
}
