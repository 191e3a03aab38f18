/*
 * Handles three player commands. ping and getip report latency or IP address, either for the
 * sender or, with an extra permission, for one named online player. connectionessentials shows a
 * help list or a version line, or reloads the configuration. The plugin class registers this
 * executor, and the stored core reference supplies the ping and address lookups, the config and
 * the version. Each command has its own if block keyed on the command name.
 */
package com.galtenex.CE;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor
{
    /**
     * Set once in the constructor; every lookup and config read below goes through it.
     */
    private Core core;
    
    public Commands(Core core)
    {
        this.core = core;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label,
            String[] args) {
        // Every branch below checks permissions and sends its replies through this Player, so any
        // other sender, such as the console, gets this reply instead.
        if (!(sender instanceof Player))
        {
            sender.sendMessage(ChatColor.RED + "Only players can use this command!");
            return true;
        }
        Player p = (Player) sender;
        
        // Ping Command //
        
        if (cmd.getName().equalsIgnoreCase("ping"))
        {
            if (p.hasPermission("ce.ping"))
            {
                // No argument reports the sender's own value and exactly one argument names
                // another player. Two or more arguments match neither branch, so nothing is sent
                // and the method still returns true.
                if (args.length == 0)
                {
                    p.sendMessage(ChatColor.RED + p.getName() + ChatColor.GRAY + "'s ping: " + ChatColor.GOLD + core.getPing(p));
                }
                else if (args.length <= 1)
                {
                    if (p.hasPermission("ce.ping.others"))
                    {
                        Player target = Bukkit.getPlayer(args[0]);
                        // Only this exact-name lookup decides which reply is sent, but the name
                        // and ping shown come from the getPlayer result.
                        Player online = Bukkit.getPlayerExact(args[0]);
                        
                        if (online == null)
                        {
                            // args.length is 1 here, so the condition holds only for i = 0 and
                            // exactly one message naming args[0] is sent.
                            for (int i = 0; args.length == i + 1; i++)
                            {
                            p.sendMessage(ChatColor.RED + "The player " + args[i] + " is not online!");
                            }
                        }
                        else
                        {
                            p.sendMessage(ChatColor.RED + target.getName() + ChatColor.GRAY + "'s ping: " + ChatColor.GOLD + core.getPing(target));
                        }
                    }
                    else
                    {
                        p.sendMessage(ChatColor.RED + "You do not have permission for this!");
                    }
                }
            }
            else
            {
                p.sendMessage(ChatColor.RED + "You do not have permission for this!");
            }
        }
        
        // Get IP Command //
        
        if (cmd.getName().equalsIgnoreCase("getip"))
        {
            if (p.hasPermission("ce.ip"))
            {
                // Same argument handling as ping: own address with no argument, another player's
                // with exactly one and the ce.ip.others permission, no reply otherwise.
                if (args.length == 0)
                {
                    p.sendMessage(ChatColor.RED + p.getName() + ChatColor.GRAY + "'s IP: " + core.getIP(p));
                }
                else if (args.length <= 1)
                {
                    if (p.hasPermission("ce.ip.others"))
                    {
                        Player target = Bukkit.getPlayer(args[0]);
                        Player online = Bukkit.getPlayerExact(args[0]);
                        
                        if (online == null)
                        {
                            for (int i = 0; args.length == i + 1; i++)
                            {
                            p.sendMessage(ChatColor.RED + "The player " + args[i] + " is not online!");
                            }
                        }
                        else
                        {
                            p.sendMessage(ChatColor.RED + target.getName() + ChatColor.GRAY + "'s IP: " + core.getIP(target));
                        }
                    }
                    else
                    {
                        p.sendMessage(ChatColor.RED + "You do not have permission for this!");
                    }
                }
            }
            else
            {
                p.sendMessage(ChatColor.RED + "You do not have permission for this!");
            }
        }
        
        if (cmd.getName().equalsIgnoreCase("connectionessentials"))
        {
            // Holders of ce.reload get the command list. Everyone else gets the version line only
            // while the MainCmd config flag is true.
            if (args.length == 0)
            {
                if (p.hasPermission("ce.reload"))
                {
                    sender.sendMessage("Commands:");
                    sender.sendMessage("/ce // ConnectionEssentials main command!");
                    sender.sendMessage("/ce reload // Reload the ConnectionEssentials plugin!");
                }
                else
                {
                    if (core.getConfig().getBoolean("MainCmd"))
                    {
                        sender.sendMessage("This server uses ConnectionEssentials "
                            + "v" + core.getDescription().getVersion() + " by exampledev.");
                    }
                    else
                    {
                        // This is the only path that returns false, so Bukkit answers with the
                        // usage text declared for the command.
                        return false;
                    }
                }
            }
            else if (args.length == 1)
            {
                // Any other single argument ends with no reply.
                if (args[0].equalsIgnoreCase("reload"))
                {
                    if (p.hasPermission("ce.reload"))
                    {
                        sender.sendMessage("ConnectionEssentials v" + core.getDescription().getVersion() + " has been reloaded!");
                        // reloadConfig rereads config.yml, so later MainCmd checks see the file's
                        // current value.
                        core.reloadConfig();
                    }
                    else
                    {
                        sender.sendMessage(ChatColor.RED + "You do not have permission for this!");
                    }
                }
            }
        }
        return true;
    }
}
