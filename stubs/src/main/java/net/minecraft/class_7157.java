// Stand-in for Minecraft's CommandBuildContext (intermediary class_7157): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_7157 {
}
