// Stand-in for Minecraft's DefaultTooltipPositioner (intermediary class_8001): a plain host stand-in, not the real game.
package net.minecraft;

public class class_8001 implements class_8000 {
    /** INSTANCE */
    public static final class_8001 field_41687 = new class_8001();

    private class_8001() {
    }
}
