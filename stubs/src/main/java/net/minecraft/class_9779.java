// Stand-in for Minecraft's DeltaTracker (intermediary class_9779): a plain host stand-in, not the real game.
package net.minecraft;

/** Passed to HUD elements each frame; the code reads nothing from it. */
public interface class_9779 {
    /** The host's tracker: frames are whole ticks, so the partial tick is always 0. */
    class_9779 STANDIN_FIXED = new class_9779() {
    };
}
