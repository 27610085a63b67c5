package com.lordavel.ralphhogaboom.Insomnia.Util;

import com.lordavel.ralphhogaboom.Insomnia.Config.ConfigHandler;
import com.lordavel.ralphhogaboom.Insomnia.Main;
import com.lordavel.ralphhogaboom.Insomnia.Player.IPlayer;
import com.lordavel.ralphhogaboom.Insomnia.Player.PlayerManager;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import lib.PatPeter.SQLibrary.SQLite;

/**
 * A helper class to manage the SQL database.
 */
public class SQLHelper
{

    private SQLite sqlite;
    private ConfigHandler config;
    private Logger log;

    // Prepared statements
    private PreparedStatement createStatement;
    private PreparedStatement updateLoginStatement;
    private PreparedStatement updateBedEnterStatement;
    private PreparedStatement updateBedLeaveStatement;
    private PreparedStatement updateDaysAwakeStatement;

    /**
     * Constructor for SQLHelper.
     * @param dataFolder
     * @param dbName
     */
    public SQLHelper(File dataFolder, String dbName)
    {
        Main plugin = Main.getPlugin();
        config = plugin.getConfigHandler();
        this.log = plugin.getLogger();
        // The database file lives under the absolute path of dataFolder, with the given name.
        this.sqlite = new SQLite(log, "Insomnia", dataFolder.getAbsolutePath(), dbName);
        checkDatabase();
        createPreparedStatements();
    }

    /**
     * Ensures that we have a valid database.
     */
    private void checkDatabase()
    {

        // Failing to open or to create the table throws, so an SQLHelper is never constructed
        // without both.
        if (! sqlite.open())
            throw new RuntimeException("Invalid database: " + sqlite.getFilename());

        if (! sqlite.isTable("players") && ! createPlayersTable() )
            throw new RuntimeException("Could not create players table on database: " + sqlite.getFilename());
    }

    /**
     * Create new table if there is not already one.
     * @return
     */
    private boolean createPlayersTable()
    {
        try
        {
            // UUID has no unique constraint. Inserting the same player twice gives two rows, and
            // every update then changes all rows with that UUID. The time columns hold the
            // millisecond longs passed in, which fit SQLite's 64-bit integers.
            sqlite.query("CREATE TABLE IF NOT EXISTS `players` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `UUID` STRING," +
                    " `lastLogin` INT DEFAULT 0, `enteredBed` INT DEFAULT 0, `leftBed` INT DEFAULT 0, `daysAwake` INT DEFAULT 0" +
                    ");"
            );
        }
        catch (SQLException e)
        {
            exception(e);
            return false;
        }
        return true;
    }

    /**
     * Create all prepared statements
     */
    private void createPreparedStatements()
    {
        // Unlike checkDatabase, a failure here is only logged and the constructor still completes.
        try
        {
            // Each statement is prepared once and reused. Every call overwrites its parameters
            // before executing, so calls on the same statement must not overlap.
            createStatement = sqlite.prepare("INSERT INTO players(UUID, lastLogin) VALUES(?,?)");
            updateLoginStatement = sqlite.prepare("UPDATE players SET lastLogin=? WHERE UUID=?");
            updateBedEnterStatement = sqlite.prepare("UPDATE players SET enteredBed=? WHERE UUID=?");
            updateBedLeaveStatement = sqlite.prepare("UPDATE players SET leftBed=? WHERE UUID=?");
            updateDaysAwakeStatement = sqlite.prepare("UPDATE players SET daysAwake=? WHERE UUID=?");
        }
        catch (SQLException e)
        {
            exception(e);
        }
    }

    /**
     * Creates a player in the database.
     * @param player
     * @return
     */
    public boolean insertPlayer(IPlayer player)
    {
        if (config.doDebug())
            log.info("Creating player: " + player.toString());

        try
        {
            // Parameter indices follow the placeholder order: 1 is UUID, 2 is lastLogin.
            createStatement.setString(1, player.getUUID());
            createStatement.setLong(2, player.getLastLogin());

            sqlite.query(createStatement);

            return true;
        }
        catch (SQLException e)
        {
            exception(e);
            return false;
        }
    }

