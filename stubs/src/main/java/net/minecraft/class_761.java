// Stand-in for Minecraft's LevelRenderer (intermediary class_761): a plain host stand-in, not the real game.
package net.minecraft;

/** Nothing is rendered; a full re-render request is only counted. */
public class class_761 {
    private int standinReloads;

    /** allChanged(): rebuild every chunk render (here: counted). */
    public void method_3279() {
        standinReloads++;
    }

    public int standinReloads() {
        return standinReloads;
    }
}
