/*
 * Mod entry point that loads config and crop profiles, registers networking and the command, then
 * hooks a callback at the end of every server tick. Each tick the calendar and environment
 * managers run on server.method_30002(), and they are skipped when it is null. Networking's
 * per-tick step still runs in that case.
 */
package com.melrodex.seasonsystem;

import com.melrodex.seasonsystem.calendar.SeasonCalendarManager;
import com.melrodex.seasonsystem.command.SeasonCommand;
import com.melrodex.seasonsystem.config.SeasonSystemConfig;
import com.melrodex.seasonsystem.crop.SeasonCropProfileRegistry;
import com.melrodex.seasonsystem.environment.SeasonEnvironmentManager;
import com.melrodex.seasonsystem.network.SeasonNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeasonSystemMod implements ModInitializer {
    public static final String MOD_ID = "seasonsystem";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Loaded before any registration, so the tick callback registered below runs with config
        // and profiles already in place.
        SeasonSystemConfig.load();
        SeasonCropProfileRegistry.load();
        SeasonNetworking.register();
        SeasonCommand.register();
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            class_3218 overworld = server.method_30002();

            if (overworld != null) {
                // The calendar ticks before the environment, so the environment step sees the day
                // and weather that the calendar advanced in this same tick.
                SeasonCalendarManager.tick(overworld);
                SeasonEnvironmentManager.tick(overworld);
            }

            // Runs after the calendar and environment updates of this tick.
            SeasonNetworking.serverTick(server);
        });

        LOGGER.info("Season System initialized.");
    }
}
