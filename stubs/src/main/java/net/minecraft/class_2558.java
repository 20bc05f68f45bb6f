// Stand-in for Minecraft's ClickEvent (intermediary class_2558): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_2558 {
    /** Click that runs a command. */
    record class_10609(String command) implements class_2558 {
    }
}
