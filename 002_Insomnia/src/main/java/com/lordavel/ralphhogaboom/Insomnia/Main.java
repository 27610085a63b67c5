/*
 * Plugin entry point that builds the shared services in order and exposes them through getters and
 * a static getPlugin reference used by the other classes. onEnable sets that reference, writes and
 * loads the config, creates the time tracker and player manager, and loads stored players through
 * SQLHelper. It then registers the event listener and the refresh command and starts two repeating
 * tasks for each configured world. onDisable clears the reference and closes the database helper.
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
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Main extends JavaPlugin
{
    /**
     * Static handle set in onEnable and cleared in onDisable; getPlugin returns null outside that
     * window.
     */
    private static Main plugin;
    private ConfigHandler configHandler;
    private PlayerManager playerManager;
    private SQLHelper sqlHelper;
    private TimeTracker timeTracker;

    public static Main getPlugin()
    {
        return plugin;
    }

    @Override
    public void onEnable()
    {
        // Must come first, because EventListener's constructor and Commands.sqlConnection reach
        // the plugin's services through getPlugin.
        plugin = this;
        // Writes the bundled config.yml to the data folder only when no file exists yet, so
        // getConfig has values to read.
        saveDefaultConfig();

        configHandler = new ConfigHandler(getConfig());
        // Runs after the handler is built and before load(), so load reads the config only after
        // this check has run.
        ConfigUpdater.checkUpdateConfig();
        configHandler.load();

        timeTracker = new TimeTracker();
        playerManager = new PlayerManager();

        // create an instance of the SQLHelper and load in the players.
        sqlHelper = new SQLHelper(this.getDataFolder(), "insomnia");
        // The player manager and time tracker are created above, so both already exist when the
        // stored players are loaded.
        sqlHelper.loadPlayers();
        // The listener is built after configHandler is set, because its constructor copies the
        // handler.
        registerEvents(new EventListener(this));
        getCommand("refresh").setExecutor(new Commands(this));

        BukkitScheduler scheduler = Bukkit.getScheduler();
        // This statement cycles through all the worlds listed in the config
        // and creates the tasks for each of them.
        for (String worldName : configHandler.getWorldNames())
        {
            // Bukkit.getWorld returns null for a name with no loaded world, and that value is
            // passed on to the runnables as is.
            World world = Bukkit.getWorld(worldName);
            createRunnables(scheduler, world);
        }
    }

    @Override
    public void onDisable()
    {
        // Cleared before the database closes, so getPlugin already returns null while close runs.
        plugin = null;
        sqlHelper.close();
    }

    public ConfigHandler getConfigHandler()
    {
        return this.configHandler;
    }

    public PlayerManager getPlayerManager()
    {
        return this.playerManager;
    }

    public SQLHelper getSQLHelper()
    {
        return this.sqlHelper;
    }

    public TimeTracker getTimeTracker()
    {
        return this.timeTracker;
    }

    private void createRunnables(BukkitScheduler scheduler, World world)
    {
        Runnable dayRunnable = new WorldRunnable(world);
        Runnable timeChecker = new WorldTimeChecker(world);

        // WorldRunnable starts at once and then repeats every 50 ticks, which is 2.5 seconds at
        // the usual 20 ticks per second; both tasks run on the main server thread.
        scheduler.scheduleSyncRepeatingTask(this, dayRunnable, 0L, 50L);
        // WorldTimeChecker runs every tick, so each listed world gets one slow task and one
        // per-tick task.
        scheduler.runTaskTimer(this, timeChecker, 0L, 1L);
    }

    @SuppressWarnings("unused")
    private void showCmdTxt(Player sender, String language, int Message)
    {
        if (language.equalsIgnoreCase("en-us"))
        {
            switch (Message)
            {
                case 0:
                    sender.sendMessage(ChatColor.ITALIC
                            + "Error: This command must be run by players in game.");
                    break;
                case 5:
                    sender.sendMessage("");
                    sender.sendMessage(ChatColor.YELLOW + "You are become increasingly underslept. "
                            + "Players must sleep regularly in a bed to avoid the effects of insomnia.");
                    break;
                default:
                    sender.sendMessage("$#@^! Il8n error.");
                    break;
            }
        }
        else if (language.equalsIgnoreCase("es-mx"))
        {
            switch (Message)
            {
                case 0:
                    sender.sendMessage("Error: Este comando se debe ejecutar por los jugadores en el juego.");
                    break;

                default:
                    sender.sendMessage("$#@^! Il8n error.");
                    break;
            }
        }
        else
        {
            sender.sendMessage("$#@^! Il8n error.");
        }
    }

    /**
     * Each listener is registered with this plugin as its owner, so Bukkit drops the listener when
     * the plugin is disabled.
     */
    private void registerEvents(Listener... listeners)
    {
        for (Listener listener : listeners)
        {
            Bukkit.getServer().getPluginManager()
                    .registerEvents(listener, this);
        }
    }

    @Deprecated
    public boolean doDebug()
    {
        return getConfigHandler().doDebug();
    }

    @Deprecated
    public String getLanguage()
    {
        return getConfigHandler().getLanguage();
    }

    /**
     * Reads the value through the ConfigHandler on each call, so it follows the handler's current
     * state.
     */
    public boolean showMessages()
    {
        return getConfigHandler().showMessages();
    }
}
