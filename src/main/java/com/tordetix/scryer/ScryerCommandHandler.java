/*
 * Routes a command string from the web page to the first registered ScryerCommandListener whose
 * prefix it starts with, in registration order, returning that listener's answer.
 */
package com.tordetix.scryer;

import java.util.Vector;

public class ScryerCommandHandler {
	protected static Vector<ScryerCommandListener> commandListeners = new Vector<ScryerCommandListener>();
	public static void addCommandListener(ScryerCommandListener l) {
		commandListeners.remove(l);
		commandListeners.add(l);
	}
	public static void removeCommandListener(ScryerCommandListener l) {
		commandListeners.remove(l);
	}

	/**
	 * With listeners for "pay" and "pay:ali", "pay:ali:1" goes to whichever was registered first;
	 * no match or any thrown error yields "".
	 */
	public static String handleCommand(String commandPrefix,String param) {
		try {
			for (int i = 0; i < commandListeners.size(); i++) {
				if (commandPrefix.startsWith(commandListeners.get(i)
						.getCommandPrefix()))
					return commandListeners.get(i).handleCommand(commandPrefix, param);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return "";
	}

}
