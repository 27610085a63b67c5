/*
 * Passes Bukkit player events to the plugin's IPlayer objects: login and quit call login() and
 * logout(), and entering or leaving a bed calls enterBed or leaveBed with the player's current
 * world. Every handler first drops players who lack the insomnia.play permission. The two bed
 * handlers also drop worlds that the config says to ignore. Players are looked up on each event
 * through the shared PlayerManager from Main; the session handlers use the two-argument getPlayer
 * with true, and the bed handlers use the one-argument form.
 */
package com.lordavel.ralphhogaboom.Insomnia;

import com.lordavel.ralphhogaboom.Insomnia.Config.ConfigHandler;
import com.lordavel.ralphhogaboom.Insomnia.Player.IPlayer;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EventListener implements Listener
{
    /**
     * Captured once in the constructor, so Main must build its ConfigHandler before creating this
     * listener, and a handler replaced later would not be seen here.
     */
    ConfigHandler config;

    /**
     * The instance argument is not stored; the config comes from the static plugin reference,
     * which Main sets at the start of onEnable.
     */
    public EventListener(Main instance)
    {
        config = Main.getPlugin().getConfigHandler();
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event)
    {
        Player bPlayer = event.getPlayer();
        if (!bPlayer.hasPermission("insomnia.play"))
        {
            return;
        }
        IPlayer player = Main.getPlugin().getPlayerManager()
                .getPlayer(bPlayer, true);

        player.login();
    }

    @EventHandler
    public void onPlayerLogout(PlayerQuitEvent event)
    {
        Player bPlayer = event.getPlayer();
        if (!bPlayer.hasPermission("insomnia.play"))
        {
            return;
        }
        IPlayer player = Main.getPlugin().getPlayerManager()
                .getPlayer(bPlayer, true);
        player.logout();
    }

    @EventHandler
    public void onSleep(PlayerBedEnterEvent event)
    {
        Player bPlayer = event.getPlayer();
        if (!bPlayer.hasPermission("insomnia.play"))
        {
            return;
        }
        // Checked after the permission test, so an ignored world ends the event before any player
        // lookup.
        if (config.ignoreWorld(bPlayer.getWorld()))
        {
            return;
        }
        IPlayer player = Main.getPlugin().getPlayerManager()
                .getPlayer(bPlayer);
        // The world is read from the player when the event fires, so the player object receives
        // the world where the bed was entered.
        player.enterBed(bPlayer.getWorld());
    }

    @EventHandler
    public void onWakeup(PlayerBedLeaveEvent event)
    {
        Player bPlayer = event.getPlayer();
        if (!bPlayer.hasPermission("insomnia.play"))
        {
            return;
        }
        if (config.ignoreWorld(bPlayer.getWorld()))
        {
            return;
        }
        IPlayer player = Main.getPlugin().getPlayerManager()
                .getPlayer(bPlayer);

        player.leaveBed(bPlayer.getWorld());
    }

    @SuppressWarnings("unused")
    private void showCmdTxt(Player sender, String language, int Message)
    {
        if (language.equalsIgnoreCase("en-us"))
        {
            switch (Message)
            {
                case 0:
                    sender.sendMessage(ChatColor.ITALIC + "Error: This command must be run by players in game.");
                    break;

                case 1:
                    sender.sendMessage("");
                    sender.sendMessage(ChatColor.YELLOW + "You didn't get quite enough sleep - try again by going to bed earlier tonight.");
                    break;

                case 2:
                    sender.sendMessage("");
                    sender.sendMessage(ChatColor.YELLOW + "You awake feeling fully refreshed!");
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
        else {
            sender.sendMessage("$#@^! Il8n error.");
        }
    }
}
