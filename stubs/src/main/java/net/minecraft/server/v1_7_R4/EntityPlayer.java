// Stand-in for the v1_7_R4 server's player entity: only the ping that the plug-ins read.
package net.minecraft.server.v1_7_R4;

public class EntityPlayer {

    public int ping;
}
