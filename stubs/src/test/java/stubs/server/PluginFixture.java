package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

/**
 * Base of each part's tests: starts the part's plugin (its target/classes) in the stand-in server
 * as the console does, types lines into it, and reads plugins/Insomnia/insomnia.db.
 */
public abstract class PluginFixture {
	@TempDir
	protected File root;
	/** All that the server printed: chat lines, effects and the plugin's log lines. */
	protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected StandInServer server;

	protected void start() throws Exception {
		server = new StandInServer(root, new PrintStream(out, true));
		server.load(new File("target/classes"));
	}

	protected void run(String... lines) {
		for (String line : lines) {
			server.run(line);
		}
	}

	protected Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:sqlite:" + new File(root, "plugins/Insomnia/insomnia.db"));
	}

	/** Writes plugins/Insomnia/config.yml, as an admin would before the start. */
	protected void config(String yaml) throws IOException {
		File file = new File(root, "plugins/Insomnia/config.yml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), yaml);
	}

	/** The column's value in each of the player's rows of the players table. */
	protected List<Long> stored(String player, String column) throws SQLException {
		List<Long> values = new ArrayList<>();
		try (Connection db = db();
				PreparedStatement select = db.prepareStatement("SELECT " + column + " FROM players WHERE UUID = ?")) {
			select.setString(1, server.player(player).getUniqueId().toString());
			try (ResultSet rows = select.executeQuery()) {
				while (rows.next()) {
					values.add(rows.getLong(1));
				}
			}
		}
		return values;
	}

	/** The chat lines the player got, as read: without colour codes and empty spacer lines. */
	protected List<String> chat(String player) {
		return server.player(player).messages.stream().map(line -> line.replaceAll("\u00a7.", ""))
				.filter(line -> !line.isEmpty()).toList();
	}
}
