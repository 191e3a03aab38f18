// Stand-in for Bukkit's PluginLoader.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public interface PluginLoader {

    void disablePlugin(JavaPlugin plugin);
}
