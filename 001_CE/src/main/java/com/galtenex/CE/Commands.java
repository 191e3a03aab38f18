/*
 * Handles the plugin's five chat commands in one executor that branches on the command name: ping,
 * getip, connectionessentials (help, reload and config editing), viewips and clearips. It asks the
 * Core plugin for live values (ping, address), for config.yml flags and for the player data store.
 * In that store each player is a section keyed by UUID string, with a Name value and an IPs string
 * list that IPEvents fills on join; viewips reads that list and clearips removes it. Each command
 * checks its own permission node before acting.
 */
package com.galtenex.CE;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {
	
	/**
	 * Shared plugin instance. Every branch reads config, player data, ping and addresses through
	 * it, so edits made here are the same objects IPEvents sees.
	 */
	private Core core;
	
	public Commands(Core core) {
		this.core = core;
	}

	/**
	 * The name tests below are separate ifs, not else-ifs, but the names differ, so only the
	 * matching block runs. Every path returns true except the no-permission help fallback, which
	 * returns false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Every branch below relies on the sender being a player, so any other sender, such as
		// the console, gets this reply instead.
		if(!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Only players can use this command!");
			return true;
		}
		Player p = (Player) sender;
		// With no argument the sender sees their own ping. With exactly one it needs
		// ce.ping.others as well. Two or more arguments match neither branch and send nothing.
		if(cmd.getName().equalsIgnoreCase("ping")) {
		    if(p.hasPermission("ce.ping")) {
			    if(args.length == 0) {
                                p.sendMessage(ChatColor.RED + p.getName() + ChatColor.GRAY + "'s ping: " + ChatColor.GOLD + core.getPing(p));
                            } else if(args.length == 1) {
                            	if(p.hasPermission("ce.ping.others")) {
                            	    // The online check uses the exact-name lookup, and the reply
                            	    // is sent only when that finds a player. The name shown comes
                            	    // from the player that getPlayer returned.
                            	    Player target = Bukkit.getPlayer(args[0]);
                            	    Player online = Bukkit.getPlayerExact(args[0]);
                            	    if(online == null) {
			            	// args.length is 1 in this branch, so the condition holds only for i =
			            	// 0 and the message is sent once, naming args[0].
			            	for(int i = 0; args.length == i + 1; i++) {
                                	    p.sendMessage(ChatColor.RED + "The player " + args[i] + " is not online!");
			                }
				    } else {
                                    p.sendMessage(ChatColor.RED + target.getName() + ChatColor.GRAY + "'s ping: " + ChatColor.GOLD + core.getPing(target));
				  }
			    } else {
				    p.sendMessage(ChatColor.RED + "You do not have permission for this!");
			           }
			}
		        } else {
			    p.sendMessage(ChatColor.RED + "You do not have permission for this!");
			}
		}
		// Mirrors the ping block with the ce.ip and ce.ip.others nodes. The address comes from
		// Core.getIP, which strips the slash from the socket address.
		if(cmd.getName().equalsIgnoreCase("getip")) {
		    if(p.hasPermission("ce.ip")) {
		            if(args.length == 0) {
                            p.sendMessage(ChatColor.RED + p.getName() + ChatColor.GRAY + "'s IP: " + core.getIP(p));
                        } else if(args.length == 1) {
                            if(p.hasPermission("ce.ip.others")) {
                                Player target = Bukkit.getPlayer(args[0]);
                                Player online = Bukkit.getPlayerExact(args[0]);
                                if(online == null) {
                                    for(int i = 0; args.length == i + 1; i++) {
                                        p.sendMessage(ChatColor.RED + "The player " + args[i] + " is not online!");
                                    }
                                } else {
                                    p.sendMessage(ChatColor.RED + target.getName() + ChatColor.GRAY + "'s IP: " + core.getIP(target));
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "You do not have permission for this!");
                            }
                        }
                } else {
                    p.sendMessage(ChatColor.RED + "You do not have permission for this!");
                }
            }
		// With no arguments a holder of ce.help gets the command list. Otherwise the MainCmd flag
		// decides between a version line and returning false.
		if(cmd.getName().equalsIgnoreCase("connectionessentials")) {
			if(args.length == 0) {
			    if(p.hasPermission("ce.help")) {
			        sender.sendMessage("Commands:");
				sender.sendMessage("/ce || ConnectionEssentials main command!");
                                sender.sendMessage("/ce reload || Reload the ConnectionEssentials plugin!");
                                sender.sendMessage("/ce config || Edit configuration values!");
			    } else if(core.getConfig().getBoolean("MainCmd")) {
				sender.sendMessage("This server uses ConnectionEssentials v" + core.getDescription().getVersion() + " by bluecrafter.");
			    } else {
				// Returning false makes Bukkit send the command's usage text to the player. This
				// is the only path in the method that does so.
				return false;
			    }
			} else {
			    // Reload runs only with exactly one argument, so "/ce reload x" matches neither
			    // this nor the config branch and sends nothing.
			    if(args[0].equalsIgnoreCase("reload") && args.length == 1) {
			        if(p.hasPermission("ce.reload")) {
			            // The confirmation is sent before the work is done. If a later step
			            // throws, the player has already been told it succeeded.
			            sender.sendMessage("ConnectionEssentials v" + core.getDescription().getVersion() + " has been reloaded!");
                                    // Config and player data are read again from disk first. The
                                    // checks below only recreate files that are missing on disk,
                                    // and the player data already loaded above is not read again.
                                    core.reloadConfig();
                                    core.reloadPlayerData();
                                    File file = new File(core.getDataFolder(), "config.yml");
                                    if(!file.exists()) {
                                        core.getLogger().log(Level.WARNING, "Config.yml doesn't exist!");
                                        core.getLogger().log(Level.INFO, "Generating config.yml...");
	                            	core.getConfig().options().copyDefaults(true);
	                            	core.saveDefaultConfig();
				    	core.getLogger().log(Level.INFO, "ConnectionEssentials config.yml has been generated successfully!");
				    }
				    core.saveDefaultPlayerData();
			        } else {
                        	sender.sendMessage(ChatColor.RED + "You do not have permission for this!");
               			}
			    }
			    // Needs ce.config. With one argument it shows the menu. Further arguments pick the
			    // "values" listing or the "edit" flow.
			    if(args[0].equalsIgnoreCase("config")) {
			        if(p.hasPermission("ce.config")) {
			            if(args.length == 1) {
                                        p.sendMessage("");
                                        // saveConfig below rewrites the whole config.yml from
                                        // memory, which is why this warning about formatting is
                                        // shown.
                                        p.sendMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "WARNING " + ChatColor.RED + "" + ChatColor.BOLD + "This may mess up the formatting of the config. BEWARE!");
                                        p.sendMessage("");
                                        p.sendMessage(ChatColor.RED + "ConnectionEssentials Config Settings Manager:");
                                        p.sendMessage("");
                                        p.sendMessage(ChatColor.BLUE + "Commands:");
                                        p.sendMessage(ChatColor.GRAY + "/ce config values");
                                        p.sendMessage(ChatColor.GRAY + "/ce config edit [value] [boolean]");
                                    } else {
                                        // The values listing answers only when there are exactly
                                        // two arguments. "/ce config values x" sends nothing.
                                        if(args[1].equalsIgnoreCase("values") && args.length == 2) {
                                            p.sendMessage(ChatColor.RED + "Values:");
                                            p.sendMessage(ChatColor.GRAY + "Debug, IPLogging, MainCmd");
                                        }
                                        // With two arguments it prints usage. With three or more,
                                        // args[2] is matched against the three keys listed above.
                                        if(args[1].equalsIgnoreCase("edit")) {
                                            if(args.length == 2) {
                                                p.sendMessage(ChatColor.RED + "Usage: " + ChatColor.GRAY + "/ce config edit [value] [boolean]");
                                                p.sendMessage("");
                                                p.sendMessage("Do" + ChatColor.GREEN + " /ce config values " + ChatColor.WHITE + " to see the values you can edit!");
                                            } else {
                                                // The key match ignores case, but the value is
                                                // stored under the fixed key name. For example, "/ce
                                                // config edit debug TRUE" stores Debug as true and
                                                // replies "Set 'debug' to true!".
                                                if(args[2].equalsIgnoreCase("Debug")) {
                                                    // Three arguments show the help for this key and
                                                    // four store a value. Five or more send nothing.
                                                    if(args.length == 3) {
                                                        p.sendMessage("");
                                                        p.sendMessage(ChatColor.RED + args[2] + " Settings:");
                                                        p.sendMessage("");
	                                                	p.sendMessage("Values:" + ChatColor.GRAY + " true/false");
        	                                                p.sendMessage("");
                	                                        p.sendMessage("Usage:" + ChatColor.GRAY + "/ce config edit " + args[2] + " [boolean]");
                                                        p.sendMessage("");
                                                    } else if(args.length == 4) {
                                                        // Boolean.valueOf gives true only for "true" in any
                                                        // case, so "yes" or "1" stores false. The
                                                        // confirmation echoes the stored value.
                                                        boolean setting = Boolean.valueOf(args[3]);
                                                        core.getConfig().set("Debug", setting);
                                                        // The change is written straight to config.yml, so
                                                        // it survives a restart. IPEvents reads Debug from
                                                        // the same config on the next join.
                                                        core.saveConfig();
                                                        p.sendMessage(ChatColor.GREEN + "Success! " + ChatColor.WHITE + "Set '" + args[2] + "' to " + ChatColor.GRAY + setting + ChatColor.WHITE + "!");
                                                    }
                                                }
                                                // IPEvents reads IPLogging on every join, so
                                                // changing it takes effect for the next player who
                                                // joins without a reload.
                                                if(args[2].equalsIgnoreCase("IPLogging")) {
                                                    if(args.length == 3) {
                                                        p.sendMessage("");
                                                        p.sendMessage(ChatColor.RED + args[2] + " Settings:");
                                                        p.sendMessage("");
                                                        p.sendMessage("Values:" + ChatColor.GRAY + " true/false");
                                                        p.sendMessage("");
                                                        p.sendMessage("Usage:" + ChatColor.GRAY + "/ce config edit " + args[2] + " [boolean]");
                                                        p.sendMessage("");
                                                    } else if(args.length == 4) {
                                                        // As with Debug, any text other than "true" in any
                                                        // case stores false.
                                                        boolean setting = Boolean.valueOf(args[3]);
                                                        core.getConfig().set("IPLogging", setting);
                                                        core.saveConfig();
                                                        p.sendMessage(ChatColor.GREEN + "Success! " + ChatColor.WHITE + "Set '" + args[2] + "' to " + ChatColor.GRAY + setting + ChatColor.WHITE + "!");
                                                    }
                                                }
                                                // MainCmd decides what "/ce" with no arguments does
                                                // for a player lacking ce.help, as handled near the
                                                // top of this block.
                                                if(args[2].equalsIgnoreCase("MainCmd")) {
                                                    if(args.length == 3) {
                                                        p.sendMessage("");
                                                        p.sendMessage(ChatColor.RED + args[2] + " Settings:");
                                                        p.sendMessage("");
                                                        p.sendMessage("Values:" + ChatColor.GRAY + " true/false");
                                                        p.sendMessage("");
                                                        p.sendMessage("Usage:" + ChatColor.GRAY + "/ce config edit " + args[2] + " [boolean]");
                                                        p.sendMessage("");
                                                    } else if(args.length == 4) {
                                                        boolean setting = Boolean.valueOf(args[3]);
                                                        core.getConfig().set("MainCmd", setting);
                                                        core.saveConfig();
                                                        p.sendMessage(ChatColor.GREEN + "Success! " + ChatColor.WHITE + "Set '" + args[2] + "' to " + ChatColor.GRAY + setting + ChatColor.WHITE + "!");
                                                    }
                                                }
                                            }
                                        }
                                    }
                            } else {
			            p.sendMessage(ChatColor.RED + "You do not have permission for this!");
			            }
			    }
			}
		}
		// Reuses the ce.ip node from getip. It lists the "<uuid>.IPs" entries that IPEvents
		// appended on each join with a new address.
		if(cmd.getName().equalsIgnoreCase("viewips")) {
                    if(p.hasPermission("ce.ip")) {
			    if(args.length == 0) {
				    // getStringList returns an empty list when the key is absent, so a player with
				    // no entry, or one whose list was cleared, gets the "no IPs" reply rather than
				    // an error.
				    List<String> IPList = core.getPlayerData().getStringList(p.getUniqueId().toString() + ".IPs");
				    if(core.getConfig().getBoolean("Debug")) {
					    p.sendMessage(ChatColor.RED + "[CE] " + ChatColor.GRAY + "Checking for IPs...");
				    }
				    if(!IPList.isEmpty()) {
					    p.sendMessage(ChatColor.RED + p.getName() + ChatColor.GRAY + "'s IPs:");
					    for(String IP : IPList) {
						    p.sendMessage("- " + ChatColor.GRAY + IP);
					    }
				    } else {
					    p.sendMessage(ChatColor.RED + "That player does not have any IPs!");
				    }
			    } else if(args.length == 1) {
				    if(p.hasPermission("ce.ip.others")) {
					    // An exact-name online match uses the live player's UUID. Any other name
					    // falls through to the offline lookup below, which still reads the same
					    // UUID-keyed store.
					    Player online = Bukkit.getPlayerExact(args[0]);
					    if(online != null) {
						    Player target = Bukkit.getPlayer(args[0]);
			    			    List<String> IPList = core.getPlayerData().getStringList(target.getUniqueId().toString() + ".IPs");
						    if(core.getConfig().getBoolean("Debug")) {
							    p.sendMessage(ChatColor.RED + "[CE] " + ChatColor.GRAY + "Checking for IPs...");
						    }
						    if(!IPList.isEmpty()) {
							    p.sendMessage(ChatColor.RED + target.getName() + ChatColor.GRAY + "'s IPs:");
							    for(String IP : IPList) {
								    p.sendMessage("- " + ChatColor.GRAY + IP);
							    }
						    } else {
						    	    p.sendMessage(ChatColor.RED + "That player does not have any IPs!");
						    }
					    } else {
						    // Looks up the player by name so that IPs recorded for players who are
						    // not online can be viewed. An empty list gives the same "no IPs"
						    // reply as above.
						    OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
						    List<String> IPList = core.getPlayerData().getStringList(target.getUniqueId().toString() + ".IPs");
		                		    if(core.getConfig().getBoolean("Debug")) {
			                		    p.sendMessage(ChatColor.RED + "[CE] " + ChatColor.GRAY + "Checking for IPs...");
		                		    }
		                		    if(!IPList.isEmpty()) {
			                		    p.sendMessage(ChatColor.RED + target.getName() + ChatColor.GRAY + "'s IPs:");
			                		    for(String IP : IPList) {
				                		    p.sendMessage("- " + ChatColor.GRAY + IP);
			                		    }
		                		    } else {
							    p.sendMessage(ChatColor.RED + "That player does not have any IPs!");
			                		    }
					    }
				    }
			    }
		    } else {
                    	sender.sendMessage(ChatColor.RED + "You do not have permission for this!");
                    }
		}
		// Takes exactly one player name. No arguments prints usage, and two or more send nothing.
		if(cmd.getName().equalsIgnoreCase("clearips")) {
			if(p.hasPermission("ce.clearips")) {
				if(args.length == 0) {
					p.sendMessage(ChatColor.RED + "Usage: " + ChatColor.GRAY + "/clearips [player]");
				} else if(args.length == 1) {
					Player online = Bukkit.getPlayerExact(args[0]);
					if(online != null) {
						Player target = Bukkit.getPlayer(args[0]);
						// contains tests the UUID section, and setting IPs to null removes only
						// that list, so the Name value keeps the section alive. Clearing the same
						// player again therefore reports success again. On their next join
						// IPEvents finds the section, sees an empty list and starts a new one with
						// the current address.
						if(core.getPlayerData().contains(target.getUniqueId().toString())) {
							core.getPlayerData().set(target.getUniqueId().toString() + ".IPs", null);
                                        		// The change goes straight to playerData.yml. The
                                        		// store is already loaded here because getPlayerData
                                        		// was called just above, so savePlayerData does not
                                        		// return early.
                                        		core.savePlayerData();
                                        		p.sendMessage(ChatColor.RED + target.getName() + ChatColor.GRAY + "'s IPs have been cleard!");
                                		} else {
                                        		p.sendMessage(ChatColor.RED + args[0] + " does not have any IPs!");
                                		}
					} else {
						// Offline path for names with no exact online match. It resolves the UUID
						// by name and then clears the list the same way.
						OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
						if(core.getPlayerData().contains(target.getUniqueId().toString())) {
							core.getPlayerData().set(target.getUniqueId().toString() + ".IPs", null);
					                core.savePlayerData();
				        	        p.sendMessage(ChatColor.RED + target.getName() + ChatColor.GRAY + "'s IPs have been cleard!");
				                } else {
                                        		p.sendMessage(ChatColor.RED + args[0] + " does not have any IPs!");
                                		}
					}
				}
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission for this!");
			}
		}
		// Reached by every branch that didn't return earlier, including those that sent nothing,
		// so Bukkit never adds its usage text for them.
		return true;
	}
}
