// Stand-in for Minecraft's Window (intermediary class_1041): a plain host stand-in, not the real game.
package net.minecraft;

/** A window without a display: a handle number and a GUI-scaled size. */
public class class_1041 {
    private final long standinHandle;
    private final int standinWidth;
    private final int standinHeight;

    public class_1041(long handle, int guiScaledWidth, int guiScaledHeight) {
        this.standinHandle = handle;
        this.standinWidth = guiScaledWidth;
        this.standinHeight = guiScaledHeight;
    }

    /** getWindow(): the GLFW handle. */
    public long method_4490() {
        return standinHandle;
    }

    /** getGuiScaledWidth() */
    public int method_4486() {
        return standinWidth;
    }

    /** getGuiScaledHeight() */
    public int method_4502() {
        return standinHeight;
    }
}
