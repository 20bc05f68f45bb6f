// Stand-in for Minecraft's SavedDataType (intermediary class_10741): a plain host stand-in, not the real game.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

public final class class_10741<T extends class_18> {
    private final String id;
    private final Supplier<T> constructor;
    private final Codec<T> codec;

    public class_10741(String id, Supplier<T> constructor, Codec<T> codec, class_4284 dataFixType) {
        this.id = id;
        this.constructor = constructor;
        this.codec = codec;
    }

    public String standinId() {
        return id;
    }

    public Supplier<T> standinConstructor() {
        return constructor;
    }

    public Codec<T> standinCodec() {
        return codec;
    }
}
