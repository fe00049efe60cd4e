/*
 * Exercises the ScryerJS bridge. Commands named prefix:method are routed to the listener for that
 * prefix, errors come back as the exception's string, and queries are answered from manifest
 * values and shared preferences. Outgoing calls become javascript: URLs recorded by the WebView
 * shadow. Events and properties are dropped until the page reports it has loaded; after that,
 * pause and resume each notify the page.
 */
package com.tordetix.scryer;

import static com.tordetix.scryer.AppHarness.event;
import static com.tordetix.scryer.AppHarness.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixnetec.xyx.GameActivity;
import com.tordetix.scryer.partner.PartnerInterface;
import com.tordetix.scryer.partner.SDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/** What the page asks through ScryerJS and what the app sends back. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private ScryerJNI js;

	@Before
	public void launch() {
		controller = AppHarness.launch();
		game = controller.get();
		js = (ScryerJNI) AppHarness.page(game, "ScryerJS");
	}

	@Test
	public void commandsAreRoutedByPrefix() {
		assertEquals("QUICKSDK", js.handleCommand("partner:type", ""));
		// A known prefix with no SDKs registered gives an empty string, just as an unknown prefix
		// does.
		assertEquals("", js.handleCommand("sdkmanager:getLoginSDKs", ""));
		assertEquals("", js.handleCommand("unknown:type", ""));
		// A method the partner lacks is reported as NoSuchMethodError with its name instead of
		// throwing into the page.
		assertEquals("java.lang.NoSuchMethodError: nosuch", js.handleCommand("partner:nosuch", ""));
		// Parameters are separated by newlines, and four are too few for charge.
		assertEquals("java.lang.IllegalArgumentException: Too few parameter.", js.handleCommand("partner:charge", "1\n2\n3\n4"));
		assertEquals("java.lang.IllegalArgumentException: Parameter miss match.", js.handleCommand("partner:onActivityResult", "1\n2\n3"));
		// onBackPressed is found, but its return type is rejected.
		assertEquals("java.lang.IllegalArgumentException: Return type miss match.", js.handleCommand("partner:onBackPressed", ""));
	}

	@Test
	public void pageQueriesAnswerFromTheManifestAndPreferences() {
		assertEquals("QUICKSDKMI", js.getChannelCode());
		assertEquals("1.0.0", js.getClientVersion());
		assertEquals("http://localhost:8080/resource/", js.getGameResourceDir());
		assertEquals("http://localhost:8080/serverlist.json", js.getServerListURL());
		String id = js.getDeviceID();
		assertEquals(id, UUID.fromString(id).toString());
		// The first call stores a random UUID under deviceid in scryer_settings, and later calls
		// return that stored value.
		assertEquals(id, js.getDeviceID());
		assertEquals(id, game.getSharedPreferences("scryer_settings", 0).getString("deviceid", null));
	}

	@Test
	public void eventsReachThePageOnlyAfterItLoaded() {
		// Before the page loads, these calls send nothing and pause and resume add nothing either;
		// only the first recorded URL, the page load, remains.
		ScryerJNI.sendEvent(30001, null);
		ScryerJNI.setSystemProperty("k", "v");
		controller.pause().resume();
		assertEquals(Collections.emptyList(), sent(game).subList(1, sent(game).size()));

		AppHarness.loadedPage(game);
		ScryerJNI.setSystemProperty("it's", "a\\b\"c\r\n\t");
		// The quote, backslash, double quote, CR, LF and tab are each escaped with a backslash so
		// the value survives inside single quotes.
		assertEquals(Arrays.asList("javascript:WebViewJSAPI.setSystemProperty('it\\'s', 'a\\\\b\\\"c\\r\\n\\t')"), sent(game));
		assertThrows(NullPointerException.class, () -> ScryerJNI.escapeJSString(null));

		sent(game).clear();
		controller.pause().resume();
		// Pause sends onWebViewPause and the pause time; resume sends event 30014 and then
		// onWebViewResume.
		assertEquals(4, sent(game).size());
		assertEquals("javascript:WebViewJSAPI.onWebViewPause()", sent(game).get(0));
		assertTrue(sent(game).get(1).matches("javascript:WebViewJSAPI.setSystemProperty\\('PAUSE_TIME_IN_MILLIS', '\\d+'\\)"));
		assertEquals(Arrays.asList(event(30014), "javascript:WebViewJSAPI.onWebViewResume()"), sent(game).subList(2, 4));
	}

	@Test
	public void sdkManagerKeepsOneSdkPerPrefix() {
		SDKManager manager = SDKManager.instance;
		// Registering alpha: twice keeps one entry, and the lists are reported comma-joined
		// without the trailing colon.
		manager.registerLoginSDK(sdk("alpha:"));
		manager.registerLoginSDK(sdk("beta:"));
		manager.registerLoginSDK(sdk("alpha:"));
		manager.registerChargeSDK(sdk("beta:"));
		// A prefix without a trailing colon is refused for both lists.
		assertThrows(IllegalArgumentException.class, () -> manager.registerLoginSDK(sdk("gamma")));
		assertThrows(IllegalArgumentException.class, () -> manager.registerChargeSDK(sdk("gamma")));
		assertEquals("alpha,beta", js.handleCommand("sdkmanager:getLoginSDKs", ""));
		assertEquals("beta", js.handleCommand("sdkmanager:getChargeSDKs", ""));
	}

	private static PartnerInterface sdk(final String prefix) {
		return new PartnerInterface() {
			@Override
			public String getCommandPrefix() {
				return prefix;
			}
		};
	}
}
