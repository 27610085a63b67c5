/*
 * Keeps the in-memory list of player records and finds them by linear search on the UUID string.
 * Lookups can create and persist a record on demand, while loadPlayer adds records read from
 * storage without writing them back.
 */
package com.lordavel.ralphhogaboom.Insomnia.Player;

import com.lordavel.ralphhogaboom.Insomnia.Main;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PlayerManager 
{
	/**
	 * Searched front to back on every lookup; no duplicate check is made when records are added.
	 */
	private List<IPlayer> players;
	
	//Constructor
	public PlayerManager()
	{
		players = new LinkedList<IPlayer>();
	}
	
	
	//Methods
	public boolean hasPlayer(Player player)
	{
		return hasPlayer(player.getUniqueId());
	}
	
	public boolean hasPlayer(UUID uuid)
	{
		String uuidString = uuid.toString();
		for(IPlayer p : players)
		{
			if(p.getUUID().equals(uuidString))
				return true;
		}
		return false;
	}
	
	public IPlayer getPlayer(Player player)
	{
		return getPlayer(player.getUniqueId(), false);
	}
	
	public IPlayer getPlayer(Player player, boolean create)
	{
		return getPlayer(player.getUniqueId(), create);
	}
	
	public IPlayer getPlayer(UUID uuid)
	{
		return getPlayer(uuid, false);
	}
	
	/**
	 * When no record matches and create is true, a fresh record with all-zero times is added and
	 * inserted into the database; otherwise null is returned.
	 */
	public IPlayer getPlayer(UUID uuid, boolean create)
	{
		String uuidString = uuid.toString();
		for(IPlayer p : players)
		{
			if(p.getUUID().equals(uuidString))
				return p;
		}
		
		if(create)
			return newPlayer(uuid);
		else
			return null;
	}
	
	private IPlayer newPlayer(UUID uuid)
	{
		IPlayer newPlayer = new IPlayer(uuid);
		players.add(newPlayer);
		Main.getPlugin().getSQLHelper().insertPlayer(newPlayer);
		return newPlayer;
	}
	
	/**
	 * Does not check for an existing record with the same UUID; lookups return whichever match
	 * comes first in the list.
	 */
	public void loadPlayer(String uuid, long lastLogin, long enterBed, 
			long leaveBed, int daysAwake)
	{
		IPlayer p = new IPlayer(uuid, lastLogin, enterBed, leaveBed, daysAwake);
		players.add(p);
	}
	
	public IPlayer[] getPlayers()
	{
		// Returns an array sized to the list, so callers can iterate without touching the internal
		// list.
		return players.toArray(new IPlayer[players.size()]);
	}
}
