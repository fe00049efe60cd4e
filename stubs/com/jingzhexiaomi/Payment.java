/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi;

import android.app.Activity;

import com.jingzhexiaomi.entity.GameRoleInfo;
import com.jingzhexiaomi.entity.OrderInfo;

/** There is no billing service here: every order is answered unpaid. */
public class Payment {
	private static final Payment instance = new Payment();
	private OrderInfo order;
	private GameRoleInfo roleInfo;

	public static Payment getInstance() {
		return instance;
	}

	public OrderInfo getOrder() {
		return order;
	}

	public GameRoleInfo getRoleInfo() {
		return roleInfo;
	}

	public void pay(Activity activity, OrderInfo order, GameRoleInfo roleInfo) {
		this.order = order;
		this.roleInfo = roleInfo;
		if (Platform.getInstance().getPayNotifier() != null)
			Platform.getInstance().getPayNotifier().onFailed(order.getCpOrderID(), "no billing service in this build", "");
	}
}
