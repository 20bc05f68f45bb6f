/*
 * Resolves the calendar state from the storage of the level keyed class_1937.field_25179, falling
 * back to the given level. tick advances that state from the level's day number, rolls daily
 * weather when the state says a roll is due, and then applies season weather control on every
 * call.
 */
package com.melrodex.seasonsystem.calendar;

import com.melrodex.seasonsystem.SeasonDimensions;
import com.melrodex.seasonsystem.weather.SeasonWeatherManager;

import net.minecraft.class_1937;
import net.minecraft.class_3218;

public final class SeasonCalendarManager {
    private SeasonCalendarManager() {
    }

    public static SeasonCalendarState get(class_3218 level) {
        // Neither level nor its server is null-checked here.
        class_3218 overworld = level.method_8503().method_3847(class_1937.field_25179);
        class_3218 storageLevel = overworld != null ? overworld : level;
        return storageLevel.method_17983().method_17924(SeasonCalendarState.TYPE);
    }

    public static void tick(class_3218 level) {
        if (!SeasonDimensions.isOverworld(level)) {
            return;
        }

        SeasonCalendarState state = get(level);
        // Integer division by 24000; for example, 50000 yields day 2. tickDay only changes state
        // when this number grows.
        long minecraftDay = level.method_75260() / 24000L;

        state.tickDay(minecraftDay);

        // True while lastWeatherTotalDay differs from totalDays, for example after a day advance,
        // or after setDate or setTotalDays resets it to -1.
        if (state.needsWeatherRoll()) {
            SeasonWeatherManager.rollDailyWeather(level, state);
        }

        SeasonWeatherManager.keepVanillaWeatherUnderSeasonControl(level, state);
    }
}
