// Stand-in for the Bukkit API (not served by any registry here): only the members Insomnia calls.
package org.bukkit.entity;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends CommandSender {
	UUID getUniqueId();

	String getDisplayName();

	World getWorld();

	GameMode getGameMode();

	boolean isOnline();

	boolean isSleeping();

	boolean addPotionEffect(PotionEffect effect);

	void removePotionEffect(PotionEffectType type);

	/** A copy: removing effects while iterating it is safe. */
	Collection<PotionEffect> getActivePotionEffects();
}
