// Stand-in for Minecraft's ClientTextTooltip (intermediary class_5683): a plain host stand-in, not the real game.
package net.minecraft;

public class class_5683 implements class_5684 {
    private final class_5481 standinLine;

    public class_5683(class_5481 line) {
        this.standinLine = line;
    }

    @Override
    public String standinText() {
        return standinLine == null ? "" : standinLine.standinPlainText();
    }
}
