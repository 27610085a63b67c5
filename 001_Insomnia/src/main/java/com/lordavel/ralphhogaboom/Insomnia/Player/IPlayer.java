/*
 * Holds one player's sleep record, keyed by the UUID string: login and bed events stamp wall-clock
 * times, and each one except logout writes the changed value through the plugin's SQL helper.
 * checkSleep asks the time tracker whether the player slept, then either resets or increments
 * daysAwake and stores it. checkInform and checkApplyEffect read that counter and act only once it
 * exceeds the configured must-sleep-after limit, so their result depends on the latest checkSleep.
 * Chat text comes from a table of languages chosen by the configured language code.
 */
package com.lordavel.ralphhogaboom.Insomnia.Player;

import com.lordavel.ralphhogaboom.Insomnia.Config.ConfigHandler;
import com.lordavel.ralphhogaboom.Insomnia.Main;
import com.lordavel.ralphhogaboom.Insomnia.Util.Util;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class IPlayer 
{
	
	//Fields
	private String uuid;
	/**
	 * Cached online flag, set by the constructor and by login/logout; isLoggedIn also requires the
	 * server to still find the player.
	 */
	private boolean loggedIn;
	/**
	 * Timestamps are System.currentTimeMillis() values; 0 is what the UUID constructor uses for
	 * "not yet recorded".
	 */
	private long lastLogin;
	private long enteredBed;
	private long leftBed;
	private int daysAwake;
	
	
	//Constructor Chaining
	IPlayer(Player player)
	{
		this(player.getUniqueId());
	}
	
	IPlayer(UUID uuid)
	{
		this(uuid.toString(), 0, 0, 0, 0);
	}
	
	/**
	 * If the server finds no online player for this UUID, loggedIn keeps its default false; loaded
	 * records of absent players therefore start logged out.
	 */
	IPlayer(String uuid, long lastLogin, long enteredBed, long leftBed, int daysAwake)
	{
		this.uuid = uuid;
		this.lastLogin = lastLogin;
		this.enteredBed = enteredBed;
		this.leftBed = leftBed;
		this.daysAwake = daysAwake;
		
		Player player = getPlayer();
		if(player != null)
			this.loggedIn = player.isOnline();
	}
	
	
	//Java magic
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		// Exact class comparison, so a subclass instance is never equal to an IPlayer.
		if(obj.getClass() != this.getClass())
			return false;
		IPlayer p = (IPlayer)obj;
		// The loggedIn flag is not compared, so two records differing only in online state are
		// equal.
		if(!p.uuid.equals(this.uuid))
			return false;
		if(p.lastLogin != this.lastLogin)
			return false;
		if(p.enteredBed != this.enteredBed)
			return false;
		if(p.leftBed != this.leftBed)
			return false;
		if(p.daysAwake != this.daysAwake)
			return false;
		return true;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("IPlayer(");
		sb.append(this.uuid).append(",");
		sb.append(this.lastLogin).append(",");
		sb.append(this.enteredBed).append(",");
		sb.append(this.leftBed).append(",");
		sb.append(this.daysAwake).append(",");
		sb.append(")");
		return sb.toString();
	}
	
	
	//Getters
	public String getUUID()
	{
		return this.uuid;
	}
	
	public boolean isLoggedIn()
	{
		//Double check with the server: if the IPlayer has no corresponding
		//player - pretend not to be logged in
		if(this.loggedIn && this.getPlayer() != null)
			return true;
		else
			return false;
	}
	
	public long getLastLogin()
	{
		return this.lastLogin;
	}
	
	public long getEnteredBedTime()
	{
		return this.enteredBed;
	}
	
	public long getLeftBedTime()
	{
		return this.leftBed;
	}
	
	/**
	 * Milliseconds between entering and leaving bed; while the player is still in bed enteredBed
	 * is the newer stamp, so the result is negative until leaveBed runs.
	 */
	public long getSleepTime() 
	{
		return this.leftBed - this.enteredBed;
	}
	
	public int getDaysAwake()
	{
		return this.daysAwake;
	}
	
	/**
	 * Parses the stored string back to a UUID on every call; Bukkit.getPlayer returns only an
	 * online player, otherwise null.
	 */
	public Player getPlayer()
	{
		UUID u = UUID.fromString(uuid);
		return Bukkit.getPlayer(u);
	}
	
	
	//Setter-like methods
	public void login()
	{
		// Stamped before the database write so updateLoginTime stores the new time.
		this.lastLogin = System.currentTimeMillis();
		this.loggedIn = true;
		Main.getPlugin().getSQLHelper().updateLoginTime(this);
	}
	
	public void logout()
	{
		// Only the in-memory flag changes; nothing is written to storage here.
		this.loggedIn = false;
	}
	
	public void enterBed(World world)
	{
		enteredBed = System.currentTimeMillis();
		// Strips every active potion effect, including any insomnia effects added by
		// checkApplyEffect, when the player lies down.
		for(PotionEffect p : getPlayer().getActivePotionEffects())
		    getPlayer().removePotionEffect(p.getType());
		Main.getPlugin().getSQLHelper().updateBedEnterTime(this);
	}
	
	public void leaveBed(World world)
	{
		leftBed =  System.currentTimeMillis();
		Main.getPlugin().getSQLHelper().updateBedLeaveTime(this);
	}
	
	/**
	 * Sets daysAwake to 0 and stores it, as a night's sleep does.
	 */
	public void resetDaysAwake()
	{
		daysAwake = 0;
		Main.getPlugin().getSQLHelper().updateDaysAwake(this);
	}
	
	
	//Methods
	public void checkSleep()
	{
	    // Offline players, and those in creative or spectator mode, keep their counter unchanged
	    // for this check.
	    if(!isLoggedIn())
	        return;
	    Player player = getPlayer();
		GameMode gm = player.getGameMode();
		if(gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR)
		    return;
		
		Main plugin = Main.getPlugin();
		ConfigHandler config = plugin.getConfigHandler();
		Logger log = plugin.getLogger();

		// The decision of whether the night counts as slept is made by the time tracker from this
		// record's bed times.
		boolean slept = plugin.getTimeTracker().playerSlept(this);
		if(slept)
		{
		    // Message 1 is the "fully refreshed" line.
		    getIl8nMsg(player, config.getLanguage(), 1);
		    if(config.doDebug())
		    	log.info(player.getName() +" has slept for at least half the night, resetting daysAwake"
		    			+ " to 0.");
		    daysAwake = 0;
		}
		else
		{
		    daysAwake++;
		    if(config.doDebug())
		    	log.info(player.getName() + " was up for more than half the night and hasn't slept for "
		    			+ daysAwake + " days now.");
		}
		
		// Stored in both branches, so a slept night resets and an awake night increments the
		// persisted value.
		plugin.getSQLHelper().updateDaysAwake(this);
	}
	
	
	public void checkInform()
	{
	    if(!isLoggedIn())
	        return;
		ConfigHandler config = Main.getPlugin().getConfigHandler();
		int maxDays = config.getMustSleepAfter();
		
		// Strictly greater: with a limit of 3, the warning starts when daysAwake reaches 4.
		if(daysAwake > maxDays)
		{
			//Send message
			Player player = getPlayer();
			// Message 3 is the "becoming increasingly underslept" warning.
			getIl8nMsg(player, config.getLanguage(), 3);
		}
	}
	
	public void checkApplyEffect()
	{
		if(!isLoggedIn())
	        return;
		
		Main plugin = Main.getPlugin();
		ConfigHandler config = plugin.getConfigHandler();
		int maxDays = config.getMustSleepAfter();
		
		// Same strict threshold as checkInform, so the warning and the effects begin on the same
		// day.
		if(daysAwake > maxDays)
		{
			Player player = getPlayer();

			// Environment, daytime and sleeping checks each end the method without touching
			// existing effects.
			if(player.getWorld().getEnvironment() == World.Environment.NETHER
			 ||player.getWorld().getEnvironment() == World.Environment.THE_END)
			{
				return; //No effects in the Nether or the End
			}
			else if (Util.isDay(player.getWorld()))
			{
				return;
			}
			else if (player.isSleeping())
			{
				return;
			}
			else
			{
				// Effects stop growing after day 6; the stored count itself is not lowered.
				int days = Math.min(daysAwake, 6);
				// In cases 2 to 5, days equals daysAwake because the cap only lowers values above
				// 6, so those branches may use either value.
				PotionEffect p;
				// Only the values 2 to 6 apply anything; exactly 1 adds no effect.
				switch(days)
				{
					// Each effect lasts 800 ticks (40 seconds at 20 ticks per second); the two
					// false flags make it non-ambient and hide its particles.
					case 6:
						// Here the amplifier is days - maxDays - 2, never below 0. With maxDays = 3,
						// day 6 gives amplifier 1, which is level II of each effect.
						p = new PotionEffect(PotionEffectType.CONFUSION, 800, 
							Math.max(days - maxDays - 2, 0), false, false);
						player.addPotionEffect(p);
						p = new PotionEffect(PotionEffectType.WEAKNESS, 800, 
								Math.max(days - maxDays - 2, 0), false, false);
						player.addPotionEffect(p);
						p = new PotionEffect(PotionEffectType.BLINDNESS, 800, 
								Math.max(days - maxDays - 2, 0), false, false);
						player.addPotionEffect(p);
						p = new PotionEffect(PotionEffectType.SLOW, 800, 
								Math.max(days - maxDays - 2, 0), false, false);
						player.addPotionEffect(p);
						break;
					// With maxDays 3 and daysAwake 5, weakness, slowness and blindness all get
					// amplifier 5-3-1 = 1.
					case 5:
						p = new PotionEffect(PotionEffectType.WEAKNESS, 800, 
								daysAwake - maxDays - 1, false, false);
						player.addPotionEffect(p);
						p = new PotionEffect(PotionEffectType.SLOW, 800, 
								daysAwake - maxDays - 1, false, false);
						player.addPotionEffect(p);
						p = new PotionEffect(PotionEffectType.BLINDNESS, 800, 
								daysAwake - maxDays - 1, false, false);
						player.addPotionEffect(p);
						break;
					// No break: after weakness this falls through into the slowness case. With
					// maxDays 3 and daysAwake 4, weakness gets amplifier 0 and slowness gets 4-3 =
					// 1.
					case 4:
						p = new PotionEffect(PotionEffectType.WEAKNESS, 800, 
								daysAwake - maxDays - 1, false, false);
						player.addPotionEffect(p);
					case 3:
					case 2:
						p = new PotionEffect(PotionEffectType.SLOW, 800, 
								daysAwake - maxDays, false, false);
						player.addPotionEffect(p);
					case 1:
				}
			}
		}
	}
	
	
	
	/**
	 * Returns without sending when messages are turned off in config. The language code is matched
	 * case-insensitively; an unknown code, or an unknown number within a known language, sends the
	 * error line instead. In this class only numbers 1 and 3 are requested.
	 */
	private void getIl8nMsg(Player sender, String lang, int Message)
	{
		Main plugin = Main.getPlugin();
		ConfigHandler config = plugin.getConfigHandler();
		boolean wantsMessages = config.getShowMessages();
		if(!wantsMessages)
			return;
		if(lang.equalsIgnoreCase("en-us"))
		{	
			switch(Message)
			{
			case 0: sender.sendMessage(ChatColor.ITALIC+"Error: This command must be run by players in game.");
					return;
			// Numbers 1 to 4 send a blank line first to set the text apart in chat; number 0 does
			// not.
			case 1: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"You awake feeling fully refreshed!");
					return;
			case 2: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"You didn't get  enough sleep - try again by going to "
												+ "bed earlier tonight.");
					return;
			case 3: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"You are becoming increasingly underslept. The effects of "
							+ "insomnia get stronger the more you go without sleep.");
					return;
			case 4: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"This space intentionally left blank.");
					return;
			default: sender.sendMessage("$#@^! Il8n error.");
			}	
		}
		else if(lang.equalsIgnoreCase("tr"))
		{	
			switch(Message)
			{
			case 0: sender.sendMessage(ChatColor.ITALIC+"Hata : Bu \u200b\u200bkomut oyunda oyuncular tarafından çalıştırılması gerekir .");
					return;
			case 1: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Tamamen yenilenmiş duygu uyanık !");
					return;
			case 2: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Yeterince uyku alamadım - Daha önce yatağa gece "
												+ "giderek tekrar deneyin .");
					return;
			case 3: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Sen giderek underslept hale gelmektedir . Uykusuzluk "
							+ "etkileri uyku olmadan gitmek daha güçlü olsun .");
					return;
			case 4: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Bu alan boş bırakılmıştır .");
					return;
			default: sender.sendMessage("$#@^! Il8n error.");
			}	
		}
		else if(lang.equalsIgnoreCase("it"))
		{	
			switch(Message)
			{
			case 0: sender.sendMessage(ChatColor.ITALIC+"Errore : Questo comando deve essere eseguito dai giocatori nel gioco .");
					return;
			case 1: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Ti svegli sentirsi completamente aggiornata !");
					return;
			case 2: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Non hai abbastanza sonno - tenta nuovamente di andare "
												+ "a letto prima di stasera .");
					return;
			case 3: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"State diventando sempre più underslept . Gli effetti di "
							+ "insonnia diventano più forti e più si va senza sonno .");
					return;
			case 4: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Questo spazio lasciato vuoto intenzionalmente .");
					return;
			default: sender.sendMessage("$#@^! Il8n error.");
			}	
		}
		else if(lang.equalsIgnoreCase("es-mx"))
		{	
			switch(Message)
			{
			case 0: sender.sendMessage(ChatColor.ITALIC+"Error: Este comando se debe ejecutar por los jugadores en juego.");
					return;
			case 1: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Usted se despierta sintiéndose totalmente renovado !");
					return;
			case 2: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Usted no duerme lo suficiente - de tratar de nuevo por "
												+ "ir a la cama más temprano esta noche.");
					return;
			case 3: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Ustedes se están volviendo cada vez más underslept . Los "
							+ "efectos del insomnio son más fuertes cuanto más se queda sin sueño.");
					return;
			case 4: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Este espacio dejado en blanco intencionadamente .");
					return;
			default: sender.sendMessage("$#@^! Il8n error.");
			}	
		}
		else if(lang.equalsIgnoreCase("fr"))
		{	
			switch(Message)
			{
			case 0: sender.sendMessage(ChatColor.ITALIC+"Erreur: Cette commande doit être exécutée par les "
												+ "joueurs dans le jeu .");
					return;
			case 1: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Vous vous réveillez le sentiment entièrement rafraîchi!");
					return;
			case 2: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Vous ne avez pas assez de sommeil - essayez à nouveau "
												+ "en allant au lit plus tôt ce soir.");
					return;
			case 3: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Vous êtes de plus en plus underslept . Les effets "
							+ "de l'insomnie deviennent plus forts , plus vous allez sans sommeil .");
					return;
			case 4: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Cet espace intentionnellement laissée en blanc.");
					return;
			default: sender.sendMessage("$#@^! Il8n error.");
			}	
		}
		else if(lang.equalsIgnoreCase("de"))
		{	
			switch(Message)
			{
			case 0: sender.sendMessage(ChatColor.ITALIC+"Fehler: Dieser Befehl muss von den Spielern im Spiel "
												+ "ausgeführt werden.");
					return;
			case 1: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Sie wach Gefühl vollständig aktualisiert !");
					return;
			case 2: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Sie haben nicht genug Schlaf bekommen - versuchen "
												+ "Sie es erneut , indem früher zu Bett gehen heute abend.");
					return;
			case 3: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Sie werden immer underslept . Die Auswirkungen von "
							+ "Schlaflosigkeit stärker je mehr man ohne Schlaf gehen.");
					return;
			case 4: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Dieser Raum wurde absichtlich freigelassen.");
					return;
			default: sender.sendMessage("$#@^! Il8n error.");
			}	
		}
		else if(lang.equalsIgnoreCase("pirate"))
		{	
			switch(Message)
			{
			case 0: sender.sendMessage(ChatColor.ITALIC+"Avast! Ye command must be run by yon mateys, not ye console.");
					return;
			case 1: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Ye rise up akin a bless'd black dog o' t'north, "
				+"filled w' rum an' spirits!");
					return;
			case 2: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Avast, me heartie! Ye brains be blasted - fetch more "
								+ "sleep anon, will ye.");
					return;
			case 3: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Ye blinkin' fool! Ye must sleep more, lest ye be driven mad.");
					return;
			case 4: sender.sendMessage("");
					sender.sendMessage(ChatColor.YELLOW+"Oy, me heartie, ye hath nothin' here.");
					return;
			default: sender.sendMessage("$#@^! Il8n error.");
			}	
		}
		else
		{
			// Reached for any language code not in the list above, whatever message was asked for.
			sender.sendMessage("$#@^! Il8n error.");
		}
	}
	

}
