/*
 * Runs the plugin lifecycle and owns two stores: Bukkit's config.yml and a separate playerData.yml
 * that holds per-UUID names and IP lists. onEnable makes sure both files exist, gives each command
 * its own Commands executor, registers IPEvents and, when MySQL.enabled is set, opens a database
 * connection that onDisable closes. Player data is loaded lazily by getPlayerData, and both
 * Commands and IPEvents reach it through this class. getPing and getIP supply the live values
 * shown by the commands.
 */
package com.galtenex.CE;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

import net.huskehhh.mysql.mysql.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin {

	/**
	 * In-memory copy of playerData.yml. It is null until getPlayerData or reloadPlayerData first
	 * runs, and savePlayerData writes it back.
	 */
	private FileConfiguration playerData;
	private File playerDataFile;
	//MySQL Stuff
	String host = getConfig().getString("MySQL.host");
	String port = getConfig().getString("MySQL.port");
	String db = getConfig().getString("MySQL.dbname");
	String user = getConfig().getString("MySQL.username");
	String pass = getConfig().getString("MySQL.pass");
	/**
	 * Helper built from the five MySQL.* values above.
	 */
	MySQL MySQL = new MySQL(host, port, db, user, pass);
	/**
	 * Holds the connection opened in onEnable. It stays null when MySQL.enabled is false or when
	 * opening fails.
	 */
	Connection c = null;
	
	  /**
	   * Sets the file path on first use, then replaces the in-memory store with the file's
	   * contents. The bundled playerData.yml is attached as defaults, so keys missing from the
	   * file read the bundled values.
	   */
	  public void reloadPlayerData() {
          if (playerDataFile == null) {
          playerDataFile = new File(getDataFolder(), "playerData.yml");
      }
          playerData = YamlConfiguration.loadConfiguration(playerDataFile);
       
      // Look for defaults in the jar
          Reader defConfigStream = null;
          try {
              defConfigStream = new InputStreamReader(this.getResource("playerData.yml"), "UTF8");
          } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
          }
          if (defConfigStream != null) {
              @SuppressWarnings("deprecation")
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
              playerData.setDefaults(defConfig);
          }
      }
      /**
       * Loads the store on first access, so callers never see null here.
       */
      public FileConfiguration getPlayerData() {
          if (playerData == null) {
              this.reloadPlayerData();
          }
          return playerData;
      }
      /**
       * Copies the bundled playerData.yml only when the file is absent. Passing false to
       * saveResource means an existing file is never overwritten.
       */
      public void saveDefaultPlayerData() {
          if (playerDataFile == null) {
          playerDataFile = new File(getDataFolder(), "playerData.yml");
      }
          if (!playerDataFile.exists()) {            
              this.saveResource("playerData.yml", false);
          }
      }
      /**
       * Returns without writing when the store was never loaded, since there is nothing in memory
       * to save. Its callers in this document all call getPlayerData first.
       */
      public void savePlayerData() {
          if (playerData == null || playerDataFile == null) {
          return;
      }
          try {
              getPlayerData().save(playerDataFile);
          } catch (IOException ex) {
              this.getLogger().log(Level.SEVERE, "Could not save config to " + playerDataFile, ex);
          }
      }
	/**
	 * Makes sure the files exist before commands and the join listener can touch them, then wires
	 * those up. The database connection is opened last.
	 */
	public void onEnable() {
		getLogger().log(Level.INFO, "ConnectionEssentials v" + this.getDescription().getVersion() + " has been enabled!");
		File file = new File(getDataFolder(), "config.yml");
		if(!file.exists()) {
			getLogger().log(Level.WARNING, "Config.yml doesn't exist!");
			getLogger().log(Level.INFO, "Generating config.yml...");
			getConfig().options().copyDefaults(true);
			saveDefaultConfig();
			getLogger().log(Level.INFO, "ConnectionEssentials config.yml has been generated successfully!");
		}
		saveDefaultPlayerData();
		// Each command gets its own Commands instance. They hold no state of their own, and all
		// share this plugin object.
		getCommand("ping").setExecutor(new Commands(this));
		getCommand("getip").setExecutor(new Commands(this));
		getCommand("connectionessentials").setExecutor(new Commands(this));
		getCommand("viewips").setExecutor(new Commands(this));
		getCommand("clearips").setExecutor(new Commands(this));
		Bukkit.getPluginManager().registerEvents(new IPEvents(this), this);
		if(getConfig().getBoolean("MySQL.enabled")) {
			try {
				c = MySQL.openConnection();
			} catch (ClassNotFoundException | SQLException e) {
				getLogger().log(Level.SEVERE, "Error with MySQL connection!");
				e.printStackTrace();
				// Disabling the plugin here leads to onDisable, where c is still null, so nothing
				// is closed.
				getPluginLoader().disablePlugin(this);
			}
		}
	}
	public void onDisable() {
		// The connection opened in onEnable is closed here; the next onEnable opens a new one.
		if(c != null) {
			try {
				c.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Casts to CraftPlayer and reads the ping field of the underlying server player. The cast
	 * requires the server's Player objects to be CraftPlayer instances.
	 */
	public int getPing(Player who) {
		return ((CraftPlayer)who).getHandle().ping;
	}
	public String getIP(Player who) {
		return who.getAddress().getAddress().toString().replace("/", "");
	}
}
