// Stand-in for Minecraft's LootItemCondition (intermediary class_5341): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.Random;

public interface class_5341 {
    boolean standinTest(Random random);

    /** Builds a condition. */
    interface class_210 {
        class_5341 standinBuild();
    }
}
