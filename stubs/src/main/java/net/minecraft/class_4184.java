// Stand-in for Minecraft's Camera (intermediary class_4184): a plain host stand-in, not the real game.
package net.minecraft;

/** The camera sits at the local player's eyes. */
public class class_4184 {
    private final class_243 standinPosition;

    public class_4184(class_243 position) {
        this.standinPosition = position;
    }

    public class_243 standinPosition() {
        return standinPosition;
    }
}
