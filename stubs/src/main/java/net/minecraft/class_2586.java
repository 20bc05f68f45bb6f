// Stand-in for Minecraft's BlockEntity (intermediary class_2586): a plain host stand-in, not the real game.
package net.minecraft;

public class class_2586 {
}
