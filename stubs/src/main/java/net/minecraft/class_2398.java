// Stand-in for Minecraft's ParticleTypes (intermediary class_2398): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11242 = new class_2400("minecraft:rain");
    public static final class_2400 field_28013 = new class_2400("minecraft:snowflake");

    private class_2398() {
    }
}
