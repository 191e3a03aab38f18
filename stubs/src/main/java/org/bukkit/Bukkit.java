// Stand-in for the Bukkit server API: the static entry points that the plug-ins call, answered by
// the console server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import stubs.ConsoleServer;

public final class Bukkit {

    private Bukkit() {
    }

    /** The online player with exactly this name, ignoring case, or null. */
    public static Player getPlayerExact(String name) {
        return ConsoleServer.current.players.get(name.toLowerCase());
    }

    /** The online player with this name, else the first whose name starts with it, or null. */
    public static Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        for (Player player : ConsoleServer.current.players.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return player;
            }
        }
        return null;
    }

    /** The online player of that name, else the player as an offline-mode server knows them. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        UUID uuid = ConsoleServer.offlineUuid(name);
        return new OfflinePlayer() {
            public String getName() {
                return name;
            }

            public UUID getUniqueId() {
                return uuid;
            }
        };
    }

    public static PluginManager getPluginManager() {
        return ConsoleServer.current;
    }
}
