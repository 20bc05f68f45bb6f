// Stand-in for Fabric API's PacketSender: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.networking.v1;

/** Sends payloads to the other side of one connection. */
public interface PacketSender {
}
