// Stand-in for Minecraft's Attribute (intermediary class_1320): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1320 {
    private final String id;
    private final double defaultValue;
    private final double min;
    private final double max;

    public class_1320(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double standinDefault() {
        return defaultValue;
    }

    public double standinClamp(double value) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return id;
    }
}
