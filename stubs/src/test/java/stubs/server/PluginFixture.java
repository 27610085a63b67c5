package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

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
}
