// Stand-in for SQLibrary's SQLite class (not served by any registry here), over sqlite-jdbc:
// only the members Insomnia calls.
package lib.PatPeter.SQLibrary;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * One connection to the SQLite file directory/name.db.
 */
public class SQLite {
	private final Logger log;
	private final String prefix;
	private final File file;
	private Connection connection;

	public SQLite(Logger log, String prefix, String directory, String name) {
		this.log = log;
		this.prefix = prefix;
		this.file = new File(directory, name + ".db");
	}

	public boolean open() {
		try {
			connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
			return true;
		} catch (SQLException e) {
			log.severe("[" + prefix + "] Could not open " + file + ": " + e.getMessage());
			return false;
		}
	}

	public void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			log.severe("[" + prefix + "] Could not close " + file + ": " + e.getMessage());
		}
	}

	public boolean isTable(String table) {
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?")) {
			statement.setString(1, table);
			try (ResultSet result = statement.executeQuery()) {
				return result.next();
			}
		} catch (SQLException e) {
			log.severe("[" + prefix + "] Could not look up table " + table + ": " + e.getMessage());
			return false;
		}
	}

	public boolean checkTable(String table) {
		return isTable(table);
	}

	public PreparedStatement prepare(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	/** The rows, for a statement that gives rows; otherwise null. */
	public ResultSet query(String sql) throws SQLException {
		return query(connection.prepareStatement(sql));
	}

	public ResultSet query(PreparedStatement statement) throws SQLException {
		return statement.execute() ? statement.getResultSet() : null;
	}

	public String getFilename() {
		return file.getPath();
	}
}
