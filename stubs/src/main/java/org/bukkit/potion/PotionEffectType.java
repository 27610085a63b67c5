// Stand-in for the Bukkit API (not served by any registry here): only the members Insomnia calls.
package org.bukkit.potion;

public enum PotionEffectType {
	SLOW, CONFUSION, WEAKNESS, BLINDNESS
}
