// Stand-in for Minecraft's ParticleStatus option (intermediary class_4066): a plain host stand-in, not the real game.
package net.minecraft;

public enum class_4066 {
    /** ALL */
    field_18197
}
