// Stand-in for Minecraft's StateDefinition (intermediary class_2689): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class class_2689<O, S> {
    private final List<class_2769<?>> properties;
    /** Every combination of property values, keyed by its value map. */
    private final Map<Map<class_2769<?>, Comparable<?>>, S> states = new HashMap<>();
    private final List<S> stateList = new ArrayList<>();

    private class_2689(O owner, List<class_2769<?>> properties, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        this.properties = List.copyOf(properties);
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        // Properties keep the order they were added in, while Minecraft's StateDefinition orders
        // them by name, which decides the order of the state list.
        for (class_2769<?> property : this.properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> extended = new LinkedHashMap<>(combo);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combos = next;
        }
        for (Map<class_2769<?>, Comparable<?>> combo : combos) {
            Map<class_2769<?>, Comparable<?>> values = Collections.unmodifiableMap(combo);
            S state = factory.apply(owner, values);
            states.put(values, state);
            stateList.add(state);
        }
    }

    /** The first state (every property at its first value). */
    public S method_11664() {
        return stateList.get(0);
    }

    /** The state with exactly these property values, or null. */
    public S standinState(Map<class_2769<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public class_2769<?> standinProperty(String name) {
        for (class_2769<?> property : properties) {
            if (property.method_11899().equals(name)) {
                return property;
            }
        }
        return null;
    }

    // Stand-in for Minecraft's StateDefinition.Builder (intermediary class_2689.class_2690).
    public static class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /**
         * Only duplicate names are rejected here; Minecraft's builder also rejects invalid
         * property or value names and properties with fewer than two values.
         */
        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                for (class_2769<?> existing : properties) {
                    if (existing.method_11899().equals(property.method_11899())) {
                        throw new IllegalArgumentException("Duplicate property " + property.method_11899());
                    }
                }
                properties.add(property);
            }
            return this;
        }

        public class_2689<O, S> standinCreate(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}
