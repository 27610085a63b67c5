// Stand-in for the Bukkit API (not served by any registry here): only the members Insomnia calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
	Server getServer();

	Logger getLogger();

	File getDataFolder();
}
