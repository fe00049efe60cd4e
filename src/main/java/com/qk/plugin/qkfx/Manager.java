/*
 * Registers a SetGameRolePlugin under PluginNode.SET_GAME_ROLE when the plugin manager calls
 * registerPlugins, logging each call under the tag plugin.qkfx.
 */
package com.qk.plugin.qkfx;

import android.util.Log;

import com.jingzhexiaomi.plugin.IPluginInit;
import com.jingzhexiaomi.plugin.PluginManager;
import com.jingzhexiaomi.plugin.PluginNode;

public class Manager implements IPluginInit {

    public static final String TAG = "plugin.qkfx";

    @Override
    public void registerPlugins(PluginManager obj) {
        Log.d(TAG, "registerPlugins");
        obj.registerPlugin(PluginNode.SET_GAME_ROLE, new SetGameRolePlugin());
    }
}
