package com.lordavel.ralphhogaboom.Insomnia.Runnables;

import com.lordavel.ralphhogaboom.Insomnia.Config.ConfigHandler;
import com.lordavel.ralphhogaboom.Insomnia.Main;
import com.lordavel.ralphhogaboom.Insomnia.Player.IPlayer;
import com.lordavel.ralphhogaboom.Insomnia.Player.PlayerManager;
import com.lordavel.ralphhogaboom.Insomnia.Util.TimeTracker;
import com.lordavel.ralphhogaboom.Insomnia.Util.Util;

import java.util.logging.Logger;

import org.bukkit.World;

/**
 * Handles sunrise, sunset and periodic effect checks for a world.
 *
 */
public class WorldRunnable implements Runnable
{

    /**
     * The plugin instance is fetched once, when the field is initialised, so every collaborator
     * below comes from that same instance.
     */
    private Main plugin = Main.getPlugin();
    private ConfigHandler config;
    private Logger log;
    private TimeTracker timeTracker;
    private PlayerManager playerManager;

    private World world;

    /**
     * Denotes how many world-loops before status effects should be re-applied.
     * These are used to make sure the status effects applied are accurate for the time of day.
     */
    private int effectAfter;


    /**
     * One runnable per world. effectAfter starts at 0, so a runnable created during the night
     * applies effects on its first night loop, with no delay.
     */
    public WorldRunnable(World world)
    {
        timeTracker = plugin.getTimeTracker();
        config = plugin.getConfigHandler();
        log = plugin.getLogger();
        playerManager = plugin.getPlayerManager();
        this.world = world;

    }

    @Override
    public void run()
    {
        // Check on sunrise
        if (timeTracker.isFirstDay(world))
        {
            if (config.doDebug())
                log.info("Just became daytime; checking for tired players.");

            for (IPlayer player : playerManager.getPlayers())
            {
                player.checkSleep();
            }

            // The sunrise loop only checks sleep. Day effects begin on the next loop.
            return;
        }

        // Check on sunset
        else if (timeTracker.isFirstNight(world))
        {
            // Inform all applicable players
            if (config.doDebug())
                log.info("Just became night-time.");

            for (IPlayer player : playerManager.getPlayers())
            {
                player.checkInform();
            }

            // Wait 12 world-loops before applying effects at night.
            effectAfter = 12;
        }

        // During the day, check effects on every loop.
        else if (Util.isDay(world))
        {
            checkApplyEffect();
        }

        // At night, count down effectAfter and check effects once it reaches zero.
        else if (! Util.isDay(world))
        {
            // The counter stops at zero rather than going negative. Once the delay is over,
            // effects are re-applied on every remaining night loop until sunrise.
            if (effectAfter > 0)
                effectAfter--;

            if (effectAfter == 0)
            {
                checkApplyEffect();
            }

        }
    }

    /**
     * Apply effects to all eligible players.
     */
    private void checkApplyEffect()
    {
        for (IPlayer player : plugin.getPlayerManager().getPlayers())
        {
            player.checkApplyEffect();
        }
    }

}
