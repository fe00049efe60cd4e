/*
 * Builds a LinearLayout that centres a single button and offers wrap-content layout params, so the
 * layout takes only the button's size wherever it is added.
 */
package com.qk.plugin.qkfx;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The content of AlertDialog: the close button, id 10004, that AlertDialog looks up.
 */
public class AlertDialogLayout extends LinearLayout {

    public AlertDialogLayout(Activity activity) {
        super(activity);
        setGravity(Gravity.CENTER);
        Button closeButton = new Button(activity);
        // The id is a fixed literal, so any lookup by 10004 must change along with it.
        closeButton.setId(10004);
        closeButton.setText("退出游戏");
        addView(closeButton);
    }

    public ViewGroup.LayoutParams getMyLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
