package com.lordavel.ralphhogaboom.Insomnia;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import lib.PatPeter.SQLibrary.SQLite;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Plugin entry point: it loads config, makes sure the players table exists, registers
 * EventListener and polls the sleeper world every 100 ticks for sunrise and sunset.
 */
public class Main extends JavaPlugin {
	//INITIALIZE
	private static Plugin plugin;
	private SQLite sqlite;
	
	//PROPERTIES
	private boolean debug = false;
	/**
	 * Starts true, so enabling at night fires runNightTasks on the first poll. Enabling by day
	 * runs no day tasks until a night has passed.
	 */
	private boolean isDay = true;
	/**
	 * World tick readings (0 to 23999) taken on the first poll after each transition, not epoch
	 * time.
	 */
	private long lastSunrise = 0;
	private long lastSunset = 0;
	/**
	 * Epoch milliseconds of the last observed sunset; it stays 0 until one is seen.
	 */
	private long lastSunsetUnixTime = 0;
	private String lang = "en-us";
	private long mustSleepAfter = 0;
	private World sleeperWorld;
	
	//Configuration file
	File configFile;
	FileConfiguration config;
	
	
	//METHODS
	
		/**
		 * onEnable - Primary plugin method on load
		 */
		public void onEnable(){
			plugin = this;
			
			//Build the configuration file
			this.saveDefaultConfig(); 
			this.getConfig();
			
			//Load its properties into memory for faster reference later
			debug = getConfig().getBoolean("debug");
			lang = getConfig().getString("language");
			// The named world must be loaded at enable time, because the repeating task reads
			// sleeperWorld on every run.
			sleeperWorld = Bukkit.getWorld(getConfig().getString("world"));
			mustSleepAfter = getConfig().getLong("mustSleepAfter");

			//Debug feedback
			if(doDebug()){
				getPlugin().getLogger().info("debug: " + debug);
				getPlugin().getLogger().info("language: " + lang);
				getPlugin().getLogger().info("world: " + sleeperWorld);
				getPlugin().getLogger().info("mustSleepAfter: " + mustSleepAfter);
			}
			
			// The table check needs an open connection, so it sits between open and close.
			sqlConnection();
			
			sqlTableCheck("players");
     					
			sqlite.close();
			
			//Register Mod Plugin's event listener class
			registerEvents(this, 
					new EventListener(this)
					);
			
			/* 
			 * Repeating task on the main server thread that watches for
			 * day/night transitions in the sleeper world.
			 */
			BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
			scheduler.scheduleSyncRepeatingTask(this, new Runnable() {
			    public void run() {
			    	
			    	if( day(sleeperWorld.getName()) ){
			    		if(!isDay){ //it's day, but before was night
				    		isDay = true;

				    		runDayTasks(); //If Sleeper just turned see if any players have been awake all night
				    	}
			    	}else{ //it's currently night
			    		
			    		
			    		if(isDay){ //it's night, but before was day
				    		isDay = false;

				    		runNightTasks(); //Night just began; warn players who have been awake for days
			    		}			    		
			    		
			    		// Reapplied on every poll through the night. The 1200-tick effect outlasts
			    		// the 100-tick period, so confusion stays on continuously.
			    		runConfusionForAllSleepyPlayers();
			    	}
			    	
		        }
			},
			 0, // no delay before starting
			 100); // Running the event every 5 seconds (we never stop it!)

		}
		
