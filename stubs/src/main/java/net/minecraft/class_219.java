// Stand-in for Minecraft's LootItemRandomChanceCondition (intermediary class_219): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.Random;

public class class_219 implements class_5341 {
    private final float chance;

    private class_219(float chance) {
        this.chance = chance;
    }

    /** Passes with the given chance (0..1). */
    public static class_5341.class_210 method_932(float chance) {
        return () -> new class_219(chance);
    }

    @Override
    public boolean standinTest(Random random) {
        return random.nextFloat() < chance;
    }
}
