/*
 * Brings the plugin's saved config up to LATEST_VERSION by applying each migration step whose
 * version the file is below, in ascending order, then stamping the new version and saving.
 */
package com.lordavel.ralphhogaboom.Insomnia.Config;

import com.lordavel.ralphhogaboom.Insomnia.Main;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigUpdater {

	public static double LATEST_VERSION = 0.3;

	private ConfigUpdater() {
	}

	public static void checkUpdateConfig() {
		Main plugin = Main.getPlugin();
		Logger log = plugin.getLogger();

		FileConfiguration config = plugin.getConfig();
		// A file without a version key is treated as 0.1, so it runs every step.
		double version = config.getDouble("version", 0.1);
		log.info("Current config version: " + version + ". Latest: "
				+ LATEST_VERSION);

		// Each step upgrades from an older version; later steps run after earlier ones
		if (version < 0.2) {
			update01To02(config);
		}
		if (version < 0.3) {
			updateShowMessages(config);
		}
		
		// This runs even when no step applied, so the saved version is always the latest.
		config.set("version", LATEST_VERSION);
		plugin.saveConfig();
	}

	// 0.1 -> 0.2
	private static void update01To02(Configuration config) {
		List<String> worlds = new LinkedList<>();
		worlds.add(config.getString("world"));

		// Setting null removes the old single-world key.
		config.set("world", null);
		config.set("worlds", worlds);
	}
	
	private static void updateShowMessages(Configuration config) {
		config.createSection("showMessages");
		config.set("showMessages", true);
	}
}
