// Stand-in for Minecraft's AbstractWidget (intermediary class_339): a plain host stand-in, not the real game.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    /** active: an inactive widget is drawn greyed and ignores clicks. */
    public boolean field_22763 = true;
    private final int standinX;
    private final int standinY;
    private final int standinWidth;
    private final int standinHeight;
    private class_2561 standinMessage;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.standinX = x;
        this.standinY = y;
        this.standinWidth = width;
        this.standinHeight = height;
        this.standinMessage = message;
    }

    public int standinX() {
        return standinX;
    }

    public int standinY() {
        return standinY;
    }

    public int standinWidth() {
        return standinWidth;
    }

    public int standinHeight() {
        return standinHeight;
    }

    /** setMessage(message) */
    public void method_25355(class_2561 message) {
        this.standinMessage = message;
    }

    /** The label as plain text. */
    public String standinLabel() {
        return standinMessage == null ? "" : standinMessage.getString();
    }

    public boolean standinContains(int x, int y) {
        return x >= standinX && y >= standinY && x < standinX + standinWidth && y < standinY + standinHeight;
    }
}
