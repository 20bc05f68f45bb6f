// Stand-in for Minecraft's Property (intermediary class_2769): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected class_2769(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String method_11899() {
        return name;
    }

    public Class<T> standinValueClass() {
        return valueClass;
    }

    public abstract List<T> method_11898();

    /** The text form of a value, as written in a block state ("north", "3"). */
    public abstract String standinValueName(T value);

    public Optional<T> standinParse(String text) {
        for (T value : method_11898()) {
            if (standinValueName(value).equals(text)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + valueClass + ", values=" + method_11898() + "}";
    }
}
