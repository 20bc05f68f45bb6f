// Stand-in for Minecraft's LootPool (intermediary class_55): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** One roll: when every condition passes, one entry (picked evenly) is given. */
public class class_55 {
    private final List<class_5341> conditions;
    private final List<class_79> entries;

    private class_55(List<class_5341> conditions, List<class_79> entries) {
        this.conditions = conditions;
        this.entries = entries;
    }

    public static class_55.class_56 method_347() {
        return new class_56();
    }

    /** The stacks this pool gives for one roll. */
    public List<class_1799> standinRoll(Random random) {
        List<class_1799> out = new ArrayList<>();
        for (class_5341 condition : conditions) {
            if (!condition.standinTest(random)) {
                return out;
            }
        }
        if (!entries.isEmpty()) {
            out.add(entries.get(random.nextInt(entries.size())).standinCreate());
        }
        return out;
    }

    /** Builds a pool. */
    public static class class_56 {
        private final List<class_5341> conditions = new ArrayList<>();
        private final List<class_79> entries = new ArrayList<>();

        /** Adds a condition. */
        public class_56 method_356(class_5341.class_210 condition) {
            conditions.add(condition.standinBuild());
            return this;
        }

        /** Adds an entry. */
        public class_56 method_351(class_79.class_80<?> entry) {
            entries.add(entry.standinBuild());
            return this;
        }

        public class_55 method_355() {
            return new class_55(new ArrayList<>(conditions), new ArrayList<>(entries));
        }
    }
}
