// Stand-in for the CraftBukkit v1_7_R4 player: a player of the console server, who prints what they
// are sent as "[<name>] <text>".
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_7_R4.EntityPlayer;

import org.bukkit.entity.Player;

import stubs.ConsoleServer;

public class CraftPlayer implements Player {

    private final String name;
    private final InetSocketAddress address;
    private final PrintStream out;
    private final EntityPlayer handle = new EntityPlayer();
    private final Set<String> permissions = new HashSet<>();
    private boolean op;

    public CraftPlayer(String name, InetSocketAddress address, int ping, PrintStream out) {
        this.name = name;
        this.address = address;
        this.out = out;
        handle.ping = ping;
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    public String getName() {
        return name;
    }

    /**
     * The UUID here comes from the name alone, as on an offline-mode server. CraftBukkit returns
     * the UUID of the player's profile.
     */
    public UUID getUniqueId() {
        return ConsoleServer.offlineUuid(name);
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }
}
