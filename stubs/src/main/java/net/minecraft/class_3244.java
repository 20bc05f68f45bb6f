// Stand-in for Minecraft's ServerGamePacketListenerImpl (intermediary class_3244): a plain host stand-in, not the real game.
package net.minecraft;

public class class_3244 {
    /** The player of this connection. */
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public class_3222 method_32311() {
        return field_14140;
    }
}
