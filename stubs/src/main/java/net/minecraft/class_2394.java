// Stand-in for Minecraft's ParticleOptions (intermediary class_2394): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_2394 {
    /** The particle type's id, e.g. "minecraft:rain". */
    String standinId();
}
