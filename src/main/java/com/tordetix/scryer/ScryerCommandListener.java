package com.tordetix.scryer;

/**
 * Handles page commands whose name starts with getCommandPrefix(); see ScryerCommandHandler.
 */
public interface ScryerCommandListener {
	public String getCommandPrefix();
	public String handleCommand(String commandPrefix, String param);
}
