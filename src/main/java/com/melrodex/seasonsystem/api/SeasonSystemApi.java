/*
 * Every method delegates in one step to the calendar manager, the temperature manager, crop rules
 * or the crop profile registry. Season queries resolve the calendar state through
 * SeasonCalendarManager.get, which stores it on the server's class_1937.field_25179 level when
 * that exists. So every level of one server reads the same date. Inputs that vary by level, such
 * as the boolean from method_8419(), come from the level passed in.
 */
package com.melrodex.seasonsystem.api;

import com.melrodex.seasonsystem.SeasonDimensions;
import com.melrodex.seasonsystem.calendar.SeasonCalendarManager;
import com.melrodex.seasonsystem.crop.SeasonCropProfile;
import com.melrodex.seasonsystem.crop.SeasonCropProfileRegistry;
import com.melrodex.seasonsystem.crop.SeasonCropRules;
import com.melrodex.seasonsystem.weather.SeasonTemperatureManager;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Public facade for other mods: read seasons, temperature, crops and
 * season-aware rules through this single class.
 */
public final class SeasonSystemApi {
    private SeasonSystemApi() {
    }

    // ---------------------------------------------------------------------
    // Season / calendar
    // ---------------------------------------------------------------------

    public static Season getCurrentSeason(class_3218 level) {
        // level must be non-null, because SeasonCalendarManager.get calls method_8503() on it
        // without a check.
        return SeasonCalendarManager.get(level).getSeason();
    }

    public static int getSeasonDay(class_3218 level) {
        // 1-based day within the season, ranging 1 to 28.
        return SeasonCalendarManager.get(level).getSeasonDay();
    }

    public static int getYear(class_3218 level) {
        // 1-based year; totalDays 0 to 111 is year 1.
        return SeasonCalendarManager.get(level).getYear();
    }

    public static int getTotalDays(class_3218 level) {
        // Count of calendar days since the state was created, clamped to be non-negative.
        return SeasonCalendarManager.get(level).getTotalDays();
    }

    public static boolean isSpring(class_3218 level) {
        // Each of these four checks reads the current season from the shared state, so the result
        // is the same whichever level of the server is passed.
        return getCurrentSeason(level) == Season.SPRING;
    }

    public static boolean isSummer(class_3218 level) {
        return getCurrentSeason(level) == Season.SUMMER;
    }

    public static boolean isAutumn(class_3218 level) {
        return getCurrentSeason(level) == Season.AUTUMN;
    }

    public static boolean isWinter(class_3218 level) {
        return getCurrentSeason(level) == Season.WINTER;
    }

    // ---------------------------------------------------------------------
    // Weather / temperature
    // ---------------------------------------------------------------------

    public static int getTemperatureC(class_3218 level) {
        // The calendar comes from the shared state, but the boolean comes from method_8419() of
        // the level given. Two levels can therefore yield different temperatures on the same day.
        return SeasonTemperatureManager.calculateTemperatureC(SeasonCalendarManager.get(level), level.method_8419());
    }

    public static boolean isWinterEnvironmentActive(class_3218 level) {
        // Checks run in order with short-circuiting. A null or non-matching level returns false
        // before the calendar is read, so unlike getCurrentSeason this is safe to call with null.
        return SeasonDimensions.isOverworld(level) && isWinter(level) && level.method_8419();
    }

    public static boolean isOverworld(class_3218 level) {
        // Null-safe: a null level gives false.
        return SeasonDimensions.isOverworld(level);
    }

    // ---------------------------------------------------------------------
    // Crops / growth rules
    // ---------------------------------------------------------------------

    public static boolean canCropGrow(class_3218 level, class_2338 cropPos) {
        // The overloads pick the crop by position alone, by an explicit block state, or by a given
        // profile. All growth decisions are made in SeasonCropRules.
        return SeasonCropRules.canGrow(level, cropPos);
    }

    public static boolean canCropGrow(class_3218 level, class_2338 cropPos, class_2680 cropState) {
        return SeasonCropRules.canGrow(level, cropPos, cropState);
    }

    public static boolean canCropGrow(class_3218 level, class_2338 cropPos, SeasonCropProfile profile) {
        return SeasonCropRules.canGrow(level, cropPos, profile);
    }

    public static float getCropGrowthMultiplier(class_3218 level, class_2338 cropPos) {
        // Same three selection styles as canCropGrow. The multiplier itself is computed by
        // SeasonCropRules.
        return SeasonCropRules.getGrowthMultiplier(level, cropPos);
    }

