/*
 * Non-cancelable dialog themed by the "qk_game_style_loading" style, looked up by name in the host
 * package and filled with an AlertDialogLayout. One constructor builds that layout from an
 * activity; the other takes a layout and uses its context. Both then run the same setup. If a view
 * with id 10004 is found, clicking it reports success to the exit notifier held by Platform, when
 * one is set. Key events are passed on and cancel callbacks do nothing.
 */
package com.qk.plugin.qkfx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.jingzhexiaomi.Platform;

public class AlertDialog extends Dialog {



    public AlertDialog(Activity activity) {
        // getIdentifier returns 0 when no style by that name exists. A theme of 0 makes Dialog
        // fall back to the default dialog theme.
        super(activity, activity.getResources().
                getIdentifier(
                        "qk_game_style_loading"
                        , "style"
                        , activity.getPackageName()));
        // The back key and outside touches cannot cancel the dialog, so the empty cancel listener
        // below does nothing in practice.
        this.setCancelable(false);
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                // Returning false leaves every key event to the dialog's default handling.
                return false;
            }
        });
        AlertDialogLayout flowLayout = new AlertDialogLayout(activity);
        this.setContentView(flowLayout, flowLayout.getMyLayoutParams());
        //获取关闭按钮
        closeButton = this.findViewById(10004);
        // Null when the layout has no view with id 10004, in which case the dialog has no close
        // handler.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notifier is looked up when the button is clicked, not when the dialog is
                    // built, so one set later is still used.
                    if (Platform.getInstance().getExitNotifier() != null) {
                        Platform.getInstance().getExitNotifier().onSuccess();
                    }
                }
            });
        }
    }


    /**
     * Same setup as the activity constructor, but the theme, resources and package name come from
     * the given layout's context.
     */
    public AlertDialog(AlertDialogLayout aLayout) {

        super(aLayout.getContext(), aLayout.getContext().getResources().
                getIdentifier(
                        "qk_game_style_loading"
                        , "style"
                        , aLayout.getContext().getPackageName()));

        this.setCancelable(false);
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                return false;
            }
        });
        this.setContentView(aLayout, aLayout.getMyLayoutParams());
        //获取关闭按钮
        closeButton = this.findViewById(10004);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Platform.getInstance().getExitNotifier() != null) {
                        Platform.getInstance().getExitNotifier().onSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        // Only delegates to Dialog.show.
        super.show();
    }

    /**
     * Set by the constructors to the view with id 10004, or null if none exists.
     */
    private Button closeButton;
}
