// Stand-in for the Bukkit API (not served by any registry here): only the members Insomnia calls.
package org.bukkit;

public interface World {
	enum Environment {
		NORMAL, NETHER, THE_END
	}

	String getName();

	/** Time of day in ticks, 0 to 23999. */
	long getTime();

	Environment getEnvironment();
}
