// Stand-in for Minecraft's Rotation (intermediary class_2470): a plain host stand-in, not the real game.
package net.minecraft;

public enum class_2470 {
    field_11467,
    field_11463,
    field_11464,
    field_11465;

    /** Turns a direction by this rotation (horizontal directions only; up and down stay). */
    public class_2350 method_10503(class_2350 direction) {
        if (direction.method_10164() != 0) {
            return direction;
        }
        class_2350 result = direction;
        for (int i = 0; i < ordinal(); i++) {
            result = result.standinClockWise();
        }
        return result;
    }
}
