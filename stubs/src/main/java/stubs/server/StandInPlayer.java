// Part of the stand-in Minecraft server (none is served by any registry here).
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A player known to the server. The id comes from the name, as on a server in offline mode, so
 * the same name is the same player after a restart. Chat lines and effects are printed.
 */
public class StandInPlayer implements Player {
	private final StandInServer server;
	private final String name;
	private final UUID id;
	final Map<String, Boolean> permissions = new HashMap<>();
	final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	final Map<PotionEffectType, Long> effectEnds = new HashMap<>();
	/** Every chat line this player got, in order. */
	public final List<String> messages = new ArrayList<>();
	World world;
	GameMode gameMode = GameMode.SURVIVAL;
	boolean online;
	boolean sleeping;

	StandInPlayer(StandInServer server, String name, World world) {
		this.server = server;
		this.name = name;
		this.world = world;
		this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return id;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		server.print("[" + name + "] " + message.replaceAll("\u00a7.", ""));
	}

	/** An explicit grant or denial first, else the permission's default in plugin.yml. */
	@Override
	public boolean hasPermission(String node) {
		Boolean granted = permissions.get(node);
		return granted != null ? granted : server.permissionDefault(node);
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public GameMode getGameMode() {
		return gameMode;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	@Override
	public boolean isSleeping() {
		return sleeping;
	}

	@Override
	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		effectEnds.put(effect.getType(), server.currentTick + effect.getDuration());
		server.print("[" + name + "] effect " + effect);
		return true;
	}

	@Override
	public void removePotionEffect(PotionEffectType type) {
		if (effects.remove(type) != null) {
			server.print("[" + name + "] effect " + type + " removed");
		}
	}

	@Override
	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<>(effects.values());
	}

	/** Drops the effects whose time is up. */
	void expireEffects() {
		effects.keySet().removeIf(type -> effectEnds.get(type) <= server.currentTick);
	}
}