    public static float getCropGrowthMultiplier(class_3218 level, class_2338 cropPos, class_2680 cropState) {
        return SeasonCropRules.getGrowthMultiplier(level, cropPos, cropState);
    }

    public static float getCropGrowthMultiplier(class_3218 level, class_2338 cropPos, SeasonCropProfile profile) {
        return SeasonCropRules.getGrowthMultiplier(level, cropPos, profile);
    }

    /**
     * Returns a fixed temperature modifier for the current season; the position is not used.
     */
    public static float getTemperatureModifier(class_3218 level, class_2338 pos) {
        // For example, in SUMMER every position yields 1.35, and WINTER is the only negative
        // value. A switch expression must be exhaustive, so adding a Season constant without a
        // case here stops this from compiling.
        return switch (getCurrentSeason(level)) {
            case SPRING -> 0.85F;
            case SUMMER -> 1.35F;
            case AUTUMN -> 0.65F;
            case WINTER -> -0.25F;
        };
    }

    // ---------------------------------------------------------------------
    // Crop tooltips / hints
    // ---------------------------------------------------------------------

    public static String getDefaultCropHint() {
        // Text comes from SeasonCropRules and does not depend on any level.
        return SeasonCropRules.getDefaultCropTooltip();
    }

    public static String getCropHintForPreferredSeason(Season bestSeason) {
        return SeasonCropRules.getCropTooltipForPreferredSeason(bestSeason);
    }

    public static String[] getCropTooltipLines(SeasonCropProfile profile) {
        // Lines are built from the given profile object. The String overload below instead asks
        // the registry.
        return SeasonCropRules.getCropTooltipLines(profile);
    }

    // ---------------------------------------------------------------------
    // Data-driven crop profiles
    // ---------------------------------------------------------------------

    public static SeasonCropProfile getCropProfile(String itemId) {
        // Lookup by item id, whereas getCropProfileForBlock below looks up by crop block id.
        return SeasonCropProfileRegistry.getProfile(itemId);
    }

    public static SeasonCropProfile getCropProfileForBlock(String blockId) {
        return SeasonCropProfileRegistry.getProfileForCropBlockId(blockId);
    }

    public static boolean hasCropProfile(String itemId) {
        return SeasonCropProfileRegistry.hasProfile(itemId);
    }

    public static boolean canCropGrow(class_3218 level, class_2338 cropPos, String cropItemId) {
        // The profile is looked up by item id and passed straight on, so for an unknown id the
        // outcome depends on what the registry returns and how SeasonCropRules handles it.
        return SeasonCropRules.canGrow(level, cropPos, SeasonCropProfileRegistry.getProfile(cropItemId));
    }

    public static float getCropGrowthMultiplier(class_3218 level, class_2338 cropPos, String cropItemId) {
        // Same lookup-then-delegate path as the String canCropGrow overload.
        return SeasonCropRules.getGrowthMultiplier(level, cropPos, SeasonCropProfileRegistry.getProfile(cropItemId));
    }

    public static String[] getCropTooltipLines(String cropItemId) {
        // Goes through the registry rather than SeasonCropRules, unlike the profile overload
        // above.
        return SeasonCropProfileRegistry.getTooltipLines(cropItemId);
    }

    public static void reloadCropProfiles() {
        // Reloads the data-driven profiles. Results from the lookups above may differ after this
        // call.
        SeasonCropProfileRegistry.reload();
    }

    // ---------------------------------------------------------------------
    // Built-in season crop defaults
    // ---------------------------------------------------------------------

    public static SeasonCropProfile springCropProfile() {
        // Built-in defaults come from SeasonCropProfile's factory methods and do not involve the
        // data-driven registry.
        return SeasonCropProfile.springCrop();
    }

    public static SeasonCropProfile summerCropProfile() {
        return SeasonCropProfile.summerCrop();
    }

    public static SeasonCropProfile autumnCropProfile() {
        return SeasonCropProfile.autumnCrop();
    }

    public static SeasonCropProfile winterCropProfile() {
        return SeasonCropProfile.winterCrop();
    }

    public static boolean isSeasonGoodForCrop(class_3218 level, Season bestSeason) {
        // Compares the shared calendar's current season with bestSeason using SeasonCropRules.
        return SeasonCropRules.isSeasonGoodForCrop(getCurrentSeason(level), bestSeason);
    }
}
