// Stand-in for Fabric API's ServerPlayNetworking: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of play payloads. A payload sent to a player is encoded with its registered
 * StreamCodec and decoded again; the copy reaches the client receiver only when the player is the
 * local client's player (class_310.standinServerPlayer()); other players have no client here.
 */
public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Returns false (and keeps the old one) if a receiver for this type exists, as Fabric API does. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.standinId(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.standinTransferS2C(payload);
        if (player != null && player == class_310.method_1551().standinServerPlayer()) {
            ClientPlayNetworking.standinReceive(received);
        }
    }

    /** Host side of ClientPlayNetworking.send: the decoded payload reaches the server receiver for its type. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void standinReceive(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler;
        synchronized (ServerPlayNetworking.class) {
            handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().standinId());
        }
        if (handler == null) {
            throw new IllegalStateException("No server receiver for payload " + payload.method_56479().standinId());
        }
        MinecraftServer server = player.standinServer();
        handler.receive(payload, new Context() {
            @Override
            public MinecraftServer server() {
                return server;
            }

            @Override
            public class_3222 player() {
                return player;
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
