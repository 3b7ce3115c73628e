// Stand-in for the game's net.minecraft.network.NetworkManager (the real game is not served by any registry).
package net.minecraft.network;

/** Only named by the tile entity's onDataPacket hook; the stand-in has no connection object. */
public class NetworkManager {
}
