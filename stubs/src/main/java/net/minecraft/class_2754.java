// Stand-in for Minecraft's EnumProperty (intermediary class_2754): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.List;
import java.util.Locale;

public final class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    private class_2754(String name, Class<T> valueClass, List<T> values) {
        super(name, valueClass);
        this.values = List.copyOf(values);
    }

    /** A property over the given values of an enum. */
    @SafeVarargs
    public static <T extends Enum<T>> class_2754<T> standinCreate(String name, Class<T> valueClass, T... values) {
        return new class_2754<>(name, valueClass, values.length == 0 ? List.of(valueClass.getEnumConstants()) : List.of(values));
    }

    @Override
    public List<T> method_11898() {
        return values;
    }

    @Override
    public String standinValueName(T value) {
        return value.toString().toLowerCase(Locale.ROOT);
    }
}
