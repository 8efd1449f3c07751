// Stand-in for Minecraft's Connection: the network connection handed to onDataPacket; nothing travels through it here.
package net.minecraft.network;

public class Connection {
}
