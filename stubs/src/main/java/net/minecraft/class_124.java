// Stand-in for Minecraft's ChatFormatting (intermediary class_124): a plain host stand-in, not the real game.
package net.minecraft;

public enum class_124 {
    field_1065,
    field_1080,
    field_1063,
    field_1060,
    field_1075,
    field_1061,
    field_1054,
    field_1068,
    field_1067
}
