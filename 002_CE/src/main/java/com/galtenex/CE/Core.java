/*
 * Main plugin class. On enable it writes the bundled default config.yml when none exists, then
 * binds each of the three commands to an executor holding this plugin. It also provides the ping
 * and address lookups those executors call.
 */
package com.galtenex.CE;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin
{
    public void onEnable()
    {
        getLogger().log(Level.INFO, "ConnectionEssentials v" + getDescription().getVersion() + " has been enabled!");
        
        File file = new File(getDataFolder(), "config.yml");
        
        if (!file.exists()) {
        getLogger().log(Level.WARNING, "Config.yml doesn't exist!");
        getLogger().log(Level.INFO, "Generating config.yml...");
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        getLogger().log(Level.INFO, "ConnectionEssentials config.yml has been generated successfully!");
        }
        
        getCommand("ping").setExecutor(new Commands(this));
        getCommand("getip").setExecutor(new Commands(this));
        getCommand("connectionessentials").setExecutor(new Commands(this));
    }
    
    public int getPing(Player who)
    {
        // Reads the latency field of the server's internal player handle, so it depends on the
        // CraftBukkit classes named in the import.
        return ((CraftPlayer)who).getHandle().ping;
    }
    
    public String getIP(Player who)
    {
        // InetAddress text has the form host/literal, so removing the slash yields the bare
        // literal when no host name is set.
        return who.getAddress().getAddress().toString().replace("/","");
    }
}
