// Stand-in for Minecraft's Abilities (intermediary class_1656): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1656 {
    /** Creative building: items are not used up. */
    public boolean field_7477;
}
