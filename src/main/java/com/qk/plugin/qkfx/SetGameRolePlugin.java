package com.qk.plugin.qkfx;

import android.app.Activity;
import android.util.Log;

import com.jingzhexiaomi.plugin.Plugin;

/**
 * Called by the SDK at SET_GAME_ROLE with the activity and the role; shows the qkfx AlertDialog.
 */
public class SetGameRolePlugin implements Plugin {

    @Override
    public void callPlugin(Object... params) {
        Log.d(Manager.TAG, "setGameRole");
        final Activity activity = (Activity) params[0];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog(activity).show();
            }
        });
    }
}
