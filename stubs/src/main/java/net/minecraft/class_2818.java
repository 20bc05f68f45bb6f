// Stand-in for Minecraft's LevelChunk (intermediary class_2818): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_2818 implements class_1922 {
    /** The level that owns this chunk. */
    protected final class_1937 field_12858;
    /** Blocks that differ from the flat world, by packed position. */
    private final Map<Long, class_2680> changed = new HashMap<>();
    private final Map<Long, class_2338> changedPositions = new HashMap<>();
    /** The highest y ever written here: above it the chunk is the flat world (spares column scans a lookup). */
    private int standinTopY = Integer.MIN_VALUE;

    public class_2818(class_1937 level) {
        this.field_12858 = level;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (pos.method_10264() > standinTopY) {
            return class_1937.standinFlatState(pos.method_10264());
        }
        class_2680 state = changed.get(pos.standinAsLong());
        return state != null ? state : class_1937.standinFlatState(pos.method_10264());
    }

    /** Writes a block; returns the previous state, or null when nothing changed. */
    public class_2680 method_12010(class_2338 pos, class_2680 state, int flags) {
        return standinPut(pos, state);
    }

    /** Writes a block as loading a saved chunk does, past the hooks on method_12010. */
    public class_2680 standinPut(class_2338 pos, class_2680 state) {
        class_2680 old = method_8320(pos);
        if (old == state) {
            return null;
        }
        long key = pos.standinAsLong();
        if (state == class_1937.standinFlatState(pos.method_10264())) {
            changed.remove(key);
            changedPositions.remove(key);
        } else {
            changed.put(key, state);
            standinTopY = Math.max(standinTopY, pos.method_10264());
            changedPositions.put(key, pos.method_10062());
        }
        return old;
    }

    /** Positions of the blocks that differ from the flat world (a copy). */
    public List<class_2338> standinChangedPositions() {
        return new ArrayList<>(changedPositions.values());
    }

    /** Highest y in the column whose block differs from the flat world, or Integer.MIN_VALUE. */
    public int standinHighestChangedY(int x, int z) {
        int best = Integer.MIN_VALUE;
        for (class_2338 pos : changedPositions.values()) {
            if (pos.method_10263() == x && pos.method_10260() == z && pos.method_10264() > best) {
                best = pos.method_10264();
            }
        }
        return best;
    }
}
