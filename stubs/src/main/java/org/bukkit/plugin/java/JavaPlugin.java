// Stand-in for Bukkit's JavaPlugin: what a plug-in gets from the console server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

import stubs.ConsoleServer;

public abstract class JavaPlugin {

    private final ConsoleServer server = ConsoleServer.current;
    // The server sets these before it constructs the main class, so its field initializers can use them.
    private final PluginDescriptionFile description = server.loadingDescription;
    private final ClassLoader classLoader = server.loadingClassLoader;
    private final File dataFolder = new File(server.pluginsFolder, description.getName());
    private final File configFile = new File(dataFolder, "config.yml");
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                server.out.println("[" + record.getLevel() + "] [" + description.getName() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(server.out);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /** Marks the plug-in enabled or not and calls onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        // Public in this stub, whereas Bukkit's JavaPlugin.setEnabled is protected.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginLoader getPluginLoader() {
        return server;
    }

    public Command getCommand(String name) {
        // This stub does not check which plug-in owns the command. Bukkit returns null for a
        // command that belongs to another plug-in.
        return server.commands.get(name.toLowerCase());
    }

    public InputStream getResource(String name) {
        return classLoader.getResourceAsStream(name);
    }

    /** Copies a file of the plug-in's jar into the data folder. */
    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        // When the file exists and replace is false, this stub returns silently, where Bukkit logs
        // a warning that the file already exists.
        if (file.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(name)) {
            if (in == null) {
                throw new IllegalArgumentException("The jar has no " + name);
            }
            dataFolder.mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + name + " to " + file, e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder, with the jar's config.yml as defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }
}
