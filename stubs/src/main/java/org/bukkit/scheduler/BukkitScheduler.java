// Stand-in for the Bukkit API (not served by any registry here): only the members Insomnia calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server's tick loop: first after delay ticks, then every period ticks.
 * Both return the task's id.
 */
public interface BukkitScheduler {
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

	int runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
