// Stand-in for Minecraft's EntitySpawnReason (intermediary class_3730): a plain host stand-in, not the real game.
package net.minecraft;

public enum class_3730 {
    field_16467
}
