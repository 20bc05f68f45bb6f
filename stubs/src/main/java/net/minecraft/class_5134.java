// Stand-in for Minecraft's Attributes (intermediary class_5134): a plain host stand-in, not the real game.
package net.minecraft;

/**
 * Only seven attributes here, each a plain object; Minecraft's Attributes declares many more, as
 * registered holders.
 */
public final class class_5134 {
    public static final class_1320 field_23716 = new class_1320("minecraft:max_health", 20.0D, 1.0D, 1024.0D);
    public static final class_1320 field_23717 = new class_1320("minecraft:follow_range", 32.0D, 0.0D, 2048.0D);
    public static final class_1320 field_23719 = new class_1320("minecraft:movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final class_1320 field_23720 = new class_1320("minecraft:flying_speed", 0.4D, 0.0D, 1024.0D);
    public static final class_1320 field_23721 = new class_1320("minecraft:attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final class_1320 field_23724 = new class_1320("minecraft:armor", 0.0D, 0.0D, 30.0D);
    public static final class_1320 field_47760 = new class_1320("minecraft:scale", 1.0D, 0.0625D, 16.0D);

    private class_5134() {
    }
}
