// Stand-in for Minecraft's MappedRegistry (intermediary class_2370): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> byValue = new IdentityHashMap<>();
    /** Host hook run for every new entry (the item registry fills the block-to-item map with it). */
    private BiConsumer<class_2960, T> standinOnRegister;

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    public void standinOnRegister(BiConsumer<class_2960, T> hook) {
        this.standinOnRegister = hook;
    }

    /**
     * Entries can be added here at any time, unlike Minecraft's registry, which throws once it is
     * frozen after setup.
     */
    public void standinRegister(class_5321<T> entryKey, T value) {
        class_2960 id = entryKey.method_29177();
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.method_29177());
        }
        byId.put(id, value);
        byValue.put(value, id);
        if (standinOnRegister != null) {
            standinOnRegister.accept(id, value);
        }
    }

    @Override
    public class_2960 method_10221(T value) {
        return byValue.get(value);
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }

    public T method_63535(class_2960 id) {
        return byId.get(id);
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
