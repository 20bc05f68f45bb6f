// Stand-in for Minecraft's ClientTooltipComponent (intermediary class_5684): a plain host stand-in, not the real game.
package net.minecraft;

/** One line of a tooltip. */
public interface class_5684 {
    /** create(FormattedCharSequence): a text line. */
    static class_5684 method_32662(class_5481 text) {
        return new class_5683(text);
    }

    /** The plain text the stand-in GuiGraphics draws for this line. */
    String standinText();
}