		public void runDayTasks(){
			//Grab timestamp of sunrise 
			Server server = getServer();
		    lastSunrise = server.getWorld(sleeperWorld.getName()).getTime();	
		    if(doDebug())
		    	getPlugin().getLogger().info("Just turned to day; sunrise was " + lastSunrise);
			
		    //for query behavior
			ResultSet rs;
			String sqlQuery = "";
			
			//Go thru each online player to see if we need to add a day-awake counter for confusion process.				    			    	
		    for (Player p : Bukkit.getOnlinePlayers()) {
		    	if(p.hasPermission("insomnia.play")){
		    		try{
						sqlConnection();
						
						sqlQuery = "SELECT lastLogin, daysAwake FROM players WHERE UUID = '" + 
								p.getUniqueId() + "';";
			    		rs = sqlite.query(sqlQuery);
			    		sqlQuery = "";

			    		while (rs.next()) {
			    			// Until a sunset has been seen lastSunsetUnixTime is 0, so no stored
			    			// login is earlier and no counter grows. A player who logged in after
			    			// sunset is not counted as awake all night.
			    			if(rs.getLong("lastLogin") < lastSunsetUnixTime) { //if player hasn't logged in since sunset
			    				// Read then write: a stored daysAwake of 3 becomes 4.
			    				sqlQuery = "UPDATE players SET daysAwake = " + (rs.getInt("daysAwake")+1) + 
			    			  			" WHERE UUID = '" + p.getUniqueId()  + "';";
			    				if(doDebug())			    		    	
			    					getPlugin().getLogger().info(p.getName() + " was up all night, and has been awake for " +
			    							(rs.getInt("daysAwake")+1) + " days now.");
			    			}
			    				
			        	}
			    		rs.close();
			    		
			    		if(sqlQuery != ""){
							if(doDebug())
								getPlugin().getLogger().info(sqlQuery);
							rs = sqlite.query(sqlQuery);
						}
		    		}catch(SQLException e){
						e.printStackTrace();
						} finally {
						sqlite.close();
					}
		    	}
		    }
		}
 
		
		public void runConfusionForAllSleepyPlayers(){
			for (final Player p : Bukkit.getOnlinePlayers()) {
	    		if(p.hasPermission("insomnia.play")){
			    	try {
		    			String sqlQuery = "SELECT lastLogin, daysAwake FROM players WHERE UUID = '" + 
						p.getUniqueId() + "';";
					
		    			sqlConnection();
		    			ResultSet rs = sqlite.query(sqlQuery);
		    			
		    			while (rs.next()) {
		    				if(rs.getInt("daysAwake") > 1){ //If player has been awake multiple days, he gets confused.
		    					if( doDebug() )
				    				getPlugin().getLogger().info("Now applying confusion effect to " + p.getName() + " :D" );
			        	  	  	// Only daysAwake above 1 qualifies. The amplifier is daysAwake -
			        	  	  	// 1, so 2 days gives amplifier 1 and 3 days gives 2.
			        	  	  	p.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 1200,  //1200/20 = 60 seconds
			        	  	  			rs.getInt("daysAwake")-1)); //additional days adds more wavy-wavy 
		    				}
		    			}
			    	} catch (SQLException e) {
			    		e.printStackTrace();
			    	}finally{
			    		sqlite.close();
			    	}
	    		}
			}
		}
		
		public void runNightTasks(){
			//Grab timestamp of sunset 
			Server server = getServer();
		    lastSunset = server.getWorld(sleeperWorld.getName()).getTime();
		    Date now = new Date();
		    // Set before the loop so the next runDayTasks compares logins against this sunset.
		    lastSunsetUnixTime = now.getTime(); //unix time too so we can compare to database
			
		    if(doDebug()){
		    	getPlugin().getLogger().info("Just turned to night; sunset was counted as " + lastSunset);
		    }
			
		    for (Player p : Bukkit.getOnlinePlayers()) {
	    		if(p.hasPermission("insomnia.play")){
			    	try {
		    			String sqlQuery = "SELECT lastLogin, daysAwake FROM players WHERE UUID = '" + 
		    					p.getUniqueId() + "';";
		    					
		    					sqlConnection();
		    					ResultSet rs = sqlite.query(sqlQuery);

		    					while (rs.next()) {
		    						if(rs.getInt("daysAwake") > 1){ //If player has been awake multiple days, warn him at each sunset
		    							// Code 5 has text only for en-us; other languages get the
		    							// fallback error line.
		    							showCmdTxt(p, getLanguage(), 5);
		    						}
		    					}
			    	} catch (SQLException e) {
			    		e.printStackTrace();
			    	}finally{
			    		sqlite.close();
			    	}
	    		}
		    }
		}

		private void showCmdTxt(Player sender, String language, int Message) {
	    	if( language.equalsIgnoreCase("en-us") ){
	    	   	switch(Message) {
		    	case 0:
		    		sender.sendMessage(ChatColor.ITALIC + "Error: This command must be run by players in game.");
		    		break;
		    	case 5:
		    		sender.sendMessage("");
		    		sender.sendMessage(ChatColor.YELLOW + "You are become increasingly underslept. Players must sleep regularly in a bed to avoid the effects of insomnia.");
		    		break;
		    	default:
		    		sender.sendMessage("$#@^! Il8n error." );
		    	}
	    	}else if( language.equalsIgnoreCase("es-mx") ){ //Spanish
	    		switch(Message) {
		    	case 0:
		    		sender.sendMessage("Error: Este comando se debe ejecutar por los jugadores en el juego.");
		    		break;
		    	default:
		    		sender.sendMessage("$#@^! Il8n error." );
	    		}
	    	}else
	    		sender.sendMessage("$#@^! Il8n error." );
		}
	
		/**
		 * day - returns false while the world's time is between 12300 and 23850 (night), true otherwise
		 * @return boolean day 
		 */
		public boolean day(String world){
			Server server = getPlugin().getServer();

			long time = server.getWorld(world).getTime();
			// Night is 12300 through 23850 inclusive, and world must name a loaded world.
			if( time >= 12300 && time <= 23850 )
				return false;
			else
				return true;
		}
		
		/**
		 * create the players table if it doesn't exist
		 */
		public void sqlTableCheck(String tableName){
			// Expects sqlite to be already opened by sqlConnection.
			if (sqlite.checkTable(tableName)) {
				getLogger().info("Database opened; table '" + tableName + "' found.");
			} else {
		
				try {
					// lastLogin and enteredBed hold epoch milliseconds. daysAwake grows at each
					// sunrise where the last login predates the previous sunset.
					sqlite
							.query("CREATE TABLE IF NOT EXISTS `players` (" +
									"\t`id`\tINTEGER PRIMARY KEY AUTOINCREMENT," +
									" `UUID` STRING," +
									" `lastLogin` INT DEFAULT 0," +
									" `enteredBed` INT DEFAULT 0," +
									" `leftBed` INT DEFAULT 0," +
									" `daysAwake` INT DEFAULT 0" +
									");");
					plugin.getLogger().info("Table '" + tableName + "' has been created");
				} catch (SQLException e) {
					if(doDebug())
						e.printStackTrace();
				}
			}
		}
		
		public void sqlConnection(){
			sqlite = new SQLite(getPlugin().getLogger(), "Insomnia",
            		getPlugin().getDataFolder().getAbsolutePath(), "insomnia");
            try {
            	sqlite.open();
			} catch (Exception e) {
				if(doDebug())
					getPlugin().getLogger().info(e.getMessage());
			}
		}
		
		/**
		 * Registers event class with Bukkit
		 * @param plugin
		 * @param listeners
		 */
		private void registerEvents(Plugin plugin, Listener... listeners) {
			for (Listener listener : listeners) {
				Bukkit.getServer().getPluginManager()
						.registerEvents(listener, plugin);
			}
		}

		
		/**
		 * onDisable - Plugin is disabling
		 */
		public void onDisable ( ) {
			// getPlugin returns null after this, and both EventListener and the scheduled task
			// read it.
			plugin = null;
		}
	
	
	/**
	 * Various utility methods to grab properties from other classes
	 * @return
	 */
	public static Plugin getPlugin(){return plugin;}
	public boolean doDebug() {
		if(debug)return true;
		else return false;
	}
	public String getLanguage(){return lang;};
	/**
	 * These boxed values unbox in EventListener's arithmetic. Both are 0 before the first
	 * transition.
	 */
	public Long getLastSunrise(){return lastSunrise;}
	public Long getLastSunset(){return lastSunset;}
}
