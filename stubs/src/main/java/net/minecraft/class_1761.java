// Stand-in for Minecraft's CreativeModeTab (intermediary class_1761): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1761 {
    private class_1761() {
    }

    /** What a tab's contents are added through. */
    public interface class_7704 {
        void method_45421(class_1935 item);
    }
}
