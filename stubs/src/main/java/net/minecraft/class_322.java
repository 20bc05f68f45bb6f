// Stand-in for Minecraft's BlockColor (intermediary class_322): a plain host stand-in, not the real game.
package net.minecraft;

/** A block tint provider; the stand-in client uses the grass block's for the ground in screenshots. */
@FunctionalInterface
public interface class_322 {
    /** getColor(state, level, pos, tintIndex) -> RGB */
    int method_1693(class_2680 state, class_1920 level, class_2338 pos, int tintIndex);
}
