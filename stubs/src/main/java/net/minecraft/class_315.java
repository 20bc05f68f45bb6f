// Stand-in for Minecraft's Options (intermediary class_315): a plain host stand-in, not the real game.
package net.minecraft;

public class class_315 {
    /** hideGui: toggled by F1; HUD elements check it. */
    public boolean field_1842 = false;
}
