// Stand-in for Fabric API's ClientPlayNetworking: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Client side of play payloads. send() encodes the payload with its registered C2S StreamCodec,
 * decodes it again and hands the copy to the server receiver as the local client's player.
 */
@Environment(EnvType.CLIENT)
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Returns false (and keeps the old one) if a receiver for this type exists, as Fabric API does. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.standinId(), handler) == null;
    }

    /** Throws when the client is not in a world, as there is no connection to send on. */
    public static void send(class_8710 payload) {
        class_3222 player = class_310.method_1551().standinServerPlayer();
        if (player == null) {
            throw new IllegalStateException("Cannot send payloads when not in game!");
        }
        class_8710 received = PayloadTypeRegistry.standinTransferC2S(payload);
        ServerPlayNetworking.standinReceive(player, received);
    }

    /**
     * Host side of ServerPlayNetworking.send to the local player: the decoded payload reaches the
     * client receiver for its type; a payload without one is dropped.
     */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void standinReceive(T payload) {
        PlayPayloadHandler<T> handler;
        synchronized (ClientPlayNetworking.class) {
            handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().standinId());
        }
        if (handler == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        handler.receive(payload, () -> client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
