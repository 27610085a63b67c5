// Part of the stand-in Minecraft server (none is served by any registry here).
package stubs.server;

import org.bukkit.World;

/**
 * A world with a name, an environment and a time of day.
 */
public class StandInWorld implements World {
	private final String name;
	private final Environment environment;
	long time;

	StandInWorld(String name, Environment environment) {
		this.name = name;
		this.environment = environment;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public Environment getEnvironment() {
		return environment;
	}
}