    /**
     * Updates the last login time for a player.
     * @param player
     * @return
     */
    public boolean updateLoginTime(IPlayer player)
    {
        if (config.doDebug())
            log.info("Updating login time for " + player.getUUID() + " to " + player .getLastLogin());

        // Returns false only when SQLite throws. The error has already been logged.
        return update(updateLoginStatement, player.getLastLogin(), player.getUUID());
    }

    /**
     * Updates the bed enter time for a player
     * @param player
     * @return
     */
    public boolean updateBedEnterTime(IPlayer player)
    {
        if (config.doDebug())
            log.info("Updating bed enter time for " + player.getUUID() + " to " + player.getEnteredBedTime());

        return update(updateBedEnterStatement, player.getEnteredBedTime(), player.getUUID());
    }

    /**
     * Updates the bed leave time for a player
     * @param player
     * @return
     */
    public boolean updateBedLeaveTime(IPlayer player)
    {
        if (config.doDebug())
            log.info("Updating bed leave time for " + player.getUUID() + " to " + player.getLeftBedTime());

        return update(updateBedLeaveStatement, player.getLeftBedTime(), player.getUUID());
    }

    /**
     * Updates how many days a player has been awake
     * @param player
     * @return
     */
    public boolean updateDaysAwake(IPlayer player)
    {
        if (config.doDebug())
            log.info("Updating days awake for " + player.getUUID() + " to " + player.getDaysAwake());

        return update(updateDaysAwakeStatement, player.getDaysAwake(), player.getUUID());
    }

    /**
     * Updates a value with a string (uuid) key and a long value.
     * @param statement
     * @param value
     * @param uuid
     * @return
     */
    private boolean update(PreparedStatement statement, long value , String uuid)
    {
        try
        {
            statement.setLong(1, value);
            statement.setString(2, uuid);
            sqlite.query(statement);

            return true;
        }
        catch (SQLException e)
        {
            exception(e);
            return false;
        }
    }

    /**
     * Updates a value with a string (uuid) key and an integer value.
     * @param statement
     * @param value
     * @param uuid
     * @return
     */
    private boolean update(PreparedStatement statement, int value , String uuid)
    {
        try
        {
            statement.setInt(1, value);
            statement.setString(2, uuid);
            sqlite.query(statement);

            return true;
        }
        catch (SQLException e)
        {
            exception(e);
            return false;
        }
    }

    /**
     * Loads all players from the database and creates corresponding player objects in the Player Manager.
     */
    public void loadPlayers()
    {
        try
        {
            String sql = "SELECT UUID, lastLogin, enteredBed, leftBed, daysAwake FROM players";
            // If reading fails part-way, the players read so far stay loaded in the manager.
            ResultSet results = sqlite.query(sql);

            // Go through all the results of the query and load them into the PlayerManager.
            // These columns should be in the same order as sql above.
            PlayerManager manager = Main.getPlugin().getPlayerManager();
            while (results.next()) {
                String uuid = results.getString(1);
                // getLong and getInt return 0 for SQL NULL, the same as the column defaults.
                long lastLogin = results.getLong(2);
                long enteredBed = results.getLong(3);
                long leftBed = results.getLong(4);
                int daysAwake = results.getInt(5);

                manager.loadPlayer(uuid, lastLogin, enteredBed, leftBed, daysAwake);
            }
            results.close();
        }
        catch (SQLException e)
        {
            exception(e);
        }
    }

    /**
     * Simple method to avoid code duplication for reporting exceptions.
     * @param e
     */
    private void exception(SQLException e)
    {
        // Only the message is always logged. The stack trace is printed only in debug mode.
        log.severe("Exception thrown by SQL Handler: " + e.getLocalizedMessage());

        if (config.doDebug())
        {
            e.printStackTrace();
        }
    }

    /**
     * Closes the SQLite connection.
     */
    public void close()
    {
        sqlite.close();
    }
}
