// Stand-in for Minecraft's Font (intermediary class_327): a plain host stand-in, not the real game.
package net.minecraft;

/** Measures text with a fixed-width rule: every character is 6 pixels wide, lines are 9 pixels high. */
public class class_327 {
    public static final int STANDIN_CHAR_WIDTH = 6;

    /** width(String) */
    public int method_1727(String text) {
        if (text == null) return 0;
        return text.codePointCount(0, text.length()) * STANDIN_CHAR_WIDTH;
    }
}
