/*
 * Immutable description of when a crop grows: the season it does best in, the full set of seasons
 * it grows in, and two flags for summer water and winter growth, plus four preset factories for
 * typical crops.
 */
package com.melrodex.seasonsystem.crop;

import com.melrodex.seasonsystem.api.Season;

import java.util.EnumSet;
import java.util.Set;

/**
 * The grow set is stored as passed, so a mutable EnumSet from a factory stays mutable through the
 * accessor.
 */
public record SeasonCropProfile(
        Season bestSeason,
        Set<Season> growSeasons,
        boolean needsWaterInSummer,
        boolean canGrowInWinter
) {
    public static SeasonCropProfile springCrop() {
        return new SeasonCropProfile(
                Season.SPRING,
                EnumSet.of(Season.SPRING, Season.SUMMER, Season.AUTUMN),
                true,
                false
        );
    }

    public static SeasonCropProfile summerCrop() {
        return new SeasonCropProfile(
                Season.SUMMER,
                EnumSet.of(Season.SPRING, Season.SUMMER),
                true,
                false
        );
    }

    public static SeasonCropProfile autumnCrop() {
        return new SeasonCropProfile(
                Season.AUTUMN,
                EnumSet.of(Season.SPRING, Season.AUTUMN),
                false,
                false
        );
    }

    /**
     * Of the four presets, only this one sets the winter growth flag, and it includes WINTER in
     * its grow set to match.
     */
    public static SeasonCropProfile winterCrop() {
        return new SeasonCropProfile(
                Season.WINTER,
                EnumSet.of(Season.WINTER, Season.SPRING, Season.AUTUMN),
                false,
                true
        );
    }
}
