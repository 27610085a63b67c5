// The stand-in Minecraft server (none is served by any registry here): it plays the host's part
// for a plugin, with three worlds, players typed in at the console, events, a tick loop and the
// scheduler. It is no game: nothing moves unless a line says so.
package stubs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Usage: java -jar stubs.jar PLUGIN.jar... then one line of input at a time (see run).
 * Plugins keep their data in plugins/NAME/ under the root folder.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
	private record EventMethod(Listener listener, Method method) {
	}

	private static class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private final File root;
	private final PrintStream out;
	private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final Map<String, Object> permissionDefaults = new HashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<EventMethod> eventMethods = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	long currentTick;

	private final CommandSender console = new CommandSender() {
		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message) {
			print("[console] " + message.replaceAll("\u00a7.", ""));
		}

		@Override
		public boolean hasPermission(String node) {
			return true;
		}
	};

	public StandInServer(File root, PrintStream out) {
		this.root = root;
		this.out = out;
		worlds.put("world", new StandInWorld("world", World.Environment.NORMAL));
		worlds.put("world_nether", new StandInWorld("world_nether", World.Environment.NETHER));
		worlds.put("world_the_end", new StandInWorld("world_the_end", World.Environment.THE_END));
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		for (String jar : args) {
			try {
				server.load(new File(jar));
			} catch (Exception e) {
				server.report("Could not enable " + jar, e);
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				if (!server.run(line)) {
					return;
				}
			} catch (RuntimeException e) {
				server.print("Could not run '" + line + "': " + e);
			}
		}
		server.stop();
	}

	/** Reads plugin.yml from a plugin jar or classes folder, then creates and enables its main class. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File location) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { location.toURI().toURL() },
				getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		Map<String, Map<String, Object>> permissions =
				(Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
		permissions.forEach((node, permission) -> permissionDefaults.put(node, permission.get("default")));
		Map<String, PluginCommand> own = new HashMap<>();
		for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
			own.put(command, new PluginCommand(command));
		}
		commands.putAll(own);

		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
				.getDeclaredConstructor().newInstance();
		plugin.init(this, new File(root, "plugins/" + name), loader, logger, own);
		print("Enabling " + name);
		// Bukkit calls onLoad before onEnable; this stub calls only onEnable.
		plugin.onEnable();
		plugins.add(plugin);
		return plugin;
	}

	/** Disables every enabled plugin. */
	public void stop() {
		// Plugins are disabled in load order and their scheduled tasks keep running, while Bukkit
		// disables plugins in reverse order and cancels each plugin's tasks.
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
		print("Stopped");
	}

	/**
	 * Carries out one line of console input; false after stop. The lines: join NAME, quit NAME,
	 * bed NAME, wake NAME, tp NAME WORLD, gamemode NAME MODE, perm NAME NODE true|false,
	 * time TICKS, tick N, stop, and NAME /COMMAND ARGS... (NAME console for the console).
	 */
	public boolean run(String line) {
		String[] words = line.trim().split("\\s+");
		if (words.length > 1 && words[1].startsWith("/")) {
			command(words);
			return true;
		}
		switch (words[0]) {
		case "":
			break;
		case "stop":
			stop();
			return false;
		case "time":
			for (StandInWorld world : worlds.values()) {
				world.time = Long.parseLong(words[1]) % 24000;
			}
			break;
		case "tick":
			for (long n = Long.parseLong(words[1]); n > 0; n--) {
				tick();
			}
			break;
		case "join":
			StandInPlayer joining = known(words[1]);
			if (!joining.online) {
				joining.online = true;
				print(joining.getName() + " joined the game");
				// Only PlayerLoginEvent is fired; a real server also fires PlayerJoinEvent when a
				// player joins.
				callEvent(new PlayerLoginEvent(joining));
			}
			break;
		case "perm":
			known(words[1]).permissions.put(words[2], Boolean.parseBoolean(words[3]));
			break;
		case "gamemode":
			known(words[1]).gameMode = GameMode.valueOf(words[2].toUpperCase());
			break;
		case "tp":
			if (!worlds.containsKey(words[2])) {
				print("No world " + words[2]);
			} else {
				known(words[1]).world = worlds.get(words[2]);
			}
			break;
		case "quit":
		case "bed":
		case "wake":
			StandInPlayer player = players.get(words[1]);
			if (player == null || !player.online) {
				print("No player " + words[1] + " online");
			} else if (words[0].equals("quit")) {
				callEvent(new PlayerQuitEvent(player));
				player.online = false;
				player.sleeping = false;
				print(player.getName() + " left the game");
			} else if (words[0].equals("bed")) {
				player.sleeping = true;
				callEvent(new PlayerBedEnterEvent(player));
			} else {
				player.sleeping = false;
				callEvent(new PlayerBedLeaveEvent(player));
			}
			break;
		default:
			print("Unknown input: " + line);
		}
		return true;
	}

	/** The player of that name, online or not, or null when the server never saw it. */
	public StandInPlayer player(String name) {
		return players.get(name);
	}

	/** One tick: every world's time moves on by one, then the tasks that are due run. */
	public void tick() {
		currentTick++;
		for (StandInWorld world : worlds.values()) {
			world.time = (world.time + 1) % 24000;
		}
		for (StandInPlayer player : players.values()) {
			player.expireEffects();
		}
		for (Task task : new ArrayList<>(tasks)) {
			if (task.next <= currentTick) {
				task.next = currentTick + task.period;
				try {
					task.runnable.run();
				} catch (RuntimeException e) {
					report("A task threw", e);
				}
			}
		}
	}

	private StandInPlayer known(String name) {
		return players.computeIfAbsent(name, n -> new StandInPlayer(this, n, worlds.get("world")));
	}

	private void command(String[] words) {
		StandInPlayer player = players.get(words[0]);
		CommandSender sender = words[0].equals("console") ? console : player;
		if (sender == null || (player != null && !player.online)) {
			print("No player " + words[0] + " online");
			return;
		}
		String label = words[1].substring(1);
		PluginCommand command = commands.get(label);
		if (command == null || command.getExecutor() == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			// Unlike Bukkit's PluginCommand, no permission from plugin.yml is checked first, and a
			// false result does not send the usage message.
			command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 2, words.length));
		} catch (RuntimeException e) {
			report("The command " + label + " threw", e);
		}
	}

	private void callEvent(PlayerEvent event) {
		// Handlers run in registration order; Bukkit orders them by EventPriority and honours
		// ignoreCancelled, which this stub does not.
		for (EventMethod target : eventMethods) {
			if (target.method().getParameterTypes()[0].isInstance(event)) {
				try {
					target.method().invoke(target.listener(), event);
				} catch (InvocationTargetException e) {
					report("Could not pass " + event.getClass().getSimpleName(), e.getCause());
				} catch (IllegalAccessException e) {
					report("Could not pass " + event.getClass().getSimpleName(), e);
				}
			}
		}
	}

	boolean permissionDefault(String node) {
		Object value = permissionDefaults.get(node);
		// Only a default of true counts, so the op and not op defaults, which Bukkit grants by the
		// player's op status, give false here.
		return Boolean.TRUE.equals(value) || "true".equals(value);
	}

	void print(String line) {
		out.println(line);
	}

	private void report(String what, Throwable thrown) {
		print(what + ": " + thrown);
		thrown.printStackTrace(out);
	}

	/*
	 * Server
	 */
	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	@Override
	public Player getPlayer(UUID id) {
		for (StandInPlayer player : players.values()) {
			if (player.online && player.getUniqueId().equals(id)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players.values().stream().filter(player -> player.online).toList();
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	/*
	 * PluginManager
	 */
	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found here, while Bukkit also registers declared non-public
		// handlers.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				eventMethods.add(new EventMethod(listener, method));
			}
		}
	}

	/*
	 * BukkitScheduler
	 */
	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, currentTick + delay, Math.max(1, period)));
		return tasks.size();
	}

	@Override
	public int runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return scheduleSyncRepeatingTask(plugin, task, delay, period);
	}
}
