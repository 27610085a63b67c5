// Stand-in for the Bukkit API (not served by any registry here): only the members Insomnia calls.
package org.bukkit.command;

/**
 * A command declared in plugin.yml; the server hands it to the executor the plugin sets.
 */
public class PluginCommand extends Command {
	private CommandExecutor executor;

	public PluginCommand(String name) {
		super(name);
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public CommandExecutor getExecutor() {
		return executor;
	}
}
