// Stand-in for Minecraft's DataFixTypes (intermediary class_4284): a plain host stand-in, not the real game.
package net.minecraft;

public enum class_4284 {
}
