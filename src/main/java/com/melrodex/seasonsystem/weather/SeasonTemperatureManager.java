/*
 * Derives a whole-degree Celsius temperature from the season's configured range, the day within
 * the season and the total day count. The base value follows a sine arc that is at the season
 * minimum on the first and last day and rises toward the maximum in between. It then gets a
 * repeatable -2..+2 offset and an optional precipitation drop, and is finally clamped.
 */
package com.melrodex.seasonsystem.weather;

import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.calendar.SeasonCalendarState;
import com.melrodex.seasonsystem.config.SeasonSystemConfig;

public final class SeasonTemperatureManager {
    private SeasonTemperatureManager() {
    }

    public static int calculateTemperatureC(SeasonCalendarState state, boolean precipitationActive) {
        return calculateTemperatureC(state.getSeason(), state.getSeasonDay(), state.getTotalDays(), precipitationActive);
    }

    public static int calculateTemperatureC(Season season, int seasonDay, int totalDays, boolean precipitationActive) {
        SeasonSystemConfig config = SeasonSystemConfig.get();
        // Out-of-range days are clamped into 1..DAYS_PER_SEASON, so day 0 is treated as day 1.
        int safeDay = Math.max(1, Math.min(SeasonCalendarState.DAYS_PER_SEASON, seasonDay));

        int minTemperatureC;
        int maxTemperatureC;
        switch (season) {
            case SPRING -> {
                minTemperatureC = config.springMinTemperatureC;
                maxTemperatureC = config.springMaxTemperatureC;
            }
            case SUMMER -> {
                minTemperatureC = config.summerMinTemperatureC;
                maxTemperatureC = config.summerMaxTemperatureC;
            }
            case AUTUMN -> {
                minTemperatureC = config.autumnMinTemperatureC;
                maxTemperatureC = config.autumnMaxTemperatureC;
            }
            case WINTER -> {
                minTemperatureC = config.winterMinTemperatureC;
                maxTemperatureC = config.winterMaxTemperatureC;
            }
            default -> {
                minTemperatureC = 8;
                maxTemperatureC = 20;
            }
        }

        // A config with its minimum above its maximum is swapped rather than rejected.
        if (maxTemperatureC < minTemperatureC) {
            int swap = minTemperatureC;
            minTemperatureC = maxTemperatureC;
            maxTemperatureC = swap;
        }

        // progress runs from 0 on day 1 to 1 on the last day. The max(1, ...) guard avoids
        // dividing by zero if a season had one day. With min 8 and max 20, a curve of 0.5 gives
        // round(8 + 12 × 0.5) = 14.
        double progress = (safeDay - 1.0) / Math.max(1, SeasonCalendarState.DAYS_PER_SEASON - 1);
        double curve = Math.sin(progress * Math.PI);
        int base = (int) Math.round(minTemperatureC + (maxTemperatureC - minTemperatureC) * curve);

        // floorMod keeps the remainder in 0..4 even when totalDays*37 is negative or overflows, so
        // the variation is -2..2. For example, totalDays 3 with ordinal 0 gives 111 mod 5 = 1,
        // which becomes -1.
        int variation = Math.floorMod((totalDays * 37) + (season.ordinal() * 11), 5) - 2;
        int result = base + variation;

        if (precipitationActive) {
            result -= (season == Season.WINTER) ? 1 : 2;
        }

        // The clamp to -60..70 applies after the variation and the precipitation drop.
        return Math.max(-60, Math.min(70, result));
    }
}
