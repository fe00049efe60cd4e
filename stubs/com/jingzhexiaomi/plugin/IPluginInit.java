/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi.plugin;

/** The class a plug-in names in the app's manifest; GameApplication creates it at start. */
public interface IPluginInit {
	void registerPlugins(PluginManager manager);
}
