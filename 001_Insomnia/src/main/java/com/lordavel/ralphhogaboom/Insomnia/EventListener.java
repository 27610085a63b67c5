/*
 * Forwards Bukkit login, quit and bed events to the matching IPlayer from the plugin's
 * PlayerManager, skipping players without the insomnia.play permission. Bed events are also
 * skipped in worlds the ConfigHandler ignores, so only players in configured worlds reach enterBed
 * and leaveBed.
 */
package com.lordavel.ralphhogaboom.Insomnia;

import com.lordavel.ralphhogaboom.Insomnia.Config.ConfigHandler;
import com.lordavel.ralphhogaboom.Insomnia.Player.IPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EventListener implements Listener {
	/**
	 * This is read at construction, so the listener must be created after Main has set up its
	 * ConfigHandler, as onEnable does.
	 */
	ConfigHandler config = Main.getPlugin().getConfigHandler();

	public EventListener(Main instance) {
	}

	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event) {
		Player bPlayer = event.getPlayer();
		if(!bPlayer.hasPermission("insomnia.play")) {
			return;
		}
		// Passes true here, unlike the bed handlers, which use the single-argument lookup.
		IPlayer player = Main.getPlugin().getPlayerManager()
				.getPlayer(bPlayer, true);
		player.login();
	}

	@EventHandler
	public void onPlayerLogout(PlayerQuitEvent event) {
		Player bPlayer = event.getPlayer();
		if(!bPlayer.hasPermission("insomnia.play")) {
			return;
		}
		IPlayer player = Main.getPlugin().getPlayerManager()
				.getPlayer(bPlayer, true);
		player.logout();
	}
	
	@EventHandler
	public void onSleep(PlayerBedEnterEvent event) {
		Player bPlayer = event.getPlayer();
		if(!bPlayer.hasPermission("insomnia.play")) {
			return;
		}
		// The world checked is the player's current world, which is also the one passed to
		// enterBed.
		if(config.ignoreWorld(bPlayer.getWorld())) {
			return;
		}
		IPlayer player = Main.getPlugin().getPlayerManager()
				.getPlayer(bPlayer);
		player.enterBed(bPlayer.getWorld());
	}
	
	@EventHandler
	public void onWakeup(PlayerBedLeaveEvent event) {
		Player bPlayer = event.getPlayer();
		if(!bPlayer.hasPermission("insomnia.play")) {
			return;
		}
		if(config.ignoreWorld(bPlayer.getWorld())) {
			return;
		}
		IPlayer player = Main.getPlugin().getPlayerManager()
				.getPlayer(bPlayer);
		player.leaveBed(bPlayer.getWorld());
	}
}
