// Stand-in for Minecraft's RandomSource (intermediary class_5819): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random;

    private class_5819(Random random) {
        this.random = random;
    }

    public static class_5819 standinCreate() {
        return new class_5819(new Random());
    }

    public int standinNextInt(int bound) {
        return random.nextInt(bound);
    }
}
