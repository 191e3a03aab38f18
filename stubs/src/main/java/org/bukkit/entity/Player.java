// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {

    /**
     * Bukkit's Player declares many more methods; this stub adds only the address.
     */
    InetSocketAddress getAddress();
}
