// Stand-in for Minecraft's HolderLookup (intermediary class_7225): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_7225 {
    /** HolderLookup.Provider: the registries a loot table is built with. */
    interface class_7874 {
    }
}
