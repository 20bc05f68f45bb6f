// Stand-in for Minecraft's CreativeModeTab (intermediary class_1761): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1761 {
    private class_1761() {
    }
}
