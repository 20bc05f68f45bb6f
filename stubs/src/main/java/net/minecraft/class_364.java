// Stand-in for Minecraft's GuiEventListener (intermediary class_364): a plain host stand-in, not the real game.
package net.minecraft;

/** Marker for screen children (widgets). */
public interface class_364 {
}
