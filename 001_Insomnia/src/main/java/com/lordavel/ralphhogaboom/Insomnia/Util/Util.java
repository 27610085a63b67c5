package com.lordavel.ralphhogaboom.Insomnia.Util;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * Misc. utilities for Insomnia.
 *
 */
public class Util
{
    /**
     * Tick values within the 24000-tick day returned by World.getTime.
     */
    public static final long SUNSET_TIME = 12541; // in game ticks after sunrise, this is when the sunsets.
    public static final long SUNRISE_TIME = 23458; // in game ticks after sunrise, this is when the sun rises.

    /**
     * 23458 - 12541 = 10917 ticks. Integer division makes HALF_NIGHT_LENGTH 5458.
     */
    public static final long NIGHT_LENGTH = SUNRISE_TIME - SUNSET_TIME;
    public static final long HALF_NIGHT_LENGTH = NIGHT_LENGTH / 2;

    /**
     * Private constructor to prohibit instantiation.
     */
    private Util() { }

    /**
     * Checks if it is day in a world.
     *
     * @param world world name
     * @return if it is day in the world or not.
     */
    public static boolean isDay(String world)
    {
        // Bukkit.getWorld returns null for an unknown name, and the overload below then throws
        // NullPointerException.
        return isDay(Bukkit.getWorld(world));
    }

    /**
     * Checks if it is "day" in this world based on the ticks count
     *
     * @param world
     * @return
     */
    public static boolean isDay(World world)
    {
        long time = world.getTime();
        // Both bounds are inclusive: ticks 12541 through 23458 count as night.
        if (time >= SUNSET_TIME && time <= SUNRISE_TIME)
            return false;

        return true;
    }
}
