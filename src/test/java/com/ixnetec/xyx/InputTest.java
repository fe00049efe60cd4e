/*
 * Drives InputHandler inside a launched GameActivity and checks what reaches the page when the
 * InputDialog it opens ends. Each test opens input through start, which clears the recorded URLs
 * so that answer can demand exactly one javascript: call. Confirming with GO, tapping the parent
 * view and pressing back are the three ways out.
 */
package com.ixnetec.xyx;

import static com.tordetix.scryer.AppHarness.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.tordetix.scryer.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The text-input dialog that the page opens, confirmed or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private GameActivity game;
	private InputHandler input;

	@Before
	public void launch() {
		game = AppHarness.launch().get();
		AppHarness.loadedPage(game);
		input = (InputHandler) AppHarness.page(game, "WebViewInputHandler");
	}

	/**
	 * Clearing first means any URL recorded afterwards came from this input session alone.
	 */
	private Dialog start(String text) {
		sent(game).clear();
		input.startInput(text, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof InputDialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private String answer() {
		assertEquals(1, sent(game).size());
		return sent(game).get(0);
	}

	@Test
	public void confirmedInputReachesThePage() {
		Dialog dialog = start("hello");
		assertEquals("hello", input.getText().toString());
		// Start and end both at 5, the length of "hello", show the caret sits after the starting
		// text with nothing selected.
		assertEquals(5, input.getSelectionStart());
		assertEquals(5, input.getSelectionEnd());
		input.setText("it's done");
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		// The apostrophe arrives as \' inside the single-quoted JavaScript string.
		assertEquals("javascript:WebViewJSAPI.onWebViewInputOver('it\\'s done')", answer());
		assertFalse(dialog.isShowing());

		dialog = start("tap");
		input.setText("tapped");
		long now = SystemClock.uptimeMillis();
		((View) input.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("javascript:WebViewJSAPI.onWebViewInputOver('tapped')", answer());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backGivesTheStartingText() {
		Dialog dialog = start("before");
		input.setText("after");
		// Returning true means the key is consumed before the soft keyboard sees it, and the page
		// gets the starting text rather than the edit.
		assertTrue(input.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:WebViewJSAPI.onWebViewInputOver('before')", answer());
		assertFalse(dialog.isShowing());
	}
}
