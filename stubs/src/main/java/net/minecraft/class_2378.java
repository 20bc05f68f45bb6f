// Stand-in for Minecraft's Registry (intermediary class_2378): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> extends Iterable<T> {
    /** Registers value under key in registry and returns it. */
    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        ((class_2370<V>) registry).standinRegister(key, value);
        return value;
    }

    /** Id of a registered value, or null. */
    class_2960 method_10221(T value);

    /** Value under an id, as an Optional. */
    Optional<T> method_17966(class_2960 id);
}
