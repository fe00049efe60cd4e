/*
 * EditText driven by the page through the JavaScript bridge. startInput saves the initial text,
 * fills the field and opens a new InputDialog on the UI thread. exitInputProcess ends input when
 * an IME action fires, the back key is pressed or the dialog is touched. It hides the keyboard,
 * cancels the dialog and calls WebViewJSAPI.onWebViewInputOver in the page. On confirm it passes
 * the typed text; on cancel it passes the initial text. One instance is reused and moved into each
 * new dialog.
 */
package com.ixnetec.xyx;

import android.content.Context;
import android.text.InputType;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tordetix.scryer.Platform;
import com.tordetix.scryer.ScryerJNI;

/** 输入处理器类
 * <p>
 * 游戏中的输入文本框将由此类处理。
 */
public class InputHandler extends EditText {

    // 对话框控件
    private InputDialog currentDialog;

    // 游戏 Activity
    private GameActivity gameActivity;

    // 输入开始时的初始文本
    private String initInput;

    /** 构造函数
     *
     * @param gameActivity 游戏 Activity
     */
    public InputHandler(GameActivity gameActivity) {
        super(gameActivity);
        this.gameActivity = gameActivity;
        // 设置外观
        setBackgroundColor(0xFFFFFFFF);
        setTextColor(0xFF000000);
        setPadding(5, 5, 5, 5);
        setMovementMethod(new ArrowKeyMovementMethod());
        // NO_FULLSCREEN keeps the IME from covering the screen with its own extract editor in
        // landscape. ACTION_GO shows a Go key, which onEditorAction treats as confirm.
        setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO);
        // 获取输入控件大小
        measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The field is measured with a width of at most 10000 and no height limit, giving its
        // natural height for the current text size.
        int inputHeight = getMeasuredHeight();
        // 将输入控件放在 RelativeLayout 布局下
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(20, inputHeight + 20);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees back before the IME does, so one press both closes the keyboard and
        // cancels the input instead of only hiding the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出并传递失败信号
            exitInputProcess(false);

            // Consuming back here stops it from reaching the dialog, so InputDialog.onBackPressed
            // is not reached this way.
            return true;
        }
        // All other keys continue through normal IME and view handling.
        return false;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // 结束输入并传递成功信号
        if (actionCode == EditorInfo.IME_ACTION_DONE ||
                actionCode == EditorInfo.IME_ACTION_GO ||
                actionCode == EditorInfo.IME_ACTION_NEXT ||
                actionCode == EditorInfo.IME_ACTION_SEARCH ||
                actionCode == EditorInfo.IME_ACTION_SEND) {
            // All five listed actions confirm the typed text. Other action codes only get the
            // default handling below.
            exitInputProcess(true);
        }
        super.onEditorAction(actionCode);
    }

    /** 开始输入，显示输入对话框
     *
     * @param initInput 初始文本
     * @param unusedFlag 未使用
     */
    @JavascriptInterface
    public void startInput(String initInput, boolean unusedFlag) {
        // JavaScript interface calls arrive off the UI thread, so only the field assignment
        // happens here. All view work is handed to Platform.invoke.
        this.initInput = initInput;
        Platform.invoke(() -> {
            // 重置输入类型
            setTransformationMethod(new SingleLineTransformationMethod());
            setInputType(InputType.TYPE_CLASS_TEXT);
            // 显示文字
            setText(initInput);
            // Puts the caret at the end of the text; for "abc" the selection becomes 3 to 3.
            setSelection(getText().length(), getText().length());
            // 显示对话框
            currentDialog = new InputDialog(gameActivity, this);
            currentDialog.show();
        });
    }

    /** 结束输入过程
     *
     * @param successful 是否确认输入内容
     */
    public void exitInputProcess(boolean successful) {
        // 隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) gameActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using this field's window token, before the dialog that holds the
        // field is cancelled.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);

        // 取消对话框
        currentDialog.cancel();

        // 如果 successful 那么就传递内容，否则就传递 initInput 的值
        String input = successful ? getText().toString() : initInput;
        // 回传状态
        gameActivity.getGameView().loadUrl("javascript:WebViewJSAPI.onWebViewInputOver(" + ScryerJNI.escapeJSString(input) + ")");
    }
}
