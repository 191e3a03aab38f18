/*
 * Records each player's addresses when they join. When IPLogging is on, a UUID not yet in the
 * player data store gets a new section with the player's name and a one-entry IP list. A known
 * UUID gets its name updated if it changed and its current address appended if it is new. Changes
 * go to playerData.yml through Core.savePlayerData, and the Debug flag adds chat notices to the
 * joining player.
 */
package com.galtenex.CE;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class IPEvents implements Listener {
	
	private Core core;
	
	public IPEvents(Core core) {
		this.core = core;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// Core.getIP has already removed the slash, so IP is the bare address that is stored and
		// compared below.
		String IP = core.getIP(p).replaceAll("/", "");
		if(core.getConfig().getBoolean("IPLogging")) {
				// A section for the UUID decides first join versus return. After clearips the
				// section remains with its Name, so this takes the else branch.
				if(!core.getPlayerData().contains(p.getUniqueId().toString())) {
					List<String> IPs = Arrays.asList(IP);
					core.getPlayerData().set(p.getUniqueId().toString() + ".Name", p.getName());
					core.getPlayerData().set(p.getUniqueId().toString() + ".IPs", IPs);
					core.savePlayerData();
					if(core.getConfig().getBoolean("Debug")) {
						p.sendMessage(ChatColor.RED + "[CE] " + ChatColor.GRAY + p.getName() + "'s first IP saved.");
					}
				} else {
					String name = core.getPlayerData().getString(p.getUniqueId().toString() + ".Name");
					// A renamed player's name is changed in memory here. It reaches the file at
					// the next savePlayerData call, for example the one below when the address is
					// new.
					if(!name.equalsIgnoreCase(p.getName())){
						core.getPlayerData().set(p.getUniqueId().toString() + ".Name", p.getName());
					}
					// Addresses already listed are skipped, so the list holds each distinct
					// address once, in the order first seen.
					if(core.getPlayerData().getStringList(p.getUniqueId().toString() + ".IPs").contains(IP)) {
						if(core.getConfig().getBoolean("Debug")) {
							p.sendMessage(ChatColor.RED + "[CE] " + ChatColor.GRAY + p.getName() + "'s IP hasn't changed.");
						}
					} else {
						List<String> IPs = core.getPlayerData().getStringList(p.getUniqueId().toString() + ".IPs");
						IPs.add(IP);
						core.getPlayerData().set(p.getUniqueId().toString() + ".IPs", IPs);
						core.savePlayerData();
						if(core.getConfig().getBoolean("Debug")) {
							p.sendMessage(ChatColor.RED + "[CE] " + ChatColor.GRAY + p.getName() + "'s new IP saved.");
						}
					}
				}
		} else {
			if(core.getConfig().getBoolean("Debug")) {
				p.sendMessage(ChatColor.RED + "[CE] " + ChatColor.GRAY + "IP Logging has been turned off!");
			}
		}
	}

}
