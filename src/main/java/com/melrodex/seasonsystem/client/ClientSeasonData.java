/*
 * Holds the client's copy of the season state as static fields, starting at spring, day 1, year 1
 * until set is first called. set clamps the incoming values and, on the first sync or on a season
 * change, asks SeasonColorManagerClient to refresh the world renderer so block tints are
 * recomputed.
 */
package com.melrodex.seasonsystem.client;

import com.melrodex.seasonsystem.api.Season;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ClientSeasonData {
    private static Season season = Season.SPRING;
    private static int seasonDay = 1;
    private static int year = 1;
    private static int totalDays = 0;
    private static int temperatureC = 10;
    private static boolean synced = false;

    private ClientSeasonData() {}

    public static void set(Season newSeason, int newSeasonDay, int newYear, int newTotalDays, int newTemperatureC) {
        Season safeSeason = newSeason == null ? Season.SPRING : newSeason;
        // The first call always counts as a change, even when the season equals the default, so
        // the renderer is refreshed once after the first sync.
        boolean changed = !synced || season != safeSeason;

        season = safeSeason;
        seasonDay = Math.max(1, newSeasonDay);
        year = Math.max(1, newYear);
        totalDays = Math.max(0, newTotalDays);
        // Temperature is clamped to -30..50; for example, 72 becomes 50 and -45 becomes -30.
        temperatureC = Math.max(-30, Math.min(50, newTemperatureC));
        synced = true;

        if (changed) {
            SeasonColorManagerClient.refreshWorldRendererSafely();
        }
    }

    public static Season season() { return season; }
    public static int seasonDay() { return seasonDay; }
    public static int year() { return year; }
    public static int totalDays() { return totalDays; }
    public static int temperatureC() { return temperatureC; }
    public static boolean synced() { return synced; }
}
