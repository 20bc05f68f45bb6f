// Stand-in for Minecraft's FormattedCharSequence (intermediary class_5481): a plain host stand-in, not the real game.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** The characters of the sequence as plain text. */
    String standinPlainText();
}
