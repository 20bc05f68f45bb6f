/*
 * Carries the season ordinal, the day within the season, the year, the total day count and a
 * temperature as five ints on the channel seasonsystem:season_sync. CODEC writes and reads the
 * fields in component order, and season() turns the ordinal back into a Season on the receiving
 * side.
 */
package com.melrodex.seasonsystem.network;

import com.melrodex.seasonsystem.api.Season;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SeasonSyncPayload(int seasonOrdinal, int seasonDay, int year, int totalDays, int temperatureC) implements class_8710 {
    public static final class_8710.class_9154<SeasonSyncPayload> ID = new class_8710.class_9154<>(
        class_2960.method_60655("seasonsystem", "season_sync")
    );

    /**
     * Every field uses class_9135.field_49675. The getters are listed in the same order as the
     * parameters SeasonSyncPayload::new receives, so reordering one side without the other would
     * swap values.
     */
    public static final class_9139<class_9129, SeasonSyncPayload> CODEC = class_9139.method_56906(
        class_9135.field_49675, SeasonSyncPayload::seasonOrdinal,
        class_9135.field_49675, SeasonSyncPayload::seasonDay,
        class_9135.field_49675, SeasonSyncPayload::year,
        class_9135.field_49675, SeasonSyncPayload::totalDays,
        class_9135.field_49675, SeasonSyncPayload::temperatureC,
        SeasonSyncPayload::new
    );

    public Season season() {
        Season[] values = Season.values();
        // An out-of-range ordinal, such as -1 or values.length, falls back to SPRING instead of
        // throwing.
        if (seasonOrdinal < 0 || seasonOrdinal >= values.length) {
            return Season.SPRING;
        }
        return values[seasonOrdinal];
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
