// Stand-in for Minecraft's Level (intermediary class_1937): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class class_1937 implements class_4538 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));

    public static final int STANDIN_MIN_Y = -64;
    public static final int STANDIN_MAX_Y = 320;
    /** The flat world: bedrock at the bottom, dirt up to 62, grass at 63, air above. */
    public static final int STANDIN_GROUND_Y = 63;

    private final class_5321<class_1937> dimension;
    private final boolean clientSide;
    private final Map<Long, class_2818> chunks = new HashMap<>();
    /** The chunk looked up last, or null for none there (column scans read one chunk many times in a row). */
    private long standinLastKey = Long.MIN_VALUE;
    private class_2818 standinLastChunk;
    protected final List<class_1297> standinEntities = new ArrayList<>();
    protected final class_5819 standinRandom = class_5819.standinCreate();
    private final class_1959 standinBiome = new class_1959(0.8F, true);
    private final class_8109 damageSources = new class_8109();
    /** Pending scheduled block ticks. */
    protected final List<StandinScheduledTick> standinScheduledTicks = new ArrayList<>();

    protected long standinGameTime;
    protected long standinDayTime;
    protected boolean standinRaining;
    protected boolean standinThundering;
    protected int standinClearWeatherTime;
    protected int standinRainTime;
    protected int standinThunderTime;

    protected class_1937(class_5321<class_1937> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    /** The state of the untouched flat world at height y. */
    public static class_2680 standinFlatState(int y) {
        if (y == STANDIN_MIN_Y) {
            return class_2246.field_9987.method_9564();
        }
        if (y > STANDIN_MIN_Y && y < STANDIN_GROUND_Y) {
            return class_2246.field_10566.method_9564();
        }
        if (y == STANDIN_GROUND_Y) {
            return class_2246.field_10219.method_9564();
        }
        return class_2246.field_10124.method_9564();
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    public boolean method_8608() {
        return clientSide;
    }

    public boolean standinOutsideHeight(class_2338 pos) {
        return pos.method_10264() < STANDIN_MIN_Y || pos.method_10264() >= STANDIN_MAX_Y;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        // Times an odd constant: still one key per chunk, and spread over the map's buckets.
        return (((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL)) * 0x9E3779B97F4A7C15L;
    }

    /** Every chunk that holds a changed block (saved at stop by the server level). */
    public java.util.Collection<class_2818> standinChunks() {
        return chunks.values();
    }

    /** The chunk holding pos; created on demand when create is true, else possibly null. */
    public class_2818 standinChunk(int chunkX, int chunkZ, boolean create) {
        long key = chunkKey(chunkX, chunkZ);
        if (key == standinLastKey && (standinLastChunk != null || !create)) {
            return standinLastChunk;
        }
        class_2818 chunk = chunks.get(key);
        if (chunk == null && create) {
            chunk = new class_2818(this);
            chunks.put(key, chunk);
        }
        standinLastKey = key;
        standinLastChunk = chunk;
        return chunk;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (standinOutsideHeight(pos)) {
            return class_2246.field_10124.method_9564();
        }
        class_2818 chunk = standinChunk(pos.method_10263() >> 4, pos.method_10260() >> 4, false);
        return chunk != null ? chunk.method_8320(pos) : standinFlatState(pos.method_10264());
    }

    /** Every chunk is there: the flat world has no edge. */
    public boolean method_8393(int chunkX, int chunkZ) {
        return true;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_30092(pos, state, flags, 512);
    }

    /** Writes a block through its chunk; on the server the new block's onPlace runs and the block above is checked. */
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int recursionLeft) {
        if (standinOutsideHeight(pos) || state == null) {
            return false;
        }
        pos = pos.method_10062();
        class_2818 chunk = standinChunk(pos.method_10263() >> 4, pos.method_10260() >> 4, true);
        class_2680 old = chunk.method_12010(pos, state, flags);
        if (old == null) {
            return false;
        }
        if (!clientSide) {
            state.method_26204().method_9615(state, this, pos, old, false);
            if (recursionLeft > 0) {
                class_2338 above = pos.method_10084();
                class_2680 aboveState = method_8320(above);
                if (!aboveState.method_26215() && !aboveState.method_26184(this, above)) {
                    method_30092(above, class_2246.field_10124.method_9564(), 3, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    /** Removes the block (air, or water for a water block's fluid). Drops are not made by the stand-in. */
    public boolean method_22352(class_2338 pos, boolean dropBlock) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) {
            return false;
        }
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** Height of the column at x, z: one above the highest block that counts for the heightmap. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2818 chunk = standinChunk(x >> 4, z >> 4, false);
        int start = STANDIN_GROUND_Y;
        if (chunk != null) {
            start = Math.max(start, chunk.standinHighestChangedY(x, z));
        }
        class_2338.class_2339 pos = new class_2338.class_2339(x, start, z);
        for (int y = start; y >= STANDIN_MIN_Y; y--) {
            pos.method_10103(x, y, z);
            if (type.standinCounts(method_8320(pos))) {
                return y + 1;
            }
        }
        return STANDIN_MIN_Y;
    }

    /** Schedules block.method_9588 at pos after delay ticks (ignored if one is already pending there). */
    public void method_64310(class_2338 pos, class_2248 block, int delay) {
        class_2338 at = pos.method_10062();
        for (StandinScheduledTick tick : standinScheduledTicks) {
            if (tick.block == block && tick.pos.equals(at)) {
                return;
            }
        }
        standinScheduledTicks.add(new StandinScheduledTick(at, block, standinGameTime + Math.max(1, delay)));
    }

    public class_8109 method_48963() {
        return damageSources;
    }

    public class_1959 standinBiomeAt(class_2338 pos) {
        return standinBiome;
    }

    public boolean method_8419() {
        return standinRaining;
    }

    public boolean method_8546() {
        return standinThundering;
    }

    public long method_8510() {
        return standinGameTime;
    }

    public long method_8532() {
        return standinDayTime;
    }

    /** Players in this level (none on the stand-in base level; the server level lists them). */
    public List<? extends class_1297> standinPlayers() {
        return List.of();
    }

    public boolean method_8649(class_1297 entity) {
        if (entity == null || standinEntities.contains(entity)) {
            return false;
        }
        entity.standinSetLevel(this);
        standinEntities.add(entity);
        return true;
    }

    /** Entities and players of the given class whose box touches area and that pass filter. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        List<class_1297> all = new ArrayList<>(standinEntities);
        all.addAll(standinPlayers());
        for (class_1297 entity : all) {
            if (type.isInstance(entity) && !entity.standinIsRemoved() && entity.standinBoundingBox().standinIntersects(area)) {
                T typed = type.cast(entity);
                if (filter == null || filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public class_1297 method_66347(UUID uuid) {
        for (class_1297 entity : standinEntities) {
            if (entity.method_5667().equals(uuid) && !entity.standinIsRemoved()) {
                return entity;
            }
        }
        for (class_1297 player : standinPlayers()) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** A block tick waiting for its game time. */
    protected static final class StandinScheduledTick {
        final class_2338 pos;
        final class_2248 block;
        final long due;

        StandinScheduledTick(class_2338 pos, class_2248 block, long due) {
            this.pos = pos;
            this.block = block;
            this.due = due;
        }
    }
}
