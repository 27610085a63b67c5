// Stand-in for the Bukkit API (not served by any registry here): only the members Insomnia calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String node);
}
