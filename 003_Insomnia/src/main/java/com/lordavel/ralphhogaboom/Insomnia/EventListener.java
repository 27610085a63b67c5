package com.lordavel.ralphhogaboom.Insomnia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import lib.PatPeter.SQLibrary.SQLite;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.potion.PotionEffect;

/**
 * Listener that records login and bed-entry times per player UUID in the players table and resets
 * daysAwake after enough sleep. It only acts for players with insomnia.play.
 */
public class EventListener implements Listener{
	//CONSTRUCTOR
	public EventListener(Main instance) {
        thisInstance = instance;
    }
	
	//PROPERTIES
	Main thisInstance;
	/**
	 * Replaced on every sqlConnection call. Each handler opens it, uses it and closes it in
	 * finally, so no connection outlives one event.
	 */
	private SQLite sqlite;
	
	//METHODS
	
		//Just a small utility method referenced by multiple event handlers
		public boolean day(String world){
			Server server = Main.getPlugin().getServer();

			// world must name a loaded world. Ticks run 0 to 23999, and 12300 through 23850
			// inclusive count as night, so 12299 and 23851 are both day.
			long time = server.getWorld(world).getTime();
			if( time >= 12300 && time <= 23850 )
				return false;
			else
				return true;
		}
		
		
	/**
	 * onPlayerLogin - keeps track of when player's last logged in
	 * @param event
	 */
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event) {
		//THIS PLUGIN ONLY ACTS IF PLAYER HAS PERMISSION
		if(event.getPlayer().hasPermission("insomnia.play")) {
	
			try{
				ResultSet rs;
				String sqlQuery = "";
				
				sqlConnection(); //open db
				
				//look up player in the database
				sqlQuery = "SELECT UUID, COUNT(id) as rowCount FROM players WHERE UUID = '" + 
						event.getPlayer().getUniqueId() + "';";
				if(thisInstance.doDebug())
					Main.getPlugin().getLogger().info(sqlQuery);
				// COUNT without GROUP BY always yields exactly one row, so the loop below runs
				// once. For an unknown player rowCount is 0 and UUID is null.
				rs = sqlite.query(sqlQuery);
				// Reset to the literal "" so the check after the loop sees this same reference
				// unless a write was built.
				sqlQuery = "";
				
				while (rs.next()) {
					//count the number of db rows the current player has
					if(thisInstance.doDebug())
						Main.getPlugin().getLogger().info("Number of existing database rows that match this player: " + rs.getInt("rowCount"));
					Date now = new Date();
						
					// rowCount 0 takes the insert branch, which reads the UUID from the event
					// because the aggregate row carries none then.
					if(rs.getInt("rowCount") > 0){
						//UPDATE last login for existing player
						sqlQuery = "UPDATE players SET lastLogin = '" + 	now.getTime() + 
		  			  			"' WHERE UUID = '" + rs.getString("UUID") + "';";
						if(thisInstance.doDebug())
							Main.getPlugin().getLogger().info("Successfully updated UUID last login as " + now.getTime());
					}else{
						//CREATE new record for current player last login
						sqlQuery = "INSERT INTO players (UUID, lastLogin, daysAwake)" + 
								" VALUES ('" + event.getPlayer().getUniqueId() + "', '" + now.getTime() + "', 0);";
						if(thisInstance.doDebug())
							Main.getPlugin().getLogger().info("Successfully created new record of UUID last login as " + now.getTime());
					}
				}
				rs.close(); //close query
				
				// True only when the loop assigned a statement. The write runs after rs.close() on
				// the same open connection.
				if(sqlQuery != ""){
					if(thisInstance.doDebug())
						Main.getPlugin().getLogger().info(sqlQuery);
					rs = sqlite.query(sqlQuery);
				}
	    	}catch(SQLException e){
	    		e.printStackTrace();
	        }finally{
	            // Runs even when a query threw, so the connection opened above is always closed.
	            sqlite.close();
	        }
		}
	}
			
	/**
	 * onSleep - the 'start' of an insomnia fight
	 * @param event
	 */
	@EventHandler
	public void onSleep(PlayerBedEnterEvent event) {
		final Player player = event.getPlayer();
		if(player.hasPermission("insomnia.play")) { //THIS MOD ONLY ACTS IF PLAYER HAS PERMISSION
			
			// Stored as epoch milliseconds; onWakeup subtracts it from the wake time.
			Date now = new Date();
			
			try {
				sqlConnection(); //open db
				
				String sqlQuery = "UPDATE players SET enteredBed = '" + 	now.getTime() + 
	  			  			"' WHERE UUID = '" + player.getUniqueId() + "';";
				if(thisInstance.doDebug())
					Main.getPlugin().getLogger().info(sqlQuery);
				// Only updates an existing row, so a player with no stored row gets no bed time.
				sqlite.query(sqlQuery);
			} catch (SQLException e) {
				if(thisInstance.doDebug())
					Main.getPlugin().getLogger().info(e.getMessage());
			}finally{
				sqlite.close(); //close db
			}
		}
	}
	
	/**
	 * onWakeup - ends an insomnia fight
	 * @param event
	 */
	@EventHandler
	public void onWakeup(PlayerBedLeaveEvent event) {
		final Player player = event.getPlayer();
		
		if(player.hasPermission("insomnia.play")) { //THIS MOD ONLY ACTS IF PLAYER HAS PERMISSION
	
			Date now = new Date();
			
			// Leaving bed while day() is false does nothing: no reset and no message.
			if(day(player.getWorld().getName())){
				if(thisInstance.doDebug())
					Main.getPlugin().getLogger().info(player.getDisplayName() + " slept: But it's day now, so let's proceed.");
		
				try{
					ResultSet rs;
					String sqlQuery = "";

					sqlConnection(); //open db
   	
					//look up player in the database
					sqlQuery = "SELECT enteredBed FROM players WHERE UUID = '" + 
							player.getUniqueId() + "';";
					if(thisInstance.doDebug())
						Main.getPlugin().getLogger().info(sqlQuery);
					rs = sqlite.query(sqlQuery);
					sqlQuery = "";
					
					// A player with no row skips this loop entirely. The threshold is half the
					// night: sunrise 23900 and sunset 12300 give (23900 - 12300) / 2 = 5800, set
					// against elapsed milliseconds. Before any sunrise or sunset is seen both are
					// 0, so any stay passes.
					while (rs.next()) {
						//Check whether the player stayed in bed long enough to count as well slept.
						if( now.getTime() - rs.getLong("enteredBed") >= 
								(thisInstance.getLastSunrise() - thisInstance.getLastSunset())/2 ){

							Main.getPlugin().getLogger().info( player.getName() + " slept more than half the night; clear their insomnia counters.");
							
							//Reset the days-awake counter
							sqlQuery = "UPDATE players SET daysAwake = 0 WHERE UUID = '" + 
									player.getUniqueId() + "';";
							
							//Insomnia: Announce to the player that he's feeling refreshed
							showCmdTxt(player, thisInstance.getLanguage(), 2);
							
							//Now go thru and clear all current potion effects.
							for (PotionEffect effect : player.getActivePotionEffects()){
							  // Removes every active effect, not only confusion, including effects
							  // from other sources.
							  player.removePotionEffect(effect.getType());
							}
							
						}else{
							
							//However, if they are the only player on the server, then we can proceed since no one needs to be awake.
							int i = 0;
							
						    // Counts online players; the loop variable itself is not used.
						    for (final Player p : Bukkit.getOnlinePlayers()) {
						    	i++;
						    }
						    
						    // The sleeper is the only one online, so even a short sleep resets the
						    // counter.
						    if(i == 1){
						    	Main.getPlugin().getLogger().info( player.getName() + " slept more than half the night; clear their insomnia counters.");
								
								//Reset the days-awake counter
								sqlQuery = "UPDATE players SET daysAwake = 0 WHERE UUID = '" + 
										player.getUniqueId() + "';";
								
								//Insomnia: Announce to the player that he's feeling refreshed
								showCmdTxt(player, thisInstance.getLanguage(), 2);
								
								//Now go thru and clear all current potion effects.
								for (PotionEffect effect : player.getActivePotionEffects()){
								  player.removePotionEffect(effect.getType());
								}
						    }else{
						    	//Otherwise only tell the player they didn't sleep enough.
						    	showCmdTxt(player, thisInstance.getLanguage(), 1);
						    }	
						}
					}
					rs.close(); //close query
					
					// Same reference check as in onPlayerLogin: only the reset built above is run.
					if(sqlQuery != ""){
						if(thisInstance.doDebug())
							Main.getPlugin().getLogger().info(sqlQuery);
						rs = sqlite.query(sqlQuery);
					}
		    	}catch(SQLException e){
		    		if(thisInstance.doDebug())
		    			Main.getPlugin().getLogger().info(e.getMessage());
		        }finally{
		        	sqlite.close(); //close db
		        }	
			}
		}
	}
	
	/**
	 * Utility method for displaying chat messages to player
	 * @param sender
	 * @param language
	 * @param Message
	 */
	private void showCmdTxt(Player sender, String language, int Message) {
    	// language is matched ignoring case. An unknown language, or a Message code other than 0,
    	// 1 or 2, sends the fallback error line. Codes 1 and 2 send an empty line first as a
    	// spacer.
    	if( language.equalsIgnoreCase("en-us") ){
    	   	switch(Message) {
    	    	case 0:
    	    		sender.sendMessage(ChatColor.ITALIC + "Error: This command must be run by players in game.");
    	    		break;
    	    	case 1:
    	    		sender.sendMessage("");
    	    		sender.sendMessage(ChatColor.YELLOW + "You didn't get enough sleep - try again by going to bed earlier tonight.");
    	    		break;
    	    	case 2:
    	    		sender.sendMessage("");
    	    		sender.sendMessage(ChatColor.YELLOW + "You awake feeling fully refreshed!");
    	    		break;
    	    	default:
    	    		sender.sendMessage("$#@^! Il8n error." );
    	    	}
    	}else if( language.equalsIgnoreCase("fr") ){ //France
    		switch(Message) {
	    	case 0:
	    		sender.sendMessage(ChatColor.ITALIC + "Erreur: Cette commande doit être exécutée par les joueurs dans le jeu.");
	    		break;
	    	case 1:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "Vous ne avez pas assez de sommeil - essayez à nouveau en allant au lit plus tôt ce soir.");
	    		break;
	    	case 2:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "Vous vous réveillez le sentiment entièrement rafraîchi!");
	    		break;
	    	default:
	    		sender.sendMessage("$#@^! Il8n error." );
    		}
    	}else if( language.equalsIgnoreCase("de") ){ //Deutsche
    		switch(Message) {
	    	case 0:
	    		sender.sendMessage(ChatColor.ITALIC + "Fehler: Dieser Befehl muss von den Spielern im Spiel ausgeführt werden.");
	    		break;
	    	case 1:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "Sie haben nicht genug Schlaf bekommen - versuchen Sie es erneut , indem früher zu Bett gehen heute abend.");
	    		break;
	    	case 2:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "Sie wach Gefühl vollständig aktualisiert.");
	    		break;
	    	default:
	    		sender.sendMessage("$#@^! Il8n error." );
    		}
    	}else if( language.equalsIgnoreCase("it") ){ //Italiano
    		switch(Message) {
	    	case 0:
	    		sender.sendMessage(ChatColor.ITALIC + "Errore : Questo comando deve essere eseguito dai giocatori nel gioco .");
	    		break;
	    	case 1:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "Non hai abbastanza sonno - tenta nuovamente di andare a letto prima di stasera .");
	    		break;
	    	case 2:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "Ti svegli sentirsi completamente aggiornata !");
	    		break;
	    	default:
	    		sender.sendMessage("$#@^! Il8n error." );
    		}
    	}else if( language.equalsIgnoreCase("es-mx") ){ //Spanish
    		switch(Message) {
	    	case 0:
	    		sender.sendMessage(ChatColor.ITALIC + "Error: Este comando se debe ejecutar por los jugadores en juego.");
	    		break;
	    	case 1:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "Usted no duerme lo suficiente - de tratar de nuevo por ir a la cama más temprano esta noche.");
	    		break;
	    	case 2:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "Usted se despierta sintiéndose totalmente renovado.");
	    		break;
	    	default:
	    		sender.sendMessage("$#@^! Il8n error." );
    		}
    	}else if( language.equalsIgnoreCase("it") ){ //unreachable: "it" is already matched above
    		switch(Message) {
	    	case 0:
	    		sender.sendMessage(ChatColor.ITALIC + "");
	    		break;
	    	case 1:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "");
	    		break;
	    	case 2:
	    		sender.sendMessage("");
	    		sender.sendMessage(ChatColor.YELLOW + "");
	    		break;
	    	default:
	    		sender.sendMessage("$#@^! Il8n error." );
    		}
    	}else
    		sender.sendMessage("$#@^! Il8n error." );
	}
	
	/**
	 * Utility method for connecting to sqlite database
	 */
	private void sqlConnection(){
		// Same file and name as Main.sqlConnection, so both classes open the one database.
		sqlite = new SQLite(Main.getPlugin().getLogger(), "Insomnia",
                Main.getPlugin().getDataFolder().getAbsolutePath(), "insomnia");
     	try {
     		// Open failures are only logged; callers go on to query and then close this object
     		// anyway.
     		sqlite.open();
     	} catch(Exception e) {
     		Main.getPlugin().getLogger().info(e.getMessage());
			Main.getPlugin().getLogger().info("Unable to open database.");
		}
	}
}
