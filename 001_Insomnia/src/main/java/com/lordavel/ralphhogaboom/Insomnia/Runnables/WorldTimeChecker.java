package com.lordavel.ralphhogaboom.Insomnia.Runnables;

import com.lordavel.ralphhogaboom.Insomnia.Main;
import com.lordavel.ralphhogaboom.Insomnia.Util.TimeTracker;
import com.lordavel.ralphhogaboom.Insomnia.Util.Util;

import org.bukkit.World;

/**
 * Checks if it is day-time. If it goes from not-day to day or vise-versa then it records it in TimeTracker.
 *
 */
public class WorldTimeChecker implements Runnable
{

    private World world;
    private TimeTracker timeTracker;
    private boolean lastCheckDay;

    /**
     * Constructor for WorldTimeChecker
     * @param world
     */
    public WorldTimeChecker(World world)
    {
        this.world = world;
        this.timeTracker = Main.getPlugin().getTimeTracker();
        // Seeded from the current state so that creating the checker does not itself record a
        // sunrise or sunset.
        this.lastCheckDay = Util.isDay(world);
    }

    @Override
    public void run()
    {
        // The flag flips before recording, so each change between day and night is recorded
        // exactly once.
        if (Util.isDay(world) && ! lastCheckDay)
        {
            lastCheckDay = true;
            timeTracker.recordSunrise(world);
        }
        else if (! Util.isDay(world) && lastCheckDay)
        {
            lastCheckDay = false;
            timeTracker.recordSunset(world);
        }
    }
}
