// Stand-in for Minecraft's LocalPlayer (intermediary class_746): a plain host stand-in, not the real game.
package net.minecraft;

/** The local player: it stands where the server's player for this client stands. */
public class class_746 extends class_742 {
    private final class_3222 standinServerPlayer;

    public class_746(class_638 level, class_3222 serverPlayer) {
        super(level, serverPlayer.method_5820(), serverPlayer.method_5667());
        this.standinServerPlayer = serverPlayer;
        standinFollowServerPlayer();
    }

    /** Copies the server player's position (called each client tick). */
    public void standinFollowServerPlayer() {
        standinSetPos(standinServerPlayer.method_23317(), standinServerPlayer.method_23318(), standinServerPlayer.method_23321());
    }
}
