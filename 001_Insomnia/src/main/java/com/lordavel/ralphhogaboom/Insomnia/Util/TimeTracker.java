package com.lordavel.ralphhogaboom.Insomnia.Util;

import com.lordavel.ralphhogaboom.Insomnia.Player.IPlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.World;

/**
 * Tracks when the sun sets and rises in each world, and which worlds have a pending sunrise or sunset.
 */
public class TimeTracker
{
    /**
     * Only the latest sunset and sunrise per world are kept. Each record overwrites the previous
     * one.
     */
    private HashMap<String, Long> sunsets; // String -> world name ; Long -> system time in milliseconds
    private HashMap<String, Long> sunrises;
    /**
     * Pending transitions queue up per world. A name added twice needs two checks to clear,
     * because List.remove removes a single occurrence.
     */
    private List<String> day;
    private List<String> night;

    public TimeTracker()
    {
        sunsets = new HashMap<>();
        sunrises = new HashMap<>();
        day = new LinkedList<>();
        night = new LinkedList<>();
    }

    /**
     * Records sunset. Adds the world to the night list.
     * @param world world info
     */
    public void recordSunset(World world)
    {
        String wName = world.getName();
        long time = System.currentTimeMillis();
        this.sunsets.put(wName, time);

        night.add(wName);
    }

    /**
     * Records sunrise. Adds the world to the day list.
     * @param world world info
     */
    public void recordSunrise(World world)
    {
        String wName = world.getName();
        long time = System.currentTimeMillis();
        this.sunrises.put(wName, time);

        day.add(wName);
    }


    /**
     * Returns if a sunrise was recorded for the world and not yet handled, and marks it as handled.
     * @param world world name/information
     * @return first check since sunrise or not
     */
    public boolean isFirstDay(World world)
    {
        // This check consumes the pending sunrise: a second call in the same loop returns false.
        return day.remove(world.getName());
    }

    /**
     * Returns if a sunset was recorded for the world and not yet handled, and marks it as handled.
     * @param world world name/information
     * @return first check since sunset or not
     */
    public boolean isFirstNight(World world)
    {
        return night.remove(world.getName());
    }

    /**
     * returns the length of the night in milliseconds if both a sunset and a sunrise were recorded. Otherwise, returns -1.
     * @param world world name/information
     * @return the night-time length
     */
    public long getNightLength(World world)
    {
        Long sunset = sunsets.get(world.getName());
        Long sunrise = sunrises.get(world.getName());

        if (sunset == null || sunrise == null)
            return -1;

        // Both values are the latest ones recorded. Between a sunset and the next sunrise, the
        // sunrise is the previous morning's, so the result is negative. For example, sunset 100000
        // and sunrise 40000 give -60000.
        return sunrise - sunset;
    }

    /**
     * Returns if a player logged in before the last sunset
     * @param player the player to check.
     * @return boolean
     */
    public boolean playerOnlineLastNight(IPlayer player)
    {
        World world = player.getPlayer().getWorld();
        // Unboxing requires a sunset already recorded for the player's current world. Otherwise
        // this throws NullPointerException.
        long sunset = sunsets.get(world.getName());

        if (player.getLastLogin() < sunset)
            return true;
        return false;
    }

    /**
     * Returns if a player has slept. Accounts for logging in/out of the game while asleep.
     *
     * @param player
     * @return
     */
    public boolean playerSlept(IPlayer player)
    {
        // The times used are those of the world the player is in now, not the world they slept in.
        World world = player.getPlayer().getWorld();
        Long sunset = sunsets.get(world.getName());
        Long sunrise = sunrises.get(world.getName());

        if (sunset == null || sunrise == null) // no sunset or no sunrise recorded yet
            return false;

        // Did the player leave the bed just before sunrise?
        if (player.getLeftBedTime() > sunrise - 500)
            return true;

        // Did the player enter the bed before the last sunset?
        if (player.getEnteredBedTime() < sunset)
            return false;

        // Reached only when the bed was entered at or after the last sunset. Sleeping at least
        // half the night counts as slept: with a 600000 ms night, 300000 ms of sleep is enough.
        long nightLength = getNightLength(world);
        long sleepLength = player.getSleepTime();

        if (sleepLength >= nightLength / 2)
            return true;

        return false;
    }

}
