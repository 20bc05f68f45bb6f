// Stand-in for Minecraft's InteractionHand (intermediary class_1268): a plain host stand-in, not the real game.
package net.minecraft;

public enum class_1268 {
    field_5808,
    field_5810
}
