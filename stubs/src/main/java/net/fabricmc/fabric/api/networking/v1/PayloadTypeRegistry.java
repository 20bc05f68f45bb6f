// Stand-in for Fabric API's PayloadTypeRegistry: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The payload types of one direction with their stream codecs (keyed by channel id). Registering
 * one id twice in a direction throws, as in Fabric API.
 */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play s2c");
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play c2s");

    private final String side;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public synchronized <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        class_2960 channel = id.standinId();
        if (codecs.containsKey(channel)) {
            throw new IllegalArgumentException("Packet type " + channel + " is already registered (" + side + ")!");
        }
        codecs.put(channel, codec);
        return id;
    }

    /** The codec registered for this payload's type; throws when there is none. */
    @SuppressWarnings("unchecked")
    private synchronized <T extends class_8710> class_9139<? super B, T> standinCodec(class_8710.class_9154<?> id) {
        class_9139<? super B, ? extends class_8710> codec = codecs.get(id.standinId());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id.standinId() + " is not registered (" + side + ")");
        }
        return (class_9139<? super B, T>) codec;
    }

    /**
     * Writes the payload with its registered codec into a fresh buffer and reads it back, as the
     * wire would: the receiver gets the decoded copy. Bytes left unread are an error.
     */
    public static class_8710 standinTransferS2C(class_8710 payload) {
        return standinTransfer(PLAY_S2C, payload);
    }

    /** As standinTransferS2C, with the client-to-server codecs. */
    public static class_8710 standinTransferC2S(class_8710 payload) {
        return standinTransfer(PLAY_C2S, payload);
    }

    private static class_8710 standinTransfer(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_9139<? super class_9129, class_8710> codec = registry.standinCodec(payload.method_56479());
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        class_8710 decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.method_56479().standinId() + " was larger than expected: "
                    + buf.readableBytes() + " bytes extra after reading it");
        }
        return decoded;
    }
}
