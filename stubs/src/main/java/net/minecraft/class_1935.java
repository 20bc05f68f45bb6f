// Stand-in for Minecraft's ItemLike (intermediary class_1935): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_1935 {
    /** The item this stands for. */
    class_1792 method_8389();
}
