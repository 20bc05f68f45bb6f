// Stand-in for Minecraft's LootTable (intermediary class_52): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class class_52 {
    private final List<class_55> pools;

    private class_52(List<class_55> pools) {
        this.pools = pools;
    }

    public List<class_55> standinPools() {
        return Collections.unmodifiableList(pools);
    }

    /** Every pool rolled once. */
    public List<class_1799> standinRoll(Random random) {
        List<class_1799> out = new ArrayList<>();
        for (class_55 pool : pools) {
            out.addAll(pool.standinRoll(random));
        }
        return out;
    }

    /** Builds a loot table; the loot event gets one to add pools to. */
    public static class class_53 {
        private final List<class_55> pools = new ArrayList<>();

        public class_53() {
        }

        /** Adds a built pool (the pool method Fabric gives table builders). */
        public class_53 pool(class_55 pool) {
            pools.add(pool);
            return this;
        }

        public class_52 standinBuild() {
            return new class_52(new ArrayList<>(pools));
        }
    }
}
