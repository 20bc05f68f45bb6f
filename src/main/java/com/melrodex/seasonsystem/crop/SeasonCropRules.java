/*
 * Decides whether a crop may grow in the current season, scales its growth speed, and applies
 * extra random growth or summer withering to crops sampled around players. Each block state is
 * matched to a profile through the crop profile registry by block id, falling back to the
 * spring-crop profile when the registry returns none. canGrow is the shared gate that
 * getGrowthMultiplier and the player tick both consult. When cropRulesEnabled is off, canGrow
 * returns true, the multiplier is 1.0 and the tick does nothing. Block ids are cached in a static
 * concurrent map shared by every caller.
 */
package com.melrodex.seasonsystem.crop;

import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.calendar.SeasonCalendarManager;
import com.melrodex.seasonsystem.config.SeasonSystemConfig;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class SeasonCropRules {
    /**
     * One shared Random drives the position sampling and every growth and wither roll in the
     * player tick.
     */
    private static final Random RANDOM = new Random();

    // Caches block registry ids so repeated lookups skip the reflective registry access.
    private static final Map<class_2248, String> BLOCK_ID_CACHE = new ConcurrentHashMap<>();

    private SeasonCropRules() {
    }

    /**
     * With no block state the profile is null, so canGrow uses the spring-crop profile.
     */
    public static boolean canGrow(class_3218 level, class_2338 pos) {
        return canGrow(level, pos, (SeasonCropProfile) null);
    }

    // Block-state based variant: resolves the crop profile from the block.
    public static boolean canGrow(class_3218 level, class_2338 pos, class_2680 cropState) {
        return canGrow(level, pos, getProfileForCropState(cropState));
    }

    /**
     * Checks run in a fixed order: config switch, winter permission, growSeasons membership, then
     * summer moisture. For example, in summer a profile that needs water grows only if the
     * farmland below has moisture of at least summerMinimumMoisture.
     */
    public static boolean canGrow(class_3218 level, class_2338 pos, SeasonCropProfile profile) {
        if (!SeasonSystemConfig.get().cropRulesEnabled) return true;

        Season season = SeasonCalendarManager.get(level).getSeason();
        SeasonCropProfile safeProfile = profile == null ? SeasonCropProfile.springCrop() : profile;

        // Winter is refused when canGrowInWinter is false, even if growSeasons lists WINTER.
        if (season == Season.WINTER && !safeProfile.canGrowInWinter()) return false;
        if (!safeProfile.growSeasons().contains(season)) return false;

        if (season == Season.SUMMER && safeProfile.needsWaterInSummer()) {
            return isFarmlandMoistEnough(level, pos, SeasonSystemConfig.get().summerMinimumMoisture);
        }

        return true;
    }

    public static boolean canRandomTickGrow(class_3218 level, class_2338 pos, class_2680 cropState) {
        // Any missing argument counts as allowed rather than blocking growth.
        if (level == null || pos == null || cropState == null || !SeasonSystemConfig.get().cropRulesEnabled) return true;
        return canGrow(level, pos, cropState);
    }

    public static float getGrowthMultiplier(class_3218 level, class_2338 pos) {
        return getGrowthMultiplier(level, pos, (SeasonCropProfile) null);
    }

    public static float getGrowthMultiplier(class_3218 level, class_2338 pos, class_2680 cropState) {
        return getGrowthMultiplier(level, pos, getProfileForCropState(cropState));
    }

    /**
     * Returns 0 whenever canGrow refuses. Otherwise it returns the season's configured base, plus
     * 0.25 when the season is the profile's best. For example, a spring base of 1.0 with
     * bestSeason SPRING gives 1.25. A negative configured base is clamped to 0.
     */
    public static float getGrowthMultiplier(class_3218 level, class_2338 pos, SeasonCropProfile profile) {
        SeasonSystemConfig config = SeasonSystemConfig.get();
        if (!config.cropRulesEnabled) return 1.0F;
        if (!canGrow(level, pos, profile)) return 0.0F;

        Season season = SeasonCalendarManager.get(level).getSeason();
        SeasonCropProfile safeProfile = profile == null ? SeasonCropProfile.springCrop() : profile;

        float base = switch (season) {
            case SPRING -> config.springCropGrowthMultiplier;
            // Summer uses the wet multiplier, because a dry crop whose profile needs water has
            // already returned 0 above.
            case SUMMER -> config.summerWetCropGrowthMultiplier;
            case AUTUMN -> config.autumnCropGrowthMultiplier;
            case WINTER -> config.winterCropGrowthMultiplier;
        };

        if (season == safeProfile.bestSeason()) {
            base += 0.25F;
        }

        return Math.max(0.0F, base);
    }

    // Bounded random growth/effects around players without scanning chunks.
    public static void tickCropRulesAroundPlayer(class_3218 level, class_3222 player, SeasonSystemConfig config) {
        if (!config.cropRulesEnabled || config.cropTickAttemptsPerPlayer <= 0) return;

        class_2338 center = player.method_24515();
        // The sample radius is winterEnvironmentRadius clamped to 8..32, so 50 becomes 32 and 0
        // becomes 8.
        int radius = Math.max(8, Math.min(config.winterEnvironmentRadius, 32));
        Season season = SeasonCalendarManager.get(level).getSeason();

        for (int i = 0; i < config.cropTickAttemptsPerPlayer; i++) {
            // nextInt(2r+1) - r gives an inclusive offset of -r..r; with r = 8 that is
            // nextInt(17), giving -8..8.
            int x = center.method_10263() + RANDOM.nextInt(radius * 2 + 1) - radius;
            int z = center.method_10260() + RANDOM.nextInt(radius * 2 + 1) - radius;
            // The vertical offset is -4..4, and findCrop then scans 8 further blocks down. Crops
            // from 12 below to 4 above the player's block can be reached.
            int y = center.method_10264() + RANDOM.nextInt(9) - 4;

            class_2338 pos = findCrop(level, new class_2338(x, y, z));
            if (pos == null) continue;

            class_2680 state = level.method_8320(pos);
            class_2758 age = findAgeProperty(state);
            if (age == null) continue;

            int currentAge = state.method_11654(age);
            int maxAge = maxValue(age);
            // Skips an age property whose largest value is 0, since no stage can be added.
            if (maxAge <= 0) continue;

            boolean canGrowHere = canGrow(level, pos, state);
            // In summer a crop that needs water and stands dry cannot grow, and may wither below.
            if (canGrowHere || season == Season.SUMMER) {
                // Spring adds one stage with an 8% chance per sampled crop and autumn with 3%;
                // both stop at maxAge. In summer, crops that pass canGrow get no extra stage here.
                if (season == Season.SPRING && currentAge < maxAge && RANDOM.nextInt(100) < 8) {
                    setBlock(level, pos, state.method_11657(age, currentAge + 1));
                } else if (season == Season.AUTUMN && currentAge < maxAge && RANDOM.nextInt(100) < 3) {
                    setBlock(level, pos, state.method_11657(age, currentAge + 1));
                } else if (season == Season.SUMMER && getProfileForCropState(state).needsWaterInSummer()
                        && !isFarmlandMoistEnough(level, pos, config.summerMinimumMoisture)) {
                    // Withering needs the config switch, an age above 0, and a roll below
                    // summerDryCropWitherChance out of 100, so a value of 5 means 5%. Math.max
                    // keeps the age from going below 0.
                    if (config.summerDryCropsCanWither && currentAge > 0 && RANDOM.nextInt(100) < config.summerDryCropWitherChance) {
                        setBlock(level, pos, state.method_11657(age, Math.max(0, currentAge - 1)));
                    }
                } else if (season == Season.WINTER) {
                    // Winter has no extra effect here.
                }
            }
        }
    }

    public static String getDefaultCropTooltip() {
        return "Best: Spring/Summer with water | Slow: Autumn | No growth: Winter";
    }

    /**
     * Every enum constant has a case; a null argument makes the switch throw NullPointerException.
     */
    public static String getCropTooltipForPreferredSeason(Season bestSeason) {
        return switch (bestSeason) {
            case SPRING -> "Best: Spring | Good: Autumn | Needs water: Summer | No growth: Winter";
            case SUMMER -> "Best: Summer with water | Good: Spring | Slow: Autumn | No growth: Winter";
            case AUTUMN -> "Best: Autumn | Good: Spring | Needs water: Summer | No growth: Winter";
            case WINTER -> "Best: Winter crop | Normal: Spring/Autumn | Needs water: Summer";
        };
    }

    /**
     * Null falls back to the spring-crop profile, so the array always has four lines.
     */
    public static String[] getCropTooltipLines(SeasonCropProfile profile) {
        SeasonCropProfile safeProfile = profile == null ? SeasonCropProfile.springCrop() : profile;
        return new String[]{
                "🌱 Best Season: " + safeProfile.bestSeason().displayName(),
                "✅ Grows in: " + formatSeasons(safeProfile.growSeasons()),
                safeProfile.needsWaterInSummer() ? "💧 Summer: needs moist farmland" : "💧 Summer: no extra water rule",
                safeProfile.canGrowInWinter() ? "❄ Winter: can grow" : "❄ Winter: no growth"
        };
    }

    /**
     * Walks Season.values() rather than the set, so names come out in enum declaration order
     * whatever the set's iteration order. Null or empty gives "None".
     */
    private static String formatSeasons(Set<Season> seasons) {
        if (seasons == null || seasons.isEmpty()) return "None";
        StringBuilder builder = new StringBuilder();
        for (Season season : Season.values()) {
            if (!seasons.contains(season)) continue;
            if (!builder.isEmpty()) builder.append(", ");
            builder.append(season.displayName());
        }
        return builder.toString();
    }

    /**
     * The best season is always good, and winter is good only when it is the best. Otherwise
     * spring and autumn are good and summer is not; for example, current SUMMER with best SPRING
     * gives false.
     */
    public static boolean isSeasonGoodForCrop(Season currentSeason, Season bestSeason) {
        if (currentSeason == bestSeason) return true;
        if (currentSeason == Season.WINTER && bestSeason != Season.WINTER) return false;
        return currentSeason == Season.SPRING || currentSeason == Season.AUTUMN;
    }

    /**
     * Compares the moisture property of the block below, with a negative requirement clamped to 0.
     * If the block below has no moisture property, the check passes unless its string form
     * contains "farm".
     */
    public static boolean isFarmlandMoistEnough(class_3218 level, class_2338 cropPos, int requiredMoisture) {
        class_2680 below = level.method_8320(cropPos.method_10074());
        class_2758 moisture = findIntegerProperty(below, "moisture");
        if (moisture != null) {
            return below.method_11654(moisture).intValue() >= Math.max(0, requiredMoisture);
        }
        String belowName = String.valueOf(below.method_26204()).toLowerCase(Locale.ROOT);
        return !belowName.contains("farm");
    }

    private static SeasonCropProfile getProfileForCropState(class_2680 cropState) {
        // blockId gives an empty id for a null state or block, and a null registry result falls
        // back to the spring-crop profile.
        SeasonCropProfile profile = SeasonCropProfileRegistry.getProfileForCropBlockId(blockId(cropState));
        return profile == null ? SeasonCropProfile.springCrop() : profile;
    }

    private static String blockId(class_2680 state) {
        if (state == null || state.method_26204() == null) return "";
        // computeIfAbsent resolves each block once and reuses the stored id afterwards.
        return BLOCK_ID_CACHE.computeIfAbsent(state.method_26204(), SeasonCropRules::resolveBlockId);
    }

    // Looks up the registry id reflectively; falls back to the block's string form.
    private static String resolveBlockId(class_2248 block) {
        try {
            Object blockRegistry = class_7923.field_41175;
            // Takes the first public one-argument method named getKey or method_10221 that returns
            // a non-null key, lowercased. Any throwable ends the search and drops to the string
            // form below.
            for (Method candidate : blockRegistry.getClass().getMethods()) {
                if (("getKey".equals(candidate.getName()) || "method_10221".equals(candidate.getName())) && candidate.getParameterCount() == 1) {
                    Object key = candidate.invoke(blockRegistry, block);
                    if (key != null) return String.valueOf(key).toLowerCase(Locale.ROOT);
                }
            }
        } catch (Throwable ignored) {
        }

        return String.valueOf(block).toLowerCase(Locale.ROOT);
    }

    private static class_2338 findCrop(class_3218 level, class_2338 start) {
        // Checks the start position and the 8 below it, moving one mutable position down each
        // step.
        class_2338.class_2339 mutable = start.method_25503();
        for (int i = 0; i < 9; i++) {
            class_2680 state = level.method_8320(mutable);
            if (isCropLike(state)) return mutable.method_10062();
            mutable.method_10100(0, -1, 0);
        }
        return null;
    }

    private static boolean isCropLike(class_2680 state) {
        if (state == null || state.method_26215()) return false;
        // These four blocks are accepted directly, without the name or age-property checks below.
        if (state.method_27852(class_2246.field_10293)
                || state.method_27852(class_2246.field_10609)
                || state.method_27852(class_2246.field_10247)
                || state.method_27852(class_2246.field_10341)) {
            return true;
        }

        // Other blocks match on substrings of the registry id, string form or class name. They
        // must also carry an age-like property so the tick has a stage to change.
        String name = String.valueOf(state.method_26204()).toLowerCase(Locale.ROOT);
        String id = blockId(state);
        String className = state.method_26204().getClass().getName().toLowerCase(Locale.ROOT);
        return (id.contains("crop") || id.contains("wheat") || id.contains("carrot") || id.contains("potato")
                || id.contains("beetroot") || id.contains("stem") || id.contains("wart")
                || name.contains("crop") || className.contains("crop")) && findAgeProperty(state) != null;
    }

    private static class_2758 findAgeProperty(class_2680 state) {
        // An exact "age" property wins; otherwise the first integer property whose name contains
        // "age", ignoring case, is used.
        class_2758 exact = findIntegerProperty(state, "age");
        if (exact != null) return exact;

        for (class_2769<?> property : state.method_28501()) {
            if (property instanceof class_2758 integerProperty
                    && property.method_11899().toLowerCase(Locale.ROOT).contains("age")) {
                return integerProperty;
            }
        }

        return null;
    }

    private static class_2758 findIntegerProperty(class_2680 state, String name) {
        for (class_2769<?> property : state.method_28501()) {
            if (property instanceof class_2758 integerProperty && property.method_11899().equals(name)) {
                return integerProperty;
            }
        }
        return null;
    }

    /**
     * Returns the largest allowed value, or 0 when every value is at most 0.
     */
    private static int maxValue(class_2758 property) {
        int max = 0;
        for (Integer value : property.method_11898()) {
            if (value > max) max = value;
        }
        return max;
    }

    /**
     * Tries method_8501 first and falls back to method_8652 with flag 3 if it throws. A failure of
     * both is swallowed, so one crop never aborts the player loop.
     */
    private static void setBlock(class_3218 level, class_2338 pos, class_2680 state) {
        try {
            level.method_8501(pos, state);
        } catch (Throwable ignored) {
            try {
                level.method_8652(pos, state, 3);
            } catch (Throwable ignored2) {
            }
        }
    }
}
