/*
 * Persistent calendar that counts elapsed days and derives season, day of season and year from
 * that one count. It also tracks the day weather was last rolled and a summer rain counter. CODEC
 * and TYPE let it be saved and loaded, and missing fields default to the same values as the
 * no-argument constructor. Each mutator calls method_80 after changing fields. Any change that
 * moves the count into a different season resets summerRainDays.
 */
package com.melrodex.seasonsystem.calendar;

import com.melrodex.seasonsystem.api.Season;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_10741;
import net.minecraft.class_18;

public class SeasonCalendarState extends class_18 {
    public static final int DAYS_PER_SEASON = 28;
    public static final int SEASONS_PER_YEAR = 4;
    public static final int DAYS_PER_YEAR = DAYS_PER_SEASON * SEASONS_PER_YEAR;
    public static final Codec<SeasonCalendarState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("last_checked_day", -1L).forGetter(SeasonCalendarState::lastCheckedDay),
            Codec.INT.optionalFieldOf("total_days", 0).forGetter(SeasonCalendarState::totalDays),
            Codec.INT.optionalFieldOf("last_weather_total_day", -1).forGetter(SeasonCalendarState::lastWeatherTotalDay),
            Codec.INT.optionalFieldOf("summer_rain_days", 0).forGetter(SeasonCalendarState::summerRainDays)
    ).apply(instance, SeasonCalendarState::new));

    public static final class_10741<SeasonCalendarState> TYPE = new class_10741<>(
            "seasonsystem_calendar",
            SeasonCalendarState::new,
            CODEC,
            null
    );

    /**
     * External day number last applied. -1 means not yet anchored, so the next tickDay only
     * records the day.
     */
    private long lastCheckedDay;
    private int totalDays;
    /**
     * totalDays value at the last weather roll; -1 forces a roll.
     */
    private int lastWeatherTotalDay;
    /**
     * Incremented by markWeatherRolled(true) and reset to 0 whenever the derived season changes.
     */
    private int summerRainDays;

    public SeasonCalendarState() {
        this(-1L, 0, -1, 0);
    }

    public SeasonCalendarState(long lastCheckedDay, int totalDays, int lastWeatherTotalDay, int summerRainDays) {
        this.lastCheckedDay = lastCheckedDay;
        // Only the two counts are clamped to 0. The other two fields keep -1, since it has meaning
        // for them.
        this.totalDays = Math.max(0, totalDays);
        this.lastWeatherTotalDay = lastWeatherTotalDay;
        this.summerRainDays = Math.max(0, summerRainDays);
    }

    public Season getSeason() {
        // Example: totalDays 60 gives 60 / 28 = 2, so index 2. At 112 days the index wraps back to
        // 0. Season must have at least four constants.
        int seasonIndex = Math.floorMod(totalDays / DAYS_PER_SEASON, SEASONS_PER_YEAR);
        return Season.values()[seasonIndex];
    }

    public int getSeasonDay() {
        // Example: totalDays 60 gives 60 mod 28 = 4, which is day 5.
        return Math.floorMod(totalDays, DAYS_PER_SEASON) + 1;
    }

    public int getYear() {
        // Example: totalDays 111 is year 1, and 112 is year 2.
        return (totalDays / DAYS_PER_YEAR) + 1;
    }

    public int getTotalDays() {
        return totalDays;
    }

    /**
     * Record-style getters used as CODEC's field accessors.
     */
    public long lastCheckedDay() {
        return lastCheckedDay;
    }

    public int totalDays() {
        return totalDays;
    }

    public int lastWeatherTotalDay() {
        return lastWeatherTotalDay;
    }

    public int summerRainDays() {
        return summerRainDays;
    }

    public void tickDay(long minecraftDay) {
        // The first call after creation, or after loading with the default -1, anchors to the
        // current day without counting any days.
        if (lastCheckedDay < 0L) {
            lastCheckedDay = minecraftDay;
            method_80();
            return;
        }

        if (minecraftDay > lastCheckedDay) {
            // Clamped before the cast so a huge gap cannot wrap to a negative int. If the external
            // day moves backwards, nothing changes until it passes lastCheckedDay again.
            int passedDays = (int) Math.min(Integer.MAX_VALUE, minecraftDay - lastCheckedDay);
            Season oldSeason = getSeason();
            totalDays += passedDays;
            lastCheckedDay = minecraftDay;

            // Example: totalDays 27 plus 3 passed days gives 30, moving the index from 0 to 1, so
            // the rain count restarts.
            if (oldSeason != getSeason()) {
                summerRainDays = 0;
            }

            method_80();
        }
    }

    public void setDate(Season season, int seasonDay, int year, long currentMinecraftDay) {
        int safeYear = Math.max(1, year);
        // The day is clamped to 1 to 28 and the year to at least 1. Example: season ordinal 2, day
        // 5, year 2 gives 112 + 56 + 4 = 172.
        int safeSeasonDay = Math.max(1, Math.min(DAYS_PER_SEASON, seasonDay));
        int newTotalDays = ((safeYear - 1) * DAYS_PER_YEAR)
                + (season.ordinal() * DAYS_PER_SEASON)
                + (safeSeasonDay - 1);

        Season oldSeason = getSeason();
        // A sum that overflows to a negative value clamps to 0.
        totalDays = Math.max(0, newTotalDays);
        // Re-anchored so the next tickDay counts only days after this call.
        lastCheckedDay = currentMinecraftDay;
        // Setting -1 makes needsWeatherRoll true, so the new date gets its own weather roll.
        lastWeatherTotalDay = -1;

        if (oldSeason != getSeason()) {
            summerRainDays = 0;
        }

        method_80();
    }

    public void setTotalDays(int totalDays, long currentMinecraftDay) {
        Season oldSeason = getSeason();
        // Same re-anchoring, weather reset and season-change rule as setDate, without the day or
        // year clamping.
        this.totalDays = Math.max(0, totalDays);
        lastCheckedDay = currentMinecraftDay;
        lastWeatherTotalDay = -1;

        if (oldSeason != getSeason()) {
            summerRainDays = 0;
        }

        method_80();
    }

    public boolean needsWeatherRoll() {
        return lastWeatherTotalDay != totalDays;
    }

    public void markWeatherRolled(boolean countedSummerRain) {
        // Records the current count, so needsWeatherRoll stays false until totalDays changes
        // again.
        lastWeatherTotalDay = totalDays;

        if (countedSummerRain) {
            summerRainDays++;
        }

        method_80();
    }
}
