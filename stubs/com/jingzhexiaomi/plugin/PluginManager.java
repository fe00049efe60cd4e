/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi.plugin;

import java.util.EnumMap;
import java.util.Map;

/** One plug-in a node; a later registration at the same node replaces the earlier one. */
public class PluginManager {
	private static final PluginManager instance = new PluginManager();
	private final Map<PluginNode, Plugin> plugins = new EnumMap<PluginNode, Plugin>(PluginNode.class);

	public static PluginManager getInstance() {
		return instance;
	}

	public synchronized void registerPlugin(PluginNode node, Plugin plugin) {
		plugins.put(node, plugin);
	}

	public void callPlugin(PluginNode node, Object... params) {
		Plugin plugin;
		synchronized (this) {
			plugin = plugins.get(node);
		}
		if (plugin != null)
			plugin.callPlugin(params);
	}
}
