// Stand-in for Minecraft's ServerLevel (intermediary class_3218): a plain host stand-in, not the real game.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    /** Chunks this far (in chunks) around a player get random ticks and precipitation. */
    public static final int STANDIN_SIMULATION_CHUNKS = 8;

    private final MinecraftServer server;
    private final class_26 dataStorage;
    /** <runDir>/world/blocks-<dimension>.txt: the changed blocks and pending block ticks, so a restart keeps the world. */
    private final Path standinBlocksFile;
    /** Random ticks per 16x16x16 section per tick, as the game rule. */
    public int standinRandomTickSpeed = 3;
    public boolean standinWeatherCycle = true;

    public class_3218(MinecraftServer server, class_5321<class_1937> dimension, Path dataDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new class_26(dataDir);
        this.standinBlocksFile = dataDir.resolveSibling("blocks-" + dimension.method_29177().method_12832() + ".txt");
        standinLoadBlocks();
    }

    /**
     * Writes "time <game time> <day time>", "weather <raining> <thundering>", "block x y z <state>" and
     * "tick x y z <block id> <ticks left>" lines (at server stop).
     */
    public void standinSaveBlocks() {
        List<String> lines = new ArrayList<>();
        lines.add("time " + standinGameTime + " " + standinDayTime);
        lines.add("weather " + standinRaining + " " + standinThundering);
        for (class_2818 chunk : standinChunks()) {
            for (class_2338 pos : chunk.standinChangedPositions()) {
                lines.add("block " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " " + method_8320(pos));
            }
        }
        for (StandinScheduledTick tick : standinScheduledTicks) {
            lines.add("tick " + tick.pos.method_10263() + " " + tick.pos.method_10264() + " " + tick.pos.method_10260() + " "
                    + tick.block.standinId() + " " + Math.max(1, tick.due - standinGameTime));
        }
        try {
            Files.createDirectories(standinBlocksFile.getParent());
            Files.write(standinBlocksFile, lines);
        } catch (IOException e) {
            System.out.println("[host] could not save the blocks of " + method_27983().method_29177() + ": " + e);
        }
    }

    /** Reads the file written by standinSaveBlocks (unknown blocks and properties are skipped). */
    private void standinLoadBlocks() {
        if (!Files.isRegularFile(standinBlocksFile)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(standinBlocksFile)) {
                String[] w = line.split(" ", 5);
                if (w[0].equals("time") && w.length == 3) {
                    // The game time and day time go on from where they stopped, as in the level's own data.
                    standinGameTime = Long.parseLong(w[1]);
                    standinDayTime = Long.parseLong(w[2]);
                    continue;
                }
                if (w[0].equals("weather") && w.length == 3) {
                    // So do rain and thunder, as the level's data keeps them.
                    standinRaining = Boolean.parseBoolean(w[1]);
                    standinThundering = Boolean.parseBoolean(w[2]);
                    continue;
                }
                if (w.length < 5) {
                    continue;
                }
                class_2338 pos = new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                if (w[0].equals("tick")) {
                    String[] rest = w[4].split(" ");
                    class_2248 block = class_7923.field_41175.method_17966(class_2960.standinParse(rest[0])).orElse(null);
                    if (block != null) {
                        standinScheduledTicks.add(new StandinScheduledTick(pos, block, standinGameTime + Long.parseLong(rest[1])));
                    }
                    continue;
                }
                // "Block{ns:path}[name=value,...]"
                String text = w[4];
                int close = text.indexOf('}');
                class_2248 block = class_7923.field_41175.method_17966(class_2960.standinParse(text.substring(6, close))).orElse(null);
                if (block == null) {
                    continue;
                }
                class_2680 state = block.method_9564();
                if (close + 1 < text.length() && text.charAt(close + 1) == '[') {
                    for (String pair : text.substring(close + 2, text.length() - 1).split(",")) {
                        String[] nameValue = pair.split("=", 2);
                        class_2769<?> property = block.method_9595().standinProperty(nameValue[0]);
                        if (property != null && nameValue.length == 2) {
                            state = standinWith(state, property, nameValue[1]);
                        }
                    }
                }
                standinChunk(pos.method_10263() >> 4, pos.method_10260() >> 4, true).standinPut(pos, state);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[host] could not read the blocks of " + method_27983().method_29177() + ": " + e);
        }
    }

    private static <T extends Comparable<T>> class_2680 standinWith(class_2680 state, class_2769<T> property, String value) {
        return property.standinParse(value).map(v -> state.method_11657(property, v)).orElse(state);
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_26 method_17983() {
        return dataStorage;
    }

    /** Game time in ticks. */
    public long method_75260() {
        return standinGameTime;
    }

    /** Sets the weather: clear for clearTime ticks, or rain (and thunder) for weatherTime ticks. */
    public void method_27910(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.standinClearWeatherTime = clearTime;
        this.standinRainTime = weatherTime;
        this.standinThunderTime = weatherTime;
        this.standinRaining = raining;
        this.standinThundering = thundering;
    }

    /** Server players whose level is this one. */
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_51469() == this) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public List<? extends class_1297> standinPlayers() {
        return method_18456();
    }

    /** One server tick of this level: weather, time, scheduled ticks, random ticks and precipitation near players, entities. */
    public void standinTick() {
        standinTickWeather();
        standinGameTime++;
        standinDayTime++;
        standinRunScheduledTicks();
        standinTickChunks();
        standinTickEntities();
    }

    private void standinTickWeather() {
        if (!standinWeatherCycle) {
            return;
        }
        if (standinClearWeatherTime > 0) {
            standinClearWeatherTime--;
            standinThunderTime = standinThundering ? 0 : 1;
            standinRainTime = standinRaining ? 0 : 1;
            standinThundering = false;
            standinRaining = false;
            return;
        }
        if (standinThunderTime > 0) {
            if (--standinThunderTime == 0) {
                standinThundering = !standinThundering;
            }
        } else {
            standinThunderTime = standinThundering ? 3600 + standinRandom.standinNextInt(12000) : 12000 + standinRandom.standinNextInt(168000);
        }
        if (standinRainTime > 0) {
            if (--standinRainTime == 0) {
                standinRaining = !standinRaining;
            }
        } else {
            standinRainTime = standinRaining ? 12000 + standinRandom.standinNextInt(12000) : 12000 + standinRandom.standinNextInt(168000);
        }
    }

    private void standinRunScheduledTicks() {
        List<StandinScheduledTick> due = new ArrayList<>();
        for (StandinScheduledTick tick : standinScheduledTicks) {
            if (tick.due <= standinGameTime) {
                due.add(tick);
            }
        }
        standinScheduledTicks.removeAll(due);
        for (StandinScheduledTick tick : due) {
            class_2680 state = method_8320(tick.pos);
            if (state.method_27852(tick.block)) {
                tick.block.method_9588(state, this, tick.pos, standinRandom);
            }
        }
    }

    /** Chunk coordinates (packed x, z) around the players of this level. */
    private Set<Long> standinActiveChunks() {
        Set<Long> active = new LinkedHashSet<>();
        for (class_3222 player : method_18456()) {
            class_2338 at = player.method_24515();
            int cx = at.method_10263() >> 4;
            int cz = at.method_10260() >> 4;
            for (int dx = -STANDIN_SIMULATION_CHUNKS; dx <= STANDIN_SIMULATION_CHUNKS; dx++) {
                for (int dz = -STANDIN_SIMULATION_CHUNKS; dz <= STANDIN_SIMULATION_CHUNKS; dz++) {
                    active.add(((long) (cx + dx) << 32) | ((cz + dz) & 0xFFFFFFFFL));
                }
            }
        }
        return active;
    }

    /**
     * Random ticks: each block is picked with a chance of randomTickSpeed in 4096 per tick, as with
     * that many random picks per 16x16x16 section. Only changed blocks can tick (the flat world's
     * grass, dirt and bedrock do nothing on a random tick here). Precipitation: 1 chunk in 16 per tick.
     */
    private void standinTickChunks() {
        for (long key : standinActiveChunks()) {
            int cx = (int) (key >> 32);
            int cz = (int) key;
            if (standinRandom.standinNextInt(16) == 0) {
                method_52370(new class_2338((cx << 4) + standinRandom.standinNextInt(16), 0, (cz << 4) + standinRandom.standinNextInt(16)));
            }
            class_2818 chunk = standinChunk(cx, cz, false);
            if (chunk == null || standinRandomTickSpeed <= 0) {
                continue;
            }
            for (class_2338 pos : chunk.standinChangedPositions()) {
                if (standinRandom.standinNextInt(4096) < standinRandomTickSpeed) {
                    class_2680 state = method_8320(pos);
                    if (state.method_26229()) {
                        state.method_26199(this, pos, standinRandom);
                    }
                }
            }
        }
    }

    /** Precipitation at a column: water at the top may freeze, and snow may settle while it rains. */
    public void method_52370(class_2338 pos) {
        int top = method_8624(class_2902.class_2903.field_13197, pos.method_10263(), pos.method_10260());
        class_2338 above = new class_2338(pos.method_10263(), top, pos.method_10260());
        class_2338 below = above.method_10074();
        class_1959 biome = standinBiomeAt(above);
        if (biome.method_8705(this, below)) {
            method_8501(below, class_2246.field_10295.method_9564());
        }
        if (method_8419() && biome.method_8696(this, above)) {
            class_2680 current = method_8320(above);
            if (current.method_27852(class_2246.field_10477)) {
                int layers = current.method_11654(class_2488.field_11518);
                if (layers < 8) {
                    method_8501(above, current.method_11657(class_2488.field_11518, layers + 1));
                }
            } else {
                method_8501(above, class_2246.field_10477.method_9564());
            }
        }
    }

    private void standinTickEntities() {
        for (class_1297 entity : new ArrayList<>(standinEntities)) {
            if (entity.standinIsRemoved() || entity.standinLevel() != this) {
                continue;
            }
            entity.standinTick();
            if (!entity.standinIsRemoved()) {
                standinStepOn(entity);
            }
        }
        for (class_3222 player : method_18456()) {
            player.standinTick();
            standinStepOn(player);
        }
        standinEntities.removeIf(entity -> entity.standinIsRemoved() || entity.standinLevel() != this);
    }

    /** Calls stepOn for the block under the entity's feet (and for a walk-through block at its feet). */
    private void standinStepOn(class_1297 entity) {
        int x = (int) Math.floor(entity.method_23317());
        int z = (int) Math.floor(entity.method_23321());
        class_2338 feet = new class_2338(x, (int) Math.floor(entity.method_23318()), z);
        class_2680 atFeet = method_8320(feet);
        if (!atFeet.method_26215() && atFeet.method_26220(this, feet).method_1110()) {
            atFeet.method_26204().method_9591(this, feet, atFeet, entity);
        }
        class_2338 on = new class_2338(x, (int) Math.floor(entity.method_23318() - 0.2), z);
        if (!on.equals(feet)) {
            class_2680 onState = method_8320(on);
            if (!onState.method_26215()) {
                onState.method_26204().method_9591(this, on, onState, entity);
            }
        }
    }

    /**
     * A player places block at pos (as a block item would): the block's placement state (null
     * refuses), only into a replaceable spot, then setPlacedBy. Returns whether it was placed.
     */
    public boolean standinPlaceBlock(class_3222 player, class_2338 pos, class_2248 block, class_1799 stack) {
        class_2680 current = method_8320(pos);
        if (!current.method_45474() || standinOutsideHeight(pos)) {
            return false;
        }
        class_2680 state = block.method_9605(new class_1750(player));
        if (state == null || !method_8652(pos, state, 11)) {
            return false;
        }
        block.method_9567(this, pos, method_8320(pos), player, stack);
        return true;
    }

    /**
     * A player right-clicks the block at pos: Fabric's UseBlockCallback first, then the block's
     * own use. A held block item is placed on top when neither took the click.
     */
    public class_1269 standinUseBlock(class_3222 player, class_2338 pos, class_1268 hand) {
        class_3965 hit = new class_3965(pos);
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, this, hand, hit);
        if (result != class_1269.field_5811) {
            return result;
        }
        class_2680 state = method_8320(pos);
        result = state.method_26204().method_55766(state, this, pos, player, hit);
        if (result != class_1269.field_5811) {
            return result;
        }
        class_1799 stack = player.method_5998(hand);
        if (!stack.method_7960() && stack.method_7909() instanceof class_1747 blockItem) {
            class_2338 target = state.method_45474() ? pos : pos.method_10084();
            if (standinPlaceBlock(player, target, blockItem.method_7711(), stack)) {
                if (!player.method_31549().field_7477) {
                    stack.method_7934(1);
                }
                return class_1269.field_5812;
            }
            return class_1269.field_5814;
        }
        return class_1269.field_5811;
    }

    /** A player breaks the block at pos, through Fabric's before/after break events. */
    public boolean standinBreakBlock(class_3222 player, class_2338 pos) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) {
            return false;
        }
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(this, player, pos, state, null)) {
            return false;
        }
        if (!method_8652(pos, class_2246.field_10124.method_9564(), 3)) {
            return false;
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(this, player, pos, state, null);
        return true;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + method_27983().method_29177() + "]";
    }
}
