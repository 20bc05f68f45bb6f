// Stand-in for Minecraft's DamageSource (intermediary class_1282): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1282 {
    private final String msgId;
    private final class_1297 attacker;

    public class_1282(String msgId, class_1297 attacker) {
        this.msgId = msgId;
        this.attacker = attacker;
    }

    /** The entity responsible, or null. */
    public class_1297 standinAttacker() {
        return attacker;
    }

    @Override
    public String toString() {
        return attacker == null ? msgId : msgId + " by " + attacker.method_5477().getString();
    }
}
