// Stand-in for Minecraft's TooltipFlag (intermediary class_1836): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_1836 {
}
