/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi.plugin;

/** The points of the SDK at which a plug-in is called. */
public enum PluginNode {
	SET_GAME_ROLE
}
