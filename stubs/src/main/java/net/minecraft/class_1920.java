// Stand-in for Minecraft's BlockAndTintGetter (intermediary class_1920): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_1920 extends class_1922 {
}
