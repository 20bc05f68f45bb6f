// Stand-in for Minecraft's dedicated server (MinecraftServer): a plain host stand-in, not the real game.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public class MinecraftServer {
    private final Path runDir;
    private final Map<class_5321<class_1937>, class_3218> levels = new LinkedHashMap<>();
    private final class_3324 playerList;
    private class_2170 commands;
    private int tickCount;
    private boolean stopped;

    /** A server with a flat overworld; its saved data lives in <runDir>/world/data. */
    public MinecraftServer(Path runDir) {
        class_7923.standinBootstrap();
        this.runDir = runDir;
        this.playerList = new class_3324(this);
        levels.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, runDir.resolve("world").resolve("data")));
    }

    public Path standinRunDir() {
        return runDir;
    }

    /** Makes the command dispatcher (the mods register their commands then). */
    public void standinStart() {
        method_3734();
    }

    public class_3218 method_30002() {
        return levels.get(class_1937.field_25179);
    }

    public class_3218 method_3847(class_5321<class_1937> dimension) {
        return levels.get(dimension);
    }

    public Iterable<class_3218> method_3738() {
        return levels.values();
    }

    public class_3324 method_3760() {
        return playerList;
    }

    /** isSingleplayer(): false, the stand-in runs a dedicated server. */
    public boolean method_3724() {
        return false;
    }

    public class_2170 method_3734() {
        if (commands == null) {
            commands = new class_2170();
        }
        return commands;
    }

    /** A console command source at the overworld. */
    public class_2168 method_3739() {
        return class_2168.standinConsole(this, method_30002());
    }

    public int method_3780() {
        return tickCount;
    }

    /** One server tick: START_SERVER_TICK, every level's tick, END_SERVER_TICK. */
    public void standinTick() {
        tickCount++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (class_3218 level : levels.values()) {
            level.standinTick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * A player joins at the spawn: enters the player list, then beforeJoin runs (where the launcher
     * sets the op level and connects the local client, so payloads sent on JOIN reach it), then JOIN.
     */
    public class_3222 standinJoin(String name, java.util.function.Consumer<class_3222> beforeJoin) {
        class_3222 player = new class_3222(this, method_30002(), name);
        player.standinSetPos(0.5, class_1937.STANDIN_GROUND_Y + 1, 0.5);
        playerList.standinAdd(player);
        beforeJoin.accept(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.standinConnection(), null, this);
        return player;
    }

    /** The player leaves the server. */
    public void standinLeave(class_3222 player) {
        playerList.standinRemove(player);
    }

    /** Stops the server: SERVER_STOPPING, then every changed saved data is written. */
    public void standinStop() {
        if (stopped) {
            return;
        }
        stopped = true;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.standinSaveAll();
        for (class_3218 level : levels.values()) {
            level.method_17983().standinSaveAll();
            level.standinSaveBlocks();
        }
    }

    // Executor.execute: everything runs on the one host thread, so the task runs at once.
    public void execute(Runnable task) {
        task.run();
    }
}
