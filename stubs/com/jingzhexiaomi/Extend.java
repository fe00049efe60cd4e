/* Stand-in for the channel SDK (com.jingzhexiaomi), which is not served here: only the members the app calls. */
package com.jingzhexiaomi;

public class Extend {
	/** The stand-in's own channel type. */
	public static final int CHANNEL_TYPE = 0;
	private static final Extend instance = new Extend();

	public static Extend getInstance() {
		return instance;
	}

	public int getChannelType() {
		return CHANNEL_TYPE;
	}
}
