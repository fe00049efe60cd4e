/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi.plugin;

/** What a plug-in registers; the SDK calls it at its node with that node's arguments. */
public interface Plugin {
	void callPlugin(Object... params);
}
