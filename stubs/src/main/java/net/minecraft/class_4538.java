// Stand-in for Minecraft's LevelReader (intermediary class_4538): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_4538 extends class_1922 {
}
