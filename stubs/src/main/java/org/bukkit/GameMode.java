// Stand-in for the Bukkit API (not served by any registry here): only the members Insomnia calls.
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE, SPECTATOR
}
