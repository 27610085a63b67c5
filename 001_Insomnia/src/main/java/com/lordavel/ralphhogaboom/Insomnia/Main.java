/*
 * Plugin entry point that wires the rest together at enable time. onEnable publishes the static
 * instance first, because ConfigUpdater, ConfigHandler and EventListener all reach the plugin
 * through getPlugin. It then migrates and loads the config, builds the tracker, player manager and
 * SQL helper, loads stored players, registers the listener and starts two repeating tasks per
 * configured world. onDisable clears the static reference and closes the SQL helper.
 */
package com.lordavel.ralphhogaboom.Insomnia;

import com.lordavel.ralphhogaboom.Insomnia.Config.ConfigHandler;
import com.lordavel.ralphhogaboom.Insomnia.Config.ConfigUpdater;
import com.lordavel.ralphhogaboom.Insomnia.Player.PlayerManager;
import com.lordavel.ralphhogaboom.Insomnia.Runnables.WorldRunnable;
import com.lordavel.ralphhogaboom.Insomnia.Runnables.WorldTimeChecker;
import com.lordavel.ralphhogaboom.Insomnia.Util.SQLHelper;
import com.lordavel.ralphhogaboom.Insomnia.Util.TimeTracker;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Main extends JavaPlugin {
	private static Main plugin;

	private ConfigHandler configHandler;
	private PlayerManager playerManager;
	private SQLHelper sqlHelper;
	private TimeTracker timeTracker;

	public static Main getPlugin() {
		return plugin;
	}

	/*
	 * Events
	 */
	public void onEnable() {
		plugin = this;

		saveDefaultConfig();

		// The handler keeps the same FileConfiguration that the updater edits next, so load sees
		// the migrated values; swapping these two calls would make load throw on an older file.
		configHandler = new ConfigHandler(getConfig());
		ConfigUpdater.checkUpdateConfig();
		configHandler.load();

		timeTracker = new TimeTracker();

		playerManager = new PlayerManager();

		sqlHelper = new SQLHelper(getDataFolder(), "insomnia");
		sqlHelper.loadPlayers();

		registerEvents(new EventListener(this));

		BukkitScheduler scheduler = Bukkit.getScheduler();

		// The names are already pruned to loaded NORMAL worlds, so getWorld found each one during
		// load.
		for (String worldName : configHandler.getWorldNames()) {
			World world = Bukkit.getWorld(worldName);

			createRunnables(scheduler, world);
		}
	}

	public void onDisable() {
		plugin = null;

		sqlHelper.close();
	}

	/*
	 * Getters
	 */
	public ConfigHandler getConfigHandler() {
		return configHandler;
	}

	public PlayerManager getPlayerManager() {
		return playerManager;
	}

	public SQLHelper getSQLHelper() {
		return sqlHelper;
	}

	public TimeTracker getTimeTracker() {
		return timeTracker;
	}

	/*
	 * Other methods
	 */
	private void createRunnables(BukkitScheduler scheduler, World world) {
		Runnable dayRunnable = new WorldRunnable(world);
		Runnable timeChecker = new WorldTimeChecker(world);
		
		// Both tasks start at once on the main thread; the day runnable repeats every 50 ticks and
		// the time checker every tick.
		scheduler.scheduleSyncRepeatingTask(this, dayRunnable, 0L, 50L);
		scheduler.runTaskTimer(this, timeChecker, 0L, 1L);
	}

	private void registerEvents(Listener... listeners) {
		for (Listener listener : listeners) {
			Bukkit.getServer().getPluginManager()
					.registerEvents(listener, this);
		}
	}

	/*
	 * Methods below here delegate to the config handler.
	 */

	/**
	 * @deprecated use getConfigHandler().doDebug()
	 */
	@Deprecated
	public boolean doDebug() {
		return getConfigHandler().doDebug();
	}

	/**
	 * @deprecated use getConfigHandler().getLanguage()
	 */
	@Deprecated
	public String getLanguage() {
		return getConfigHandler().getLanguage();
	}

	public boolean showMessages() {
		return getConfigHandler().showMessages();
	}
}
