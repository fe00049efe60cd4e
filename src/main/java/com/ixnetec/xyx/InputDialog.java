/*
 * Transparent full-screen dialog that hosts the shared InputHandler field over the game, pinned to
 * the bottom by the field's layout rules. On creation it moves the field into its own
 * RelativeLayout. Once shown, it focuses the field and opens the soft keyboard after a 50 ms
 * delay. Lifting a finger on the layout confirms the input; pressing back cancels it. Both go
 * through InputHandler.exitInputProcess, which also cancels this dialog.
 */
package com.ixnetec.xyx;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.jingzhe.xyx.mi.R;
import com.tordetix.scryer.Platform;

/**
 * 输入对话框类
 *
 */
public class InputDialog extends Dialog implements View.OnTouchListener {

    // 游戏 Activity
    private GameActivity gameActivity;
    // 输入处理器
    private InputHandler inputField;
    // 主布局
    private RelativeLayout mainLayout;

    /** 构造函数
     *
     * @param gameActivity 游戏 Activity
     * @param inputField 输入文本控件
     */
    public InputDialog(GameActivity gameActivity, InputHandler inputField) {
        super(gameActivity, R.style.Theme_AppCompat_Light_DarkActionBar);
        // Binds the dialog to the game activity, which is also used as the context for its layout.
        setOwnerActivity(gameActivity);
        this.gameActivity = gameActivity;
        this.inputField = inputField;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建全屏输入框
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog does not dismiss it, so input only ends through
        // exitInputProcess.
        setCanceledOnTouchOutside(false);
        // 设置窗口标志
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置凹槽屏幕模式
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Touches outside the dialog window's bounds pass to the window behind it instead of being
        // blocked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // 设置窗口完全透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // RelativeLayout 布局：用于决定输入框位置
        mainLayout = new RelativeLayout(gameActivity);
        // Touches on the empty layout area are sent to onTouch below.
        mainLayout.setOnTouchListener(this);
        setContentView(mainLayout);

        // 控件应用必须要将父节点移除以后才能挂载到自己的父节点上，否则其布局不会更新
        if (inputField.getParent() != null) {
            ((ViewGroup) inputField.getParent()).removeView(inputField);
        }
        // 在布局中加入输入框
        mainLayout.addView(inputField);

        // 当 InputDialog 显示时，获取输入框焦点并弹出键盘
        setOnShowListener((dialog) -> {
            // 为了避免当前输入事件将焦点转移至对话框，需要放到异步消息中处理
            Platform.handler.postDelayed(() -> {
                // 设置输入框获取焦点
                inputField.requestFocus();
                // 弹出软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) gameActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard as if the user had not explicitly requested
                // it.
                inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
            }, 50);
        });
    }

    @Override
    public void onBackPressed() {
        // 由于重写了 InputHandler 的 onKeyPreIme，该回调不会被触发。即使触发也会统一改为取消对话框
        inputField.exitInputProcess(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 要求松开手指
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // Lifting a finger on the layout confirms the input, so the field's current text is
            // sent to the page rather than the initial text.
            inputField.exitInputProcess(true);
        }
        // Every event is consumed. This matters because a layout that ignores ACTION_DOWN would
        // not receive the later ACTION_UP.
        return true;
    }
}
