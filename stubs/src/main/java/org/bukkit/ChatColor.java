// Stand-in for the Bukkit API (not served by any registry here): only the members Insomnia calls.
package org.bukkit;

/**
 * Chat formatting codes; each prints as the section sign followed by its code.
 */
public enum ChatColor {
	AQUA('b'), GREEN('a'), WHITE('f'), YELLOW('e'), ITALIC('o');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
