// Stand-in for Minecraft's Style (intermediary class_2583): a plain host stand-in, not the real game.
package net.minecraft;

/** Text reaches the console as plain text, so a style keeps nothing. */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583();

    private class_2583() {
    }

    public class_2583 method_10977(class_124 formatting) {
        return this;
    }

    public class_2583 method_10982(Boolean bold) {
        return this;
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return this;
    }
}
