/*
 * Sends the server's calendar state and a derived temperature to clients as a SeasonSyncPayload.
 * register() sets up the payload type and a join hook that sends the current state to the joining
 * player. serverTick() is meant to run once per server tick and broadcasts to every player on each
 * 20th call. Both paths read the state from the level that method_3847 returns for
 * class_1937.field_25179, and both go through sendToPlayer.
 */
package com.melrodex.seasonsystem.network;

import com.melrodex.seasonsystem.SeasonSystemMod;
import com.melrodex.seasonsystem.calendar.SeasonCalendarManager;
import com.melrodex.seasonsystem.calendar.SeasonCalendarState;
import com.melrodex.seasonsystem.weather.SeasonTemperatureManager;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class SeasonNetworking {
    /**
     * Counts serverTick calls since the last broadcast. It resets to 0 on the 20th call, so
     * broadcasts happen on calls 20, 40, 60 and so on.
     */
    private static int syncTickCounter;

    private SeasonNetworking() {
    }

    public static void register() {
        // This registration has to run before the first send, including the join send below.
        PayloadTypeRegistry.playS2C().register(SeasonSyncPayload.ID, SeasonSyncPayload.CODEC);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3218 level = server.method_3847(class_1937.field_25179);
            if (level != null) {
                sendToPlayer(handler.field_14140, SeasonCalendarManager.get(level));
            }
        });
    }

    public static void serverTick(MinecraftServer server) {
        syncTickCounter++;
        if (syncTickCounter < 20) {
            return;
        }
        // The counter resets before the null check, so when the level is missing this round is
        // skipped and the next attempt comes 20 calls later.
        syncTickCounter = 0;

        class_3218 level = server.method_3847(class_1937.field_25179);
        if (level == null) {
            return;
        }

        sendToAll(server, SeasonCalendarManager.get(level));
    }

    public static void sendToAll(MinecraftServer server, SeasonCalendarState state) {
        // The same state object goes to every player, but sendToPlayer recomputes the temperature
        // for each one.
        for (var player : server.method_3760().method_14571()) {
            sendToPlayer(player, state);
        }
    }

    public static void sendToPlayer(class_3222 player, SeasonCalendarState state) {
        // Any Throwable is logged rather than thrown, so one failed send does not stop the loop in
        // sendToAll.
        try {
            // The temperature is computed with precipitationActive false, so the synced value
            // never includes the precipitation drop.
            ServerPlayNetworking.send(player, new SeasonSyncPayload(
                state.getSeason().ordinal(),
                state.getSeasonDay(),
                state.getYear(),
                state.getTotalDays(),
                SeasonTemperatureManager.calculateTemperatureC(state, false)
            ));
        } catch (Throwable throwable) {
            SeasonSystemMod.LOGGER.error("Could not send season sync payload to {}.", player.method_5477().getString(), throwable);
        }
    }
}
