package com.tordetix.scryer;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every URL the app loads, so a test reads all that the app sent to the page. */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
	public final List<String> urls = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		urls.add(url);
		super.loadUrl(url);
	}
}
