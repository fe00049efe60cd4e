package com.tordetix.scryer;

import static com.tordetix.scryer.AppHarness.event;
import static com.tordetix.scryer.AppHarness.property;
import static com.tordetix.scryer.AppHarness.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.ixnetec.xyx.GameActivity;
import com.jingzhexiaomi.Extend;
import com.jingzhexiaomi.Payment;
import com.jingzhexiaomi.Platform;
import com.jingzhexiaomi.Sdk;
import com.jingzhexiaomi.User;
import com.jingzhexiaomi.entity.OrderInfo;
import com.jingzhexiaomi.entity.UserInfo;
import com.qk.plugin.qkfx.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Login, payment and role info through the channel SDK, and the qkfx plug-in. */
@RunWith(RobolectricTestRunner.class)
public class QuickSDKTest {
	private static final String CHANNEL = String.valueOf(Extend.getInstance().getChannelType());
	private GameActivity game;
	private ScryerJNI js;

	@Before
	public void launch() {
		game = AppHarness.launch().get();
		js = AppHarness.loadedPage(game);
	}

	@Test
	public void sdkIsStartedWithTheProductCodeAndKey() {
		assertEquals("YOUR_QUICKSDK_PRODUCT_CODE", Sdk.getInstance().getProductCode());
		assertEquals("YOUR_QUICKSDK_PRODUCT_KEY", Sdk.getInstance().getProductKey());
	}

	@Test
	public void loginResultsReachThePage() {
		assertEquals("true", js.handleCommand("partner:login", ""));
		assertEquals(Arrays.asList(property("partner:errormessage", "no sign-in service in this build"), event(30002)), sent(game));

		sent(game).clear();
		// There is no sign-in service here, so the test calls the notifiers itself to feed results
		// in.
		Platform.getInstance().getLoginNotifier().onSuccess(new UserInfo("u1", "t1"));
		Platform.getInstance().getLoginNotifier().onCancel();
		assertEquals("true", js.handleCommand("partner:logout", ""));
		Platform.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("u2", "t2"));
		// A success gives uid, session id and channel, then 30001. A cancel gives 30003, and the
		// logout command gives 30004 twice. A switch of account repeats the success sequence with
		// the new user.
		assertEquals(Arrays.asList(property("partner:uid", "u1"), property("partner:sessionid", "t1"),
				property("partner:extrainfo", CHANNEL), event(30001), event(30003), event(30004), event(30004),
				property("partner:uid", "u2"), property("partner:sessionid", "t2"), property("partner:extrainfo", CHANNEL),
				event(30001)), sent(game));
	}

	@Test
	public void chargeSendsTheOrderWithTheLastRoleAndReportsItsResult() {
		js.handleCommand("partner:submitRoleInfo", "srv_3\nS3\nt\n9\nr1\nHero\n10\n2\nGuild\n100\ncaptain");
		// The fields are cp order id, goods name, amount, count and goods id. The amount 650
		// arrives as 6, that is 650 / 100 with the fraction dropped, and the order id is reused as
		// the extras params.
		assertEquals("true", js.handleCommand("partner:charge", "o-1\nGems\n650\n2\nitem9"));
		OrderInfo order = Payment.getInstance().getOrder();
		assertEquals(Arrays.asList("o-1", "Gems", 6, 2, "item9", "o-1"), Arrays.asList(order.getCpOrderID(),
				order.getGoodsName(), order.getAmount(), order.getCount(), order.getGoodsID(), order.getExtrasParams()));
		// The order carries the very role object last set through submitRoleInfo, not a copy.
		assertSame(User.getInstance().getGameRoleInfo(), Payment.getInstance().getRoleInfo());
		assertEquals(Arrays.asList(event(30012)), sent(game));

		sent(game).clear();
		Platform.getInstance().getPayNotifier().onSuccess("sdk-1", "o-1", "o-1");
		Platform.getInstance().getPayNotifier().onCancel("o-1");
		assertEquals(Arrays.asList(event(30011), event(30013)), sent(game));
	}

	@Test
	public void roleInfoTakesTheServerIdsNumericTail() {
		assertEquals("true", js.handleCommand("partner:submitRoleInfo", "s1_012\nS\nt\n9\nr1\nHero\n10\n2\nGuild\n100\ncaptain"));
		// The server ID becomes the number at its end with leading zeros gone: s1_012 gives 12,
		// and further down s1_x gives 1.
		assertEquals("12", User.getInstance().getGameRoleInfo().getServerID());
		assertEquals("r1", User.getInstance().getGameRoleInfo().getGameRoleID());
		assertFalse(User.getInstance().isCreateRole());
		// A trailing newline is an empty last parameter: ten in all.
		assertEquals("true", js.handleCommand("partner:onCreateRole", "s1_x\nS\nt\n9\nr2\nHero\n1\n0\nGuild\n"));
		assertEquals("1", User.getInstance().getGameRoleInfo().getServerID());
		assertTrue(User.getInstance().isCreateRole());
		// With nine parameters the call returns the exception's text instead of "true", and
		// nothing is thrown out of handleCommand.
		assertEquals("java.lang.IllegalArgumentException: Too few parameter.",
				js.handleCommand("partner:onCreateRole", "s1_x\nS\nt\n9\nr2\nHero\n1\n0\nGuild"));
		assertEquals("true", js.handleCommand("partner:onRoleLogout", "s\nS\nt\n9\nr2\nHero\n1\n0\nGuild\n0"));
		assertEquals("r2", User.getInstance().getGameRoleInfo().getGameRoleID());

		// Each capability query takes an empty argument and answers as a string.
		String[] queries = {"type", "supportLogin", "supportCharge", "requireSwitchAccount", "requireRoleInfo", "requireLogout", "supportUsercenter"};
		String[] answers = new String[queries.length];
		for (int i = 0; i < queries.length; i++)
			answers[i] = js.handleCommand("partner:" + queries[i], "");
		assertEquals(Arrays.asList("QUICKSDK", "true", "true", "false", "true", "true", "false"), Arrays.asList(answers));
	}

	@Test
	public void settingTheRoleShowsTheQkfxDialogWhoseButtonExits() {
		js.handleCommand("partner:submitRoleInfo", "s_1\nS\nt\n9\nr1\nHero\n10\n2\nGuild\n100\ncaptain");
		// submitRoleInfo reaches the qkfx plug-in through the SET_GAME_ROLE node, which shows this
		// dialog.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog);
		assertTrue(dialog.isShowing());
		// Neither the back key, down and up, nor onBackPressed closes the dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// Clicking the view with ID 10004 leaves by exiting the app, which finishes the activity.
		assertTrue(AppHarness.runExpectingExit(() -> dialog.findViewById(10004).performClick()));
		assertTrue(game.isFinishing());
	}
}
