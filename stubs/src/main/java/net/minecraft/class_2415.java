// Stand-in for Minecraft's Mirror (intermediary class_2415): a plain host stand-in, not the real game.
package net.minecraft;

public enum class_2415 {
    field_11300,
    field_11301;

    /** The rotation that mirroring gives for a block facing the given direction. */
    public class_2470 method_10345(class_2350 direction) {
        boolean alongZ = direction.method_10165() != 0;
        boolean alongX = direction.method_10148() != 0;
        if (this == field_11300 && alongZ) {
            return class_2470.field_11464;
        }
        if (this == field_11301 && alongX) {
            return class_2470.field_11464;
        }
        return class_2470.field_11467;
    }
}
