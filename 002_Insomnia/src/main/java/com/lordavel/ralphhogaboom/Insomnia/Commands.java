/*
 * Handles the refresh command for server admins: it checks the sender's permission, then either
 * lists every player the PlayerManager tracks with their days awake, or finds one online player by
 * name and resets that player's count through IPlayer. Main registers an instance as the executor
 * and passes itself in, and the command reaches the shared PlayerManager through that instance on
 * each call. The class also holds an SQLite handle that sqlConnection opens on demand, and a
 * static number check.
 */
package com.lordavel.ralphhogaboom.Insomnia;

import com.lordavel.ralphhogaboom.Insomnia.Player.IPlayer;
import com.lordavel.ralphhogaboom.Insomnia.Player.PlayerManager;

import lib.PatPeter.SQLibrary.SQLite;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor
{
    /**
     * Plugin instance given by Main; the PlayerManager and the debug flag are read from it at call
     * time, not at construction.
     */
    Main thisInstance;
    /**
     * Set only by sqlConnection, so it stays null until that method runs.
     */
    public SQLite sqlite;

    public Commands(Main instance)
    {
        this.thisInstance = instance;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd,
            String label, String[] args)
    {
        // Console and other non-player senders skip the permission check and may run the command.
        if (sender instanceof Player)
        {
            Player player = (Player) sender;
            if (!player.hasPermission("sleeper.admin"))
            {
                sender.sendMessage(ChatColor.YELLOW
                        + "Sorry, you don't have permission to use this command. Missing 'sleeper.admin' permissions node.");
                // Returning true tells Bukkit the command was handled, so no usage text follows
                // the refusal.
                return true;
            }
        }

        // Any other command name, or a bare "/refresh" with no arguments, does nothing and still
        // returns true.
        if (cmd.getName().equalsIgnoreCase("refresh") && args.length > 0)
        {
            PlayerManager manager = thisInstance.getPlayerManager();
            // The keyword is matched before any name, so an argument of "list" in any case always
            // lists and never refreshes a player with that name.
            if (args[0].equalsIgnoreCase("list"))
            {
                // One line per tracked player: the name when online, else the UUID.
                for (IPlayer player : manager.getPlayers())
                {
                    Player online = player.getPlayer();
                    String name = online != null ? online.getName() : player.getUUID();
                    sender.sendMessage(name + ": " + player.getDaysAwake() + " days awake");
                }
            }
            else
            {
                IPlayer player = null;
                // Only online players are searched, case-insensitively, so an offline player
                // cannot be refreshed even if tracked; the loop keeps the last match and does not
                // stop early.
                for (Player online : Bukkit.getOnlinePlayers())
                {
                    if (online.getName().equalsIgnoreCase(args[0]))
                    {
                        player = manager.getPlayer(online);
                    }
                }
                if (player == null)
                {
                    sender.sendMessage("No player named " + args[0] + " is online.");
                }
                else
                {
                    player.resetDaysAwake();
                    // The message always reports 0 days as the state after the reset; it is not
                    // read back from the player.
                    sender.sendMessage(args[0] + " is refreshed: 0 days awake.");
                }
            }
        }

        return true;
    }

    @SuppressWarnings("unused")
    private void showCmdTxt(CommandSender sender, String language, int Message)
    {
        if (language.equalsIgnoreCase("en-us"))
        {
            switch (Message)
            {
                case 0:
                    sender.sendMessage(ChatColor.ITALIC
                            + "Error: This command must be run by players in game.");
                    break;
                case 1:
                    sender.sendMessage(ChatColor.ITALIC
                            + "Error: You're not typing that quite right. Try '"
                            + ChatColor.GREEN + "/knights list" + ChatColor.WHITE
                            + "'.");
                    break;
                case 2:
                    sender.sendMessage("Available knighthoods: "
                            + ChatColor.AQUA + "frost" + ChatColor.WHITE + ", "
                            + ChatColor.AQUA + "shadow" + ChatColor.WHITE
                            + ", " + ChatColor.AQUA + "eagle"
                            + ChatColor.WHITE + ".");
                    sender.sendMessage("Type " + ChatColor.GREEN
                            + "/knights join <knighthood>" + ChatColor.WHITE
                            + " to get started.");
                    break;
                case 3:
                    sender.sendMessage("");
                    sender.sendMessage(ChatColor.YELLOW
                            + "Knights lets you join a specific knighthood to gain powers, PvP, and rise in the ranks.");
                    sender.sendMessage("Available knighthoods: "
                            + ChatColor.AQUA + "frost" + ChatColor.WHITE + ", "
                            + ChatColor.AQUA + "shadow" + ChatColor.WHITE
                            + ", " + ChatColor.AQUA + "eagle"
                            + ChatColor.WHITE + ".");
                    sender.sendMessage("Type " + ChatColor.GREEN
                            + "/knights join <knighthood>" + ChatColor.WHITE
                            + " to get started.");
                    break;
                case 4:
                    sender.sendMessage(ChatColor.ITALIC
                            + "Error: you must specific which knighthood to join. To see a list of knighthoods, type '"
                            + ChatColor.GREEN + "/knights list" + ChatColor.WHITE
                            + "'.");
                    break;

                default:
                    sender.sendMessage("$#@^! Il8n error.");
                    break;
            }
        }
        else if (language.equalsIgnoreCase("es-mx"))
        {
            switch (Message)
            {
                case 0:
                    sender.sendMessage("Error: Este comando se debe ejecutar por los jugadores en el juego.");
                    break;

                case 1:
                    sender.sendMessage("Error: Usted no está escribiendo que todo bien. '.");
                    break;

                default:
                    sender.sendMessage("$#@^! Il8n error.");
                    break;
            }
        }
        else
        {
            sender.sendMessage("$#@^! Il8n error.");
        }
    }

    public void sqlConnection()
    {
        // The database file is named "sleeper" in the plugin's data folder, and "Sleeper" is the
        // prefix for its log lines.
        sqlite = new SQLite(Main.getPlugin().getLogger(), "Sleeper",
                Main.getPlugin().getDataFolder().getAbsolutePath(), "sleeper");
        try
        {
            // Any failure to open is caught and leaves the handle unopened; the error text is
            // logged only when debug is on.
            sqlite.open();
        }
        catch (Exception e)
        {
            if(this.thisInstance.doDebug())
            {
                Main.getPlugin().getLogger().info(e.getMessage());
            }
        }
    }

    /**
     * Returns true whenever Double.parseDouble accepts the text, so "3", "-2.5", "1e3", " 7 " and
     * "NaN" count as numeric while "" and "abc" do not; a null argument throws
     * NullPointerException, which this catch does not handle.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }
}
