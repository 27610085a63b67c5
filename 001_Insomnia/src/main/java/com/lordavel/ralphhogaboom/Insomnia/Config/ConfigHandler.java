/*
 * Holds the plugin's settings, read from a Bukkit Configuration once load runs. Until then every
 * field is unset and worlds is null, so the getters and ignoreWorld need load first. load refuses
 * a config whose version differs from ConfigUpdater.LATEST_VERSION, so the updater must already
 * have run on the same config. After reading, it prunes the world list to worlds that are loaded
 * and of NORMAL environment, and ignoreWorld then treats every world outside that pruned list as
 * ignored.
 */
package com.lordavel.ralphhogaboom.Insomnia.Config;

import com.lordavel.ralphhogaboom.Insomnia.Main;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.Configuration;

public class ConfigHandler {
	private Configuration config;

	private boolean debug;
	private String language;
	private int ignoreBelowLevel;
	private int mustSleepAfter;
	private List<String> worlds;
	private boolean showMessages;

	public ConfigHandler(Configuration config) {
		this.config = config;
	}
	
	public void load() {
		double version = config.getDouble("version");
		// This is an exact double match, so a file at 0.2, or one with no version key (read as
		// 0.0), throws here.
		if(version != ConfigUpdater.LATEST_VERSION) {
			throw new RuntimeException(
					"Config was not of expected version. Expected " + ConfigUpdater.LATEST_VERSION
					+ ", got " + version);
		}

		debug = config.getBoolean("debug");
		language = config.getString("language");
		ignoreBelowLevel = config.getInt("ignoreBelowLevel");
		mustSleepAfter = config.getInt("mustSleepAfter");
		worlds = config.getStringList("worlds");
		showMessages = config.getBoolean("showMessages");
		
		checkWorlds();

		if (debug) {
			logConfig();
		}
	}
	
	private void checkWorlds() {
		Logger log = Main.getPlugin().getLogger();
		// Loops over an array copy, so removing entries from worlds inside the loop does not
		// disturb the iteration.
		for(String worldName : getWorldNames()) {
			if(!checkWorld(worldName, log)) {
				worlds.remove(worldName);
			}
		}
	}

	private boolean checkWorld(String worldName, Logger log) {
		World world = Bukkit.getWorld(worldName);
		if(world == null) {
			log.warning("World " + worldName + " was specified in the config but doesn't exist.");
			return false;
		}
		World.Environment environment = world.getEnvironment();
		if(environment != World.Environment.NORMAL) {
			log.warning("World " + worldName + " was specified in the config but is an invalid type. "
					+ "Expecting NORMAL, but it appears to be " + environment);
			return false;
		}
		return true;
	}

	private void logConfig() {
		Logger log = Main.getPlugin().getLogger();
		log.info("debug: " + debug);
		log.info("language: " + language);
		log.info("ignoreBelowLevel: " + ignoreBelowLevel);
		log.info("mustSleepAfter: " + mustSleepAfter);
		log.info("worlds: " + worlds);
	}

	/*
	 * Getters
	 */
	public boolean doDebug() {
		return debug;
	}
	
	public boolean showMessages() {
		return showMessages;
	}

	public String getLanguage() {
		return language;
	}

	public int getIgnoreBelowLevel() {
		return ignoreBelowLevel;
	}

	public int getMustSleepAfter() {
		return mustSleepAfter;
	}
	
	public boolean getShowMessages() {
		return showMessages;
	}
	
	public String[] getWorldNames() {
		return worlds.toArray(new String[worlds.size()]);
	}
	
	public boolean ignoreWorld(World world) {
		return ignoreWorld(world.getName());
	}
	
	public boolean ignoreWorld(String worldName) {
		// The lookup is case-sensitive, and if the list is empty after pruning, every world is
		// ignored.
		return !worlds.contains(worldName);
	}
}
