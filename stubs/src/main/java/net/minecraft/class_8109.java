// Stand-in for Minecraft's DamageSources (intermediary class_8109): a plain host stand-in, not the real game.
package net.minecraft;

public class class_8109 {
    public class_8109() {
    }

    /** Cactus-like contact damage (used by the mod's traps). */
    public class_1282 method_48826() {
        return new class_1282("cactus", null);
    }

    public class_1282 standinMobAttack(class_1309 attacker) {
        return new class_1282("mob", attacker);
    }

    public class_1282 standinPlayerAttack(class_1657 attacker) {
        return new class_1282("player", attacker);
    }
}
