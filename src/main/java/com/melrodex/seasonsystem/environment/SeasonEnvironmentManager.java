/*
 * Drives seasonal block changes near each player in any level that passes
 * SeasonDimensions.isOverworld: placing snow layers and swapping field_10382 to field_10295 in
 * winter, undoing both outside winter, and running spring regrowth, summer flower removal and
 * autumn leaf litter and grass removal. tick is the entry point. It samples random columns, or
 * short downward runs near each player, and sends each candidate through string-based block
 * classifiers before writing through setBlock. Snow may stay only where it is the highest state in
 * its column for which method_26215() is false (called non-air below), with valid support under
 * it. The public canSeason* queries and debugSnowColumn apply these same column rules. The only
 * shared state is one Random and a cache of block names.
 */
package com.melrodex.seasonsystem.environment;

import com.melrodex.seasonsystem.SeasonDimensions;
import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.calendar.SeasonCalendarManager;
import com.melrodex.seasonsystem.config.SeasonSystemConfig;
import com.melrodex.seasonsystem.crop.SeasonCropRules;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class SeasonEnvironmentManager {
	/**
	 * One generator shared by every sampling method, so all random positions and chance rolls come
	 * from a single sequence.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Filled by blockName and never cleared, so it holds one entry per distinct block that has
	 * been classified.
	 */
	private static final Map<class_2248, String> BLOCK_NAME_CACHE = new ConcurrentHashMap<>();

	private SeasonEnvironmentManager() {
	}

	/**
	 * True only when both sides are non-null and the method_27983 value of player.method_51469()
	 * equals the level's own method_27983 value; tick uses it to skip players whose method_51469()
	 * differs from this level.
	 */
	private static boolean isSameDimension(class_3222 player, class_3218 level) {
		return player != null
				&& player.method_51469() != null
				&& level != null
				&& player.method_51469().method_27983().equals(level.method_27983());
	}

	/**
	 * Runs two schedules. Every 20 game ticks, snow cleanup runs in every season. Every
	 * winterEnvironmentTickInterval ticks, the season-specific effects and crop rules run.
	 * Precondition: winterEnvironmentTickInterval must not be 0, because the modulo below would
	 * throw ArithmeticException.
	 */
	public static void tick(class_3218 level) {
		if (!SeasonDimensions.isOverworld(level)) {
			return;
		}

		SeasonSystemConfig config = SeasonSystemConfig.get();
		Season season = SeasonCalendarManager.get(level).getSeason();
		long gameTime = level.method_75260();

		// This cleanup comes before the config gate, so invalid snow is still cleared when
		// winterEnvironmentEnabled is false. For example, at gameTime 40 it runs, and at 41 it
		// does not.
		if (gameTime % 20L == 0L) {
			for (class_3222 player : level.method_8503().method_3760().method_14571()) {
				if (!isSameDimension(player, level)) {
					continue;
				}

				// The dense scan covers radius 10 and ±18 in height. That is 21 × 21 × 37 = 16,317
				// state reads per player, plus one upward scan for each snow layer it finds.
				cleanupCoveredSnowByDirectYAxisScan(level, player.method_24515(), 10, 18);
				cleanupRandomInvalidSnowColumnsAround(level, player.method_24515(), 32, 18);
			}
		}

		// The early return also stops the crop rules at the end of the loop, so disabling the
		// winter environment turns off every interval effect, including those in spring, summer
		// and autumn.
		if (!config.winterEnvironmentEnabled) {
			return;
		}

		if (gameTime % config.winterEnvironmentTickInterval != 0L) {
			return;
		}

		// season is read once, before this loop, so every player in one call sees the same season.
		for (class_3222 player : level.method_8503().method_3760().method_14571()) {
			if (!isSameDimension(player, level)) {
				continue;
			}

			if (season == Season.WINTER) {
				// The cleanup radius is widened past the snowfall radius. For example, a radius of
				// 12 gives max(16, 20) = 20, so snow just outside the placement square is also
				// checked.
				cleanupRandomInvalidSnowColumnsAround(level, player.method_24515(), Math.max(16, config.winterEnvironmentRadius + 8), 32);

				// Snow is added only while level.method_8419() is true; the debug output labels
				// that value "raining". Cleanup runs either way.
				if (level.method_8419()) {
					applyWinterAroundPlayer(level, player, config);
				}
			} else {
				// The thaw runs on every non-winter interval, before the season effect, so snow
				// and field_10295 left over from winter keep shrinking in all three seasons.
				thawWinterBlocksAroundPlayer(level, player, config, season);

				if (season == Season.SPRING && config.springRegrowthEnabled) {
					applySpringRegrowthAroundPlayer(level, player, config);
				} else if (season == Season.SUMMER && config.summerFlowerDecayEnabled) {
					applySummerFlowerDecayAroundPlayer(level, player, config);
				} else if (season == Season.AUTUMN) {
					if (config.autumnLeafLitterEnabled) {
						applyAutumnLeafLitterAroundPlayer(level, player, config);
					}
					if (config.autumnGrassDecayEnabled) {
						applyAutumnGrassDecayAroundPlayer(level, player, config);
					}
				}
			}

			// This runs for every matching player on each interval, whatever the season, and only
			// after that season's block changes.
			SeasonCropRules.tickCropRulesAroundPlayer(level, player, config);
		}
	}

	/**
	 * Picks random columns within the clamped square and runs the full-column validity check on
	 * each. The radius is clamped to 2..96 and the attempts to 1..128; for example, radius 200
	 * becomes 96, and 0 attempts returns before clamping.
	 */
	private static void cleanupRandomInvalidSnowColumnsAround(class_3218 level, class_2338 center, int radius, int attempts) {
		if (level == null || center == null || attempts <= 0) {
			return;
		}

		int safeRadius = Math.max(2, Math.min(radius, 96));
		int safeAttempts = Math.max(1, Math.min(attempts, 128));

		for (int i = 0; i < safeAttempts; i++) {
			// nextInt(2r+1) - r gives offsets from -r to r. With r = 32, nextInt(65) yields 0..64,
			// which becomes -32..32.
			int x = center.method_10263() + RANDOM.nextInt(safeRadius * 2 + 1) - safeRadius;
			int z = center.method_10260() + RANDOM.nextInt(safeRadius * 2 + 1) - safeRadius;
			cleanupInvalidWinterSnowColumn(level, x, z);
		}
	}

	/**
	 * The radius is not clamped here, so winterEnvironmentRadius must be at least 0: a negative
	 * value makes the nextInt bound 0 or less, and nextInt then throws. Each attempt finds the top
	 * candidate in a random column and lets tryPlaceSnow recheck it.
	 */
	private static void applyWinterAroundPlayer(class_3218 level, class_3222 player, SeasonSystemConfig config) {
		class_2338 center = player.method_24515();
		int radius = config.winterEnvironmentRadius;

		for (int i = 0; i < config.winterSnowAttemptsPerPlayer; i++) {
			int x = center.method_10263() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int z = center.method_10260() + RANDOM.nextInt(radius * 2 + 1) - radius;
			class_2338 candidate = findTopSnowCandidate(level, x, z);
			tryPlaceSnow(level, candidate);
		}

		if (config.winterFreezeWater) {
			// Water attempts are a quarter of the snow attempts, never fewer than 4. For example,
			// 10 snow attempts give 4, and 40 give 10.
			for (int i = 0; i < Math.max(4, config.winterSnowAttemptsPerPlayer / 4); i++) {
				int x = center.method_10263() + RANDOM.nextInt(radius * 2 + 1) - radius;
				int z = center.method_10260() + RANDOM.nextInt(radius * 2 + 1) - radius;
				tryFreezeTopWater(level, x, z);
			}
		}
	}

	/**
	 * Returns the position that should receive a snow layer in column (x, z), or null. The highest
	 * non-air block is rejected if it is already snow, field_10382, field_10164, or anything named
	 * with "ice" or "snow". Replaceable ground cover becomes the target itself. Otherwise the
	 * target is the empty position directly above valid support.
	 */
	private static class_2338 findTopSnowCandidate(class_3218 level, int x, int z) {
		class_2338 highest = findHighestNonAirBlock(level, x, z);

		if (highest == null) {
			return null;
		}

		class_2680 highestState = level.method_8320(highest);
		String highestName = blockName(highestState);

		if (isSnowLayer(highestState)
				|| highestState.method_27852(class_2246.field_10382)
				|| highestState.method_27852(class_2246.field_10164)
				|| highestName.contains("ice")
				|| highestName.contains("snow")) {
			return null;
		}

		// Ground cover is replaced in place, so the support that is checked is the state beneath
		// the cover, not the cover.
		if (isReplaceableWinterGroundCover(highestState)) {
			class_2680 support = level.method_8320(highest.method_10074());
			return isValidSnowSupport(support) && isAbsoluteOpenColumnTop(level, highest)
					? highest.method_10062()
					: null;
		}

		if (!isValidSnowSupport(highestState)) {
			return null;
		}

		// When highest sits at the top build Y, this position lies above the build range. The
		// open-column loop then has no Y values to test and passes.
		class_2338 candidate = highest.method_10084().method_10062();

		return level.method_8320(candidate).method_26215() && isAbsoluteOpenColumnTop(level, candidate)
				? candidate
				: null;
	}

	/**
	 * Walks down from the top build Y and returns the first non-air position. For example, in a
	 * column with stone at 62 and short grass at 63, it returns 63. A column with no non-air state
	 * gives null.
	 */
	private static class_2338 findHighestNonAirBlock(class_3218 level, int x, int z) {
		int maxY = getMaxBuildHeight(level) - 1;
		int minY = getMinBuildHeight(level);
		class_2338.class_2339 mutable = new class_2338.class_2339(x, maxY, z);

		for (int y = maxY; y >= minY; y--) {
			mutable.method_10103(x, y, z);

			class_2680 state = level.method_8320(mutable);
			if (!state.method_26215()) {
				return mutable.method_10062();
			}
		}

		return null;
	}

	/**
	 * Checks that pos is exactly where findTopSnowCandidate would aim. A snow layer or ground
	 * cover at pos must itself be the highest block, and an empty pos must sit directly on the
	 * highest block. In every case nothing may be above pos.
	 */
	private static boolean isExactTopSnowTarget(class_3218 level, class_2338 pos) {
		if (level == null || pos == null || !isAbsoluteOpenColumnTop(level, pos)) {
			return false;
		}

		class_2338 highest = findHighestNonAirBlock(level, pos.method_10263(), pos.method_10260());

		if (highest == null) {
			return false;
		}

		class_2680 target = level.method_8320(pos);

		if (isSnowLayer(target)) {
			return highest.equals(pos);
		}

		if (isReplaceableWinterGroundCover(target)) {
			return highest.equals(pos);
		}

		return target.method_26215() && highest.equals(pos.method_10074());
	}

	private static boolean canSeeSkyAt(class_3218 level, class_2338 pos) {
		if (level == null || pos == null) {
			return false;
		}

		return hasNoBlockAbove(level, pos);
	}

	private static boolean hasNoBlockAbove(class_3218 level, class_2338 pos) {
		return isStrictlyAboveAllBlocks(level, pos);
	}

	private static boolean hasAnyBlockAbove(class_3218 level, class_2338 pos) {
		return !isStrictlyAboveAllBlocks(level, pos);
	}

	/**
	 * Scans from pos.y + 1 up to the top build Y and fails on the first non-air state. pos itself
	 * is never read, and pos at or above the top Y passes with no reads. Most of the open-column
	 * helpers delegate here.
	 */
	private static boolean isStrictlyAboveAllBlocks(class_3218 level, class_2338 pos) {
		if (level == null || pos == null) {
			return false;
		}

		int maxY = getMaxBuildHeight(level) - 1;
		class_2338.class_2339 mutable = pos.method_25503();

		for (int y = pos.method_10264() + 1; y <= maxY; y++) {
			mutable.method_10103(pos.method_10263(), y, pos.method_10260());

			class_2680 above = level.method_8320(mutable);

			if (!above.method_26215()) {
				return false;
			}
		}

		return true;
	}

	private static boolean isAbsoluteOpenColumnTop(class_3218 level, class_2338 pos) {
		return isStrictlyAboveAllBlocks(level, pos);
	}

	/**
	 * Changes field_10382 to field_10295 only when it is the highest block in the column and
	 * nothing stands above it.
	 */
	private static void tryFreezeTopWater(class_3218 level, int x, int z) {
		class_2338 top = findHighestNonAirBlock(level, x, z);

		if (top == null) {
			return;
		}

		class_2680 state = level.method_8320(top);

		if (!state.method_27852(class_2246.field_10382)) {
			return;
		}

		class_2680 above = level.method_8320(top.method_10084());

		if (!above.method_26215() && !isSnowLayer(above)) {
			return;
		}

		if (!isAbsoluteTopCandidate(level, top)) {
			return;
		}

		setBlock(level, top, class_2246.field_10295.method_9564());
	}

	private static void cleanupSnowBelowWorldSurfaceAround(class_3218 level, class_2338 center, int radius) {
		if (level == null || center == null) {
			return;
		}

		int safeRadius = Math.max(2, Math.min(radius, 96));
		int minY = getMinBuildHeight(level);
		int maxY = getMaxBuildHeight(level) - 1;
		class_2338.class_2339 mutable = new class_2338.class_2339();

		for (int dx = -safeRadius; dx <= safeRadius; dx++) {
			for (int dz = -safeRadius; dz <= safeRadius; dz++) {
				int x = center.method_10263() + dx;
				int z = center.method_10260() + dz;
				int allowedSnowY = getAllowedSnowLayerY(level, x, z);

				for (int y = minY; y <= maxY; y++) {
					mutable.method_10103(x, y, z);

					class_2680 state = level.method_8320(mutable);

					if (!isSnowLayer(state)) {
						continue;
					}

					class_2338 snowPos = mutable.method_10062();

					if (allowedSnowY != y || !isSnowLayerAllowedByHardColumnRule(level, snowPos)) {
						setBlock(level, snowPos, class_2246.field_10124.method_9564());
					}
				}
			}
		}
	}

	/**
	 * Gives the Y where snow belongs in a column. For example: if the highest block is stone at
	 * 70, the answer is 71. If it is short grass or a snow layer at 71, the answer is 71. For an
	 * all-empty column the answer is Integer.MIN_VALUE, which no real Y can equal.
	 */
	private static int getAllowedSnowLayerY(class_3218 level, int x, int z) {
		class_2338 highest = findHighestNonAirBlock(level, x, z);

		if (highest == null) {
			return Integer.MIN_VALUE;
		}

		class_2680 highestState = level.method_8320(highest);

		if (isSnowLayer(highestState)) {
			return highest.method_10264();
		}

		if (isReplaceableWinterGroundCover(highestState)) {
			return highest.method_10264();
		}

		return highest.method_10264() + 1;
	}

	private static boolean matchesWorldSurfacePlacement(class_3218 level, class_2338 pos) {
		if (level == null || pos == null) {
			return false;
		}

		int allowedY = getAllowedSnowLayerY(level, pos.method_10263(), pos.method_10260());

		return allowedY == pos.method_10264();
	}

	private static void cleanupAllCoveredSnowLayersHard(class_3218 level, class_2338 center, int radius, int verticalRange) {
		if (level == null || center == null) {
			return;
		}

		int safeRadius = Math.max(2, Math.min(radius, 96));
		int safeVertical = Math.max(8, Math.min(verticalRange, 256));
		int minY = Math.max(getMinBuildHeight(level), center.method_10264() - safeVertical);
		int maxY = Math.min(getMaxBuildHeight(level) - 1, center.method_10264() + safeVertical);
		class_2338.class_2339 mutable = new class_2338.class_2339();

		for (int dx = -safeRadius; dx <= safeRadius; dx++) {
			for (int dz = -safeRadius; dz <= safeRadius; dz++) {
				int x = center.method_10263() + dx;
				int z = center.method_10260() + dz;

				for (int y = minY; y <= maxY; y++) {
					mutable.method_10103(x, y, z);

					class_2680 state = level.method_8320(mutable);

					if (!isSnowLayer(state)) {
						continue;
					}

					class_2338 snowPos = mutable.method_10062();

					if (!isSnowLayerAllowedByHardColumnRule(level, snowPos)) {
						setBlock(level, snowPos, class_2246.field_10124.method_9564());
					}
				}
			}
		}
	}

	private static void cleanupCoveredSnowVolumeAround(class_3218 level, class_2338 center, int radius, int verticalRange) {
		if (level == null || center == null) {
			return;
		}

		int safeRadius = Math.max(2, Math.min(radius, 72));
		int safeVertical = Math.max(8, Math.min(verticalRange, 192));
		int minY = Math.max(getMinBuildHeight(level), center.method_10264() - safeVertical);
		int maxY = Math.min(getMaxBuildHeight(level) - 1, center.method_10264() + safeVertical);
		class_2338.class_2339 mutable = new class_2338.class_2339();

		for (int dx = -safeRadius; dx <= safeRadius; dx++) {
			for (int dz = -safeRadius; dz <= safeRadius; dz++) {
				int x = center.method_10263() + dx;
				int z = center.method_10260() + dz;

				for (int y = minY; y <= maxY; y++) {
					mutable.method_10103(x, y, z);

					class_2680 state = level.method_8320(mutable);

					if (!isSnowLayer(state)) {
						continue;
					}

					class_2338 snowPos = mutable.method_10062();

					if (isCoveredSnowOrInvalidSupport(level, snowPos)) {
						setBlock(level, snowPos, class_2246.field_10124.method_9564());
					}
				}
			}
		}
	}

	private static boolean isCoveredSnowOrInvalidSupport(class_3218 level, class_2338 snowPos) {
		if (level == null || snowPos == null) {
			return true;
		}

		class_2680 state = level.method_8320(snowPos);

		if (!isSnowLayer(state)) {
			return false;
		}

		if (hasAnyBlockAbove(level, snowPos)) {
			return true;
		}

		class_2680 below = level.method_8320(snowPos.method_10074());

		return !isValidSnowSupport(below);
	}

	private static void cleanupStrictInvalidSnowColumnsAround(class_3218 level, class_2338 center, int radius) {
		int safeRadius = Math.max(2, Math.min(radius, 96));

		for (int dx = -safeRadius; dx <= safeRadius; dx++) {
			for (int dz = -safeRadius; dz <= safeRadius; dz++) {
				cleanupStrictInvalidSnowColumn(level, center.method_10263() + dx, center.method_10260() + dz);
			}
		}
	}

	private static void cleanupStrictInvalidSnowColumn(class_3218 level, int x, int z) {
		int maxY = getMaxBuildHeight(level) - 1;
		int minY = getMinBuildHeight(level);
		class_2338.class_2339 mutable = new class_2338.class_2339(x, maxY, z);

		for (int y = maxY; y >= minY; y--) {
			mutable.method_10103(x, y, z);

			class_2680 state = level.method_8320(mutable);

			if (!isSnowLayer(state)) {
				continue;
			}

			class_2338 snowPos = mutable.method_10062();

			if (!isSnowLayerAllowedByHardColumnRule(level, snowPos)) {
				setBlock(level, snowPos, class_2246.field_10124.method_9564());
			}
		}
	}

	/**
	 * The strictest test for an existing snow layer. It must be the highest block, have nothing
	 * above it, match getAllowedSnowLayerY, and rest on valid support. Once the first two checks
	 * pass, the placement match always holds for a snow layer, so in practice the support decides.
	 */
	private static boolean isSnowLayerAllowedByHardColumnRule(class_3218 level, class_2338 snowPos) {
		if (level == null || snowPos == null) {
			return false;
		}

		class_2680 snow = level.method_8320(snowPos);

		if (!isSnowLayer(snow)) {
			return false;
		}

		class_2338 highest = findHighestNonAirBlock(level, snowPos.method_10263(), snowPos.method_10260());

		if (highest == null || !highest.equals(snowPos)) {
			return false;
		}

		if (!isStrictlyAboveAllBlocks(level, snowPos)) {
			return false;
		}

		if (!matchesWorldSurfacePlacement(level, snowPos)) {
			return false;
		}

		return isValidSnowSupport(level.method_8320(snowPos.method_10074()));
	}

	private static void cleanupCoveredSnowNearPlayerYStrict(class_3218 level, class_2338 center, int radius, int downRange, int upRange) {
		int safeRadius = Math.max(2, Math.min(radius, 80));
		int minY = Math.max(getMinBuildHeight(level), center.method_10264() - Math.max(4, downRange));
		int maxY = Math.min(getMaxBuildHeight(level) - 1, center.method_10264() + Math.max(4, upRange));
		class_2338.class_2339 mutable = new class_2338.class_2339();

		for (int dx = -safeRadius; dx <= safeRadius; dx++) {
			for (int dz = -safeRadius; dz <= safeRadius; dz++) {
				int x = center.method_10263() + dx;
				int z = center.method_10260() + dz;

				for (int y = minY; y <= maxY; y++) {
					mutable.method_10103(x, y, z);

					class_2680 state = level.method_8320(mutable);

					if (!isSnowLayer(state)) {
						continue;
					}

					class_2338 snowPos = mutable.method_10062();

					if (hasAnyBlockAbove(level, snowPos)) {
						setBlock(level, snowPos, class_2246.field_10124.method_9564());
					}
				}
			}
		}
	}

	/**
	 * Scans every snow layer in a box around center, with radius clamped to 2..64 and height to
	 * ±4..64, also clipped to the build range. A layer is removed if anything is above it or if it
	 * fails the existing-snow rule. Going bottom-up means removing lower layers never changes the
	 * highest block that the upper ones are judged against.
	 */
	private static void cleanupCoveredSnowByDirectYAxisScan(class_3218 level, class_2338 center, int radius, int verticalRange) {
		int safeRadius = Math.max(2, Math.min(radius, 64));
		int safeVertical = Math.max(4, Math.min(verticalRange, 64));
		int minY = Math.max(getMinBuildHeight(level), center.method_10264() - safeVertical);
		int maxY = Math.min(getMaxBuildHeight(level) - 1, center.method_10264() + safeVertical);
		class_2338.class_2339 mutable = new class_2338.class_2339();

		for (int dx = -safeRadius; dx <= safeRadius; dx++) {
			for (int dz = -safeRadius; dz <= safeRadius; dz++) {
				int x = center.method_10263() + dx;
				int z = center.method_10260() + dz;

				for (int y = minY; y <= maxY; y++) {
					mutable.method_10103(x, y, z);

					class_2680 state = level.method_8320(mutable);

					if (!isSnowLayer(state)) {
						continue;
					}

					class_2338 snowPos = mutable.method_10062();

					if (hasAnyBlockAbove(level, snowPos)
							|| !isExistingSnowAllowedAt(level, snowPos, findHighestNonAirBlock(level, x, z))) {
						setBlock(level, snowPos, class_2246.field_10124.method_9564());
					}
				}
			}
		}
	}

	private static void cleanupCoveredWinterSnowAroundPlayer(class_3218 level, class_3222 player, SeasonSystemConfig config) {
		class_2338 center = player.method_24515();
		int radius = Math.max(8, Math.min(config.winterEnvironmentRadius + 8, 96));
		int attempts = Math.max(16, Math.min(config.winterSnowAttemptsPerPlayer, 128));

		cleanupCoveredSnowByDirectYAxisScan(level, center, 10, 18);
		cleanupRandomInvalidSnowColumnsAround(level, center, radius, attempts);
	}

	private static void cleanupInvalidWinterSnowSquare(class_3218 level, class_2338 center, int radius) {
		int safeRadius = Math.max(2, Math.min(radius, 96));

		for (int dx = -safeRadius; dx <= safeRadius; dx++) {
			for (int dz = -safeRadius; dz <= safeRadius; dz++) {
				cleanupInvalidWinterSnowColumn(level, center.method_10263() + dx, center.method_10260() + dz);
			}
		}
	}

	/**
	 * highest is found once, before the loop, and reused. Removing a layer lower in the column
	 * cannot change it. At most one snow layer, the one at highest, can pass.
	 */
	private static void cleanupInvalidWinterSnowColumn(class_3218 level, int x, int z) {
		class_2338 highest = findHighestNonAirBlock(level, x, z);
		int maxY = getMaxBuildHeight(level) - 1;
		int minY = getMinBuildHeight(level);
		class_2338.class_2339 mutable = new class_2338.class_2339(x, maxY, z);

		for (int y = maxY; y >= minY; y--) {
			mutable.method_10103(x, y, z);

			class_2680 state = level.method_8320(mutable);

			if (!isSnowLayer(state)) {
				continue;
			}

			class_2338 snowPos = mutable.method_10062();

			if (!isExistingSnowAllowedAt(level, snowPos, highest)) {
				setBlock(level, snowPos, class_2246.field_10124.method_9564());
			}
		}
	}

	/**
	 * Keeps a snow layer only when it is exactly the precomputed highest block, nothing is above
	 * it, and the state below is valid support. A null highest rejects every layer.
	 */
	private static boolean isExistingSnowAllowedAt(class_3218 level, class_2338 snowPos, class_2338 highest) {
		class_2680 snow = level.method_8320(snowPos);

		if (!isSnowLayer(snow)) {
			return false;
		}

		if (highest == null || !highest.equals(snowPos)) {
			return false;
		}

		if (!isAbsoluteOpenColumnTop(level, snowPos)) {
			return false;
		}

		class_2680 support = level.method_8320(snowPos.method_10074());

		return isValidSnowSupport(support);
	}

	private static boolean isAbsoluteTopCandidate(class_3218 level, class_2338 pos) {
		return isStrictlyAboveAllBlocks(level, pos);
	}

	private static boolean isExistingSnowAtWorldSurface(class_3218 level, class_2338 snowPos) {
		Integer worldSurfaceY = getWorldSurfaceY(level, snowPos.method_10263(), snowPos.method_10260());

		if (worldSurfaceY == null) {
			return true;
		}

		return snowPos.method_10264() == worldSurfaceY - 1;
	}

	private static Integer getWorldSurfaceY(class_3218 level, int x, int z) {
		try {
			Class<?> typesClass = Class.forName("net.minecraft.world.level.levelgen.Heightmap$Types");
			Object worldSurface = null;
			Object[] constants = typesClass.getEnumConstants();

			if (constants != null) {
				for (Object constant : constants) {
					if ("WORLD_SURFACE".equals(String.valueOf(constant))) {
						worldSurface = constant;
						break;
					}
				}
			}

			if (worldSurface == null) {
				return null;
			}

			for (Method method : level.getClass().getMethods()) {
				if (!"getHeight".equals(method.getName()) || method.getParameterCount() != 3) {
					continue;
				}

				Class<?>[] parameterTypes = method.getParameterTypes();

				if (!parameterTypes[0].isAssignableFrom(typesClass) && !typesClass.isAssignableFrom(parameterTypes[0])) {
					continue;
				}

				Object value = method.invoke(level, worldSurface, x, z);

				if (value instanceof Integer integer) {
					return integer;
				}
			}

			return null;
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Classifies by block identity first, then by ever looser text matches on the registry name,
	 * the state text, the block text and the class name. Snow blocks, powder snow and anything
	 * with "snowy" are excluded from the loose matches. Null and empty states are never snow.
	 */
	private static boolean isSnowLayer(class_2680 state) {
		if (state == null || state.method_26215()) {
			return false;
		}

		String name = blockName(state);
		String stateText = String.valueOf(state).toLowerCase(Locale.ROOT);
		String blockText = String.valueOf(state.method_26204()).toLowerCase(Locale.ROOT);
		String className = state.method_26204().getClass().getName().toLowerCase(Locale.ROOT);

		// An exact name such as "minecraft:snow" passes at once. "minecraft:powder_snow" does not,
		// because it ends in "_snow", not ":snow", and falls through to the exclusions below.
		if (state.method_27852(class_2246.field_10477) || "minecraft:snow".equals(name) || name.endsWith(":snow") || name.endsWith("/snow") || name.contains("snow_layer")) {
			return true;
		}

		if (stateText.contains("minecraft:snow") || stateText.contains("snow_layer")) {
			return !stateText.contains("snow_block") && !stateText.contains("powder_snow");
		}

		if (blockText.contains("minecraft:snow") || blockText.contains("snow_layer")) {
			return !blockText.contains("snow_block") && !blockText.contains("powder_snow");
		}

		if (className.contains("snowlayer") || className.contains("snow_layer")) {
			return true;
		}

		// Any state property whose text contains "layers" counts, provided something about the
		// block also mentions "snow". Errors while listing properties just skip this step.
		try {
			for (Object property : state.method_28501()) {
				if (String.valueOf(property).toLowerCase(Locale.ROOT).contains("layers")
						&& (name.contains("snow") || stateText.contains("snow") || className.contains("snow"))) {
					return true;
				}
			}
		} catch (Throwable ignored) {
			// Ignore property lookup issues.
		}

		// The last resort accepts any remaining "snow" text. For this reason a block with the
		// snowy keyword anywhere in its state text is ruled out here, even if an earlier step did
		// not catch it.
		return (name.contains("snow") || stateText.contains("snow") || blockText.contains("snow"))
				&& !name.contains("snow_block")
				&& !name.contains("powder_snow")
				&& !name.contains("snowy")
				&& !stateText.contains("snow_block")
				&& !stateText.contains("powder_snow")
				&& !stateText.contains("snowy");
	}

	/**
	 * Public entry point to the same classifier that every placement and cleanup path in this
	 * class uses.
	 */
	public static boolean isSeasonSnowLayerBlock(class_2680 state) {
		return isSnowLayer(state);
	}

	/**
	 * Looks up getMaxBuildHeight by name through reflection. It returns 320 when the method is
	 * missing, when the call throws, or when the result is not an Integer. Callers subtract 1 to
	 * get the top usable Y.
	 */
	private static int getMaxBuildHeight(class_3218 level) {
		try {
			Object value = level.getClass().getMethod("getMaxBuildHeight").invoke(level);
			return value instanceof Integer integer ? integer : 320;
		} catch (Throwable ignored) {
			return 320;
		}
	}

	/**
	 * Same reflective lookup for the lower bound, with -64 as the fallback.
	 */
	private static int getMinBuildHeight(class_3218 level) {
		try {
			Object value = level.getClass().getMethod("getMinBuildHeight").invoke(level);
			return value instanceof Integer integer ? integer : -64;
		} catch (Throwable ignored) {
			return -64;
		}
	}

	private static class_2338 findSurface(class_3218 level, class_2338 start) {
		class_2338.class_2339 mutable = start.method_25503();

		for (int i = 0; i < 12; i++) {
			class_2680 state = level.method_8320(mutable);
			class_2680 above = level.method_8320(mutable.method_10084());

			if (!state.method_26215() && above.method_26215()) {
				return mutable.method_10084().method_10062();
			}

			if (isReplaceableWinterGroundCover(state)) {
				return mutable.method_10062();
			}

			mutable.method_10100(0, -1, 0);
		}

		return start;
	}

	/**
	 * Recomputes the top candidate and does nothing unless it equals pos, so a stale or arbitrary
	 * position never gets snow. Ground cover is overwritten with field_10477's default state,
	 * which isSnowLayer accepts first. An empty target is filled only over valid support.
	 */
	private static void tryPlaceSnow(class_3218 level, class_2338 pos) {
		if (pos == null) {
			return;
		}

		class_2338 topCandidate = findTopSnowCandidate(level, pos.method_10263(), pos.method_10260());
		if (topCandidate == null || !topCandidate.equals(pos)) {
			return;
		}

		if (!isExactTopSnowTarget(level, pos)) {
			return;
		}

		if (hasAnyBlockAbove(level, pos)) {
			return;
		}

		class_2680 target = level.method_8320(pos);
		class_2680 below = level.method_8320(pos.method_10074());

		if (isReplaceableWinterGroundCover(target)) {
			if (isValidSnowSupport(below)) {
				setBlock(level, pos, class_2246.field_10477.method_9564());
			}
			return;
		}

		if (!target.method_26215()) {
			return;
		}

		if (!isValidSnowSupport(below)) {
			return;
		}

		setBlock(level, pos, class_2246.field_10477.method_9564());
	}

	/**
	 * Turns snow layers and field_10295 back within the clamped radius (8..192). The attempts are
	 * clamped to 24..2048, then scaled: summer doubles them, spring multiplies by 1.35, and both
	 * are capped at 4096. For example, 100 attempts become 200 in summer and 135 in spring, while
	 * autumn keeps 100.
	 */
	private static void thawWinterBlocksAroundPlayer(class_3218 level, class_3222 player, SeasonSystemConfig config, Season season) {
		class_2338 center = player.method_24515();
		int radius = Math.max(8, Math.min(config.winterMeltRadius, 192));
		int attempts = Math.max(24, Math.min(config.winterMeltAttemptsPerPlayer, 2048));

		if (season == Season.SUMMER) {
			attempts = Math.min(attempts * 2, 4096);
		} else if (season == Season.SPRING) {
			attempts = Math.min((int) (attempts * 1.35F), 4096);
		}

		for (int i = 0; i < attempts; i++) {
			int x = center.method_10263() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int z = center.method_10260() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int y = center.method_10264() + RANDOM.nextInt(17) - 8;

			// The random start Y lies within ±8 of the player, and findSnowOrIce looks 18 blocks
			// down from it. For a player at Y 64, the scan covers somewhere between Y 39 and 72.
			class_2338 pos = findSnowOrIce(level, new class_2338(x, y, z));

			if (pos != null) {
				class_2680 state = level.method_8320(pos);

				if (isSnowLayer(state)) {
					setBlock(level, pos, class_2246.field_10124.method_9564());
				} else if (state.method_27852(class_2246.field_10295)) {
					setBlock(level, pos, class_2246.field_10382.method_9564());
				}
			}
		}
	}

	/**
	 * Each attempt looks down from a random point near the player for an empty spot above
	 * grass-like ground and fills it. The attempt count is clamped to 0..512, so a negative config
	 * value disables regrowth instead of throwing.
	 */
	private static void applySpringRegrowthAroundPlayer(class_3218 level, class_3222 player, SeasonSystemConfig config) {
		class_2338 center = player.method_24515();
		int radius = Math.max(4, Math.min(config.springRegrowthRadius, 160));
		int attempts = Math.max(0, Math.min(config.springRegrowthAttemptsPerPlayer, 512));

		for (int i = 0; i < attempts; i++) {
			int x = center.method_10263() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int z = center.method_10260() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int y = center.method_10264() + RANDOM.nextInt(17) - 8;

			class_2338 surface = findSpringRegrowthSurface(level, new class_2338(x, y, z));

			if (surface != null) {
				tryPlaceSpringRegrowth(level, surface, config);
			}
		}
	}

	/**
	 * Walks down up to 18 positions and returns the first empty one whose state below passes
	 * isGrassBlock; otherwise null.
	 */
	private static class_2338 findSpringRegrowthSurface(class_3218 level, class_2338 start) {
		class_2338.class_2339 mutable = start.method_25503();

		for (int i = 0; i < 18; i++) {
			class_2680 target = level.method_8320(mutable);
			class_2680 below = level.method_8320(mutable.method_10074());

			if (target.method_26215() && isGrassBlock(below)) {
				return mutable.method_10062();
			}

			mutable.method_10100(0, -1, 0);
		}

		return null;
	}

	/**
	 * Rechecks the spot before placing. If the config allows no flower and no grass field
	 * resolves, regrowth writes nothing.
	 */
	private static void tryPlaceSpringRegrowth(class_3218 level, class_2338 pos, SeasonSystemConfig config) {
		class_2680 target = level.method_8320(pos);
		class_2680 below = level.method_8320(pos.method_10074());

		if (!target.method_26215() || !isGrassBlock(below)) {
			return;
		}

		class_2680 regrowth = pickSpringRegrowthState(config);

		if (regrowth == null) {
			return;
		}

		setBlock(level, pos, regrowth);
	}

	/**
	 * Rolls nextInt(100) below the chance clamped to 0..100. For example, a chance of 25 succeeds
	 * on rolls 0..24, so about a quarter of placements try a flower. A failed flower lookup falls
	 * through to grass.
	 */
	private static class_2680 pickSpringRegrowthState(SeasonSystemConfig config) {
		int flowerChance = Math.max(0, Math.min(config.springRegrowthFlowerChance, 100));

		if (RANDOM.nextInt(100) < flowerChance) {
			class_2680 flower = randomFlowerState();

			if (flower != null) {
				return flower;
			}
		}

		class_2680 grass = optionalBlockState("field_10479"); // SHORT_GRASS

		if (grass != null) {
			return grass;
		}

		return optionalBlockState("GRASS");
	}

	private static class_2680 randomFlowerState() {
		String[] flowers = new String[]{
				"field_10182", // DANDELION
				"field_10449", // POPPY
				"field_10086", // BLUE_ORCHID
				"field_10226", // ALLIUM
				"field_10573", // AZURE_BLUET
				"field_10270", // RED_TULIP
				"field_10048", // ORANGE_TULIP
				"field_10156", // WHITE_TULIP
				"field_10315", // PINK_TULIP
				"field_10554", // OXEYE_DAISY
				"field_9995", // CORNFLOWER
				"field_10548" // LILY_OF_THE_VALLEY
		};

		// Tries up to four random names. Each one that does not resolve to a block is skipped, and
		// the method can still return null if even the fixed last name is absent.
		for (int tries = 0; tries < 4; tries++) {
			class_2680 state = optionalBlockState(flowers[RANDOM.nextInt(flowers.length)]);

			if (state != null) {
				return state;
			}
		}

		return optionalBlockState("field_10182"); // DANDELION
	}

	/**
	 * The chance roll happens before a position is picked, so 64 attempts at 10% means about 6
	 * searches per interval.
	 */
	private static void applySummerFlowerDecayAroundPlayer(class_3218 level, class_3222 player, SeasonSystemConfig config) {
		class_2338 center = player.method_24515();
		int radius = Math.max(4, Math.min(config.summerFlowerDecayRadius, 160));
		int attempts = Math.max(0, Math.min(config.summerFlowerDecayAttemptsPerPlayer, 256));
		int chance = Math.max(0, Math.min(config.summerFlowerDecayChance, 100));

		for (int i = 0; i < attempts; i++) {
			if (RANDOM.nextInt(100) >= chance) {
				continue;
			}

			int x = center.method_10263() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int z = center.method_10260() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int y = center.method_10264() + RANDOM.nextInt(17) - 8;

			class_2338 target = findSummerFlowerDecayTarget(level, new class_2338(x, y, z));

			if (target != null) {
				setBlock(level, target, class_2246.field_10124.method_9564());
			}
		}
	}

	/**
	 * Returns the first decay-eligible flower found while walking down 18 positions, or null.
	 */
	private static class_2338 findSummerFlowerDecayTarget(class_3218 level, class_2338 start) {
		class_2338.class_2339 mutable = start.method_25503();

		for (int i = 0; i < 18; i++) {
			class_2680 state = level.method_8320(mutable);

			if (isSummerDecayFlower(state)) {
				return mutable.method_10062();
			}

			mutable.method_10100(0, -1, 0);
		}

		return null;
	}

	/**
	 * The exclusions run first because the flower words match inside other names; for example,
	 * "minecraft:potted_poppy" contains "poppy" but must not decay.
	 */
	private static boolean isSummerDecayFlower(class_2680 state) {
		if (state == null || state.method_26215()) {
			return false;
		}

		String name = blockName(state);

		if (name.contains("potted")
				|| name.contains("flower_pot")
				|| name.contains("azalea")
				|| name.contains("leaves")
				|| name.contains("bush")
				|| name.contains("crop")) {
			return false;
		}

		return name.contains("dandelion")
				|| name.contains("poppy")
				|| name.contains("blue_orchid")
				|| name.contains("allium")
				|| name.contains("azure_bluet")
				|| name.contains("tulip")
				|| name.contains("oxeye_daisy")
				|| name.contains("cornflower")
				|| name.contains("lily_of_the_valley")
				|| name.contains("wither_rose");
	}

	/**
	 * Does nothing when LEAF_LITTER does not resolve as a field. Otherwise it places leaf litter
	 * on bare ground under leaves, with radius, attempts and chance clamped like the other autumn
	 * effects.
	 */
	private static void applyAutumnLeafLitterAroundPlayer(class_3218 level, class_3222 player, SeasonSystemConfig config) {
		class_2680 leafLitter = optionalBlockState("LEAF_LITTER");

		if (leafLitter == null) {
			return;
		}

		class_2338 center = player.method_24515();
		int radius = Math.max(4, Math.min(config.autumnLeafLitterRadius, 160));
		int attempts = Math.max(0, Math.min(config.autumnLeafLitterAttemptsPerPlayer, 512));
		int chance = Math.max(0, Math.min(config.autumnLeafLitterChance, 100));

		for (int i = 0; i < attempts; i++) {
			if (RANDOM.nextInt(100) >= chance) {
				continue;
			}

			int x = center.method_10263() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int z = center.method_10260() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int y = center.method_10264() + RANDOM.nextInt(17) - 8;

			class_2338 surface = findAutumnLeafLitterSurface(level, new class_2338(x, y, z));

			if (surface != null) {
				setBlock(level, surface, leafLitter);
			}
		}
	}

	/**
	 * A spot qualifies when it is empty, the state beneath is leaf-litter ground, and leaves
	 * appear within 12 blocks above. The downward walk stops after 18 positions.
	 */
	private static class_2338 findAutumnLeafLitterSurface(class_3218 level, class_2338 start) {
		class_2338.class_2339 mutable = start.method_25503();

		for (int i = 0; i < 18; i++) {
			class_2680 target = level.method_8320(mutable);
			class_2680 below = level.method_8320(mutable.method_10074());

			if (target.method_26215() && isAutumnLeafLitterGround(below) && hasLeavesAbove(level, mutable)) {
				return mutable.method_10062();
			}

			mutable.method_10100(0, -1, 0);
		}

		return null;
	}

	/**
	 * Removes grass and ferns by writing field_10124's default state, the same state the snow
	 * cleanups write, gated by the same per-attempt chance roll.
	 */
	private static void applyAutumnGrassDecayAroundPlayer(class_3218 level, class_3222 player, SeasonSystemConfig config) {
		class_2338 center = player.method_24515();
		int radius = Math.max(4, Math.min(config.autumnGrassDecayRadius, 160));
		int attempts = Math.max(0, Math.min(config.autumnGrassDecayAttemptsPerPlayer, 256));
		int chance = Math.max(0, Math.min(config.autumnGrassDecayChance, 100));

		for (int i = 0; i < attempts; i++) {
			if (RANDOM.nextInt(100) >= chance) {
				continue;
			}

			int x = center.method_10263() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int z = center.method_10260() + RANDOM.nextInt(radius * 2 + 1) - radius;
			int y = center.method_10264() + RANDOM.nextInt(17) - 8;

			class_2338 target = findAutumnDecayTarget(level, new class_2338(x, y, z));

			if (target != null) {
				setBlock(level, target, class_2246.field_10124.method_9564());
			}
		}
	}

	private static class_2338 findAutumnDecayTarget(class_3218 level, class_2338 start) {
		class_2338.class_2339 mutable = start.method_25503();

		for (int i = 0; i < 18; i++) {
			class_2680 state = level.method_8320(mutable);

			if (isAutumnDecayPlant(state)) {
				return mutable.method_10062();
			}

			mutable.method_10100(0, -1, 0);
		}

		return null;
	}

	/**
	 * Matches on names or class names. "potted" is ruled out first because, for example,
	 * "minecraft:potted_fern" would otherwise match "fern".
	 */
	private static boolean isAutumnDecayPlant(class_2680 state) {
		if (state == null || state.method_26215()) {
			return false;
		}

		String name = blockName(state);
		String className = state.method_26204().getClass().getName().toLowerCase(Locale.ROOT);

		if (name.contains("potted")) {
			return false;
		}

		return name.contains("short_grass")
				|| name.contains("tall_grass")
				|| name.contains("fern")
				|| className.contains("tallgrass")
				|| className.contains("fern");
	}

	private static boolean isAutumnLeafLitterGround(class_2680 state) {
		if (state == null || state.method_26215()) {
			return false;
		}

		String name = blockName(state);

		// Path names are excluded before the "dirt" match, since "minecraft:dirt_path" contains
		// "dirt".
		if (name.contains("dirt_path")
				|| name.contains("grass_path")
				|| name.contains("path_block")) {
			return false;
		}

		return name.contains("grass_block")
				|| name.contains("podzol")
				|| name.contains("mycelium")
				|| name.contains("dirt")
				|| name.contains("rooted_dirt");
	}

	/**
	 * Checks only the 12 positions directly above pos, using the name or class name containing
	 * "leaves".
	 */
	private static boolean hasLeavesAbove(class_3218 level, class_2338 pos) {
		class_2338.class_2339 mutable = pos.method_25503();

		for (int i = 1; i <= 12; i++) {
			mutable.method_10103(pos.method_10263(), pos.method_10264() + i, pos.method_10260());
			class_2680 state = level.method_8320(mutable);
			String name = blockName(state);
			String className = state.method_26204().getClass().getName().toLowerCase(Locale.ROOT);

			if (name.contains("leaves") || className.contains("leaves")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first snow layer or field_10295 found walking down 18 positions from start, or
	 * null.
	 */
	private static class_2338 findSnowOrIce(class_3218 level, class_2338 start) {
		class_2338.class_2339 mutable = start.method_25503();

		for (int i = 0; i < 18; i++) {
			class_2680 state = level.method_8320(mutable);

			if (isSnowLayer(state) || state.method_27852(class_2246.field_10295)) {
				return mutable.method_10062();
			}

			mutable.method_10100(0, -1, 0);
		}

		return null;
	}

	/**
	 * Builds a readable report for one column and always returns a new list. A null level gives a
	 * single line. Each value is computed with the same helpers that placement and cleanup use, so
	 * the report shows how those helpers judge the column.
	 */
	public static List<String> debugSnowColumn(class_3218 level, int x, int z, int referenceY) {
		ArrayList<String> lines = new ArrayList<>();

		if (level == null) {
			lines.add("[SeasonSystem/SNOW] No level available.");
			return lines;
		}

		int minY = getMinBuildHeight(level);
		int maxY = getMaxBuildHeight(level) - 1;
		// The reference Y is clamped into the build range. For example, 400 becomes the top Y (319
		// with the fallback bounds).
		int safeRefY = Math.max(minY, Math.min(maxY, referenceY));
		class_2338 ref = new class_2338(x, safeRefY, z);
		class_2338 highest = findHighestNonAirBlock(level, x, z);
		class_2338 candidate = findTopSnowCandidate(level, x, z);
		int allowedY = getAllowedSnowLayerY(level, x, z);
		class_2338 firstAboveRef = findFirstNonAirAbove(level, ref);
		class_2338 firstAboveCandidate = candidate == null ? null : findFirstNonAirAbove(level, candidate);

		lines.add("[SeasonSystem/SNOW DEBUG] Column X=" + x + " Z=" + z + " referenceY=" + safeRefY);
		lines.add("Dimension overworld=" + SeasonDimensions.isOverworld(level) + " | raining=" + level.method_8419());
		lines.add("Highest non-air: " + describePos(level, highest));
		lines.add("Calculated snow candidate: " + describePos(level, candidate));
		lines.add("Allowed snow Y: " + (allowedY == Integer.MIN_VALUE ? "none" : String.valueOf(allowedY)));
		lines.add("Reference block: " + describePos(level, ref));
		lines.add("Reference below: " + describePos(level, ref.method_10074()));
		lines.add("First non-air above reference: " + describePos(level, firstAboveRef));
		lines.add("First non-air above candidate: " + describePos(level, firstAboveCandidate));
		lines.add("canPlaceAt(reference): " + canSeasonSnowPlaceAt(level, ref)
				+ " | canExistAt(reference): " + canSeasonSnowExistAt(level, ref)
				+ " | hasRoofAbove(reference): " + hasSeasonRoofAbove(level, ref));

		if (candidate != null) {
			lines.add("canPlaceAt(candidate): " + canSeasonSnowPlaceAt(level, candidate)
					+ " | supportValid=" + isValidSnowSupport(level.method_8320(candidate.method_10074()))
					+ " | candidateMatchesTop=" + isExactTopSnowTarget(level, candidate));
		}

		ArrayList<String> topBlocks = new ArrayList<>();
		class_2338.class_2339 mutable = new class_2338.class_2339(x, maxY, z);
		// Lists at most 8 non-air blocks from the top down, and at most 16 snow layers from the
		// bottom up, to keep the report short in tall columns.
		for (int y = maxY; y >= minY && topBlocks.size() < 8; y--) {
			mutable.method_10103(x, y, z);
			class_2680 state = level.method_8320(mutable);
			if (!state.method_26215()) {
				topBlocks.add(y + "=" + blockName(state));
			}
		}
		lines.add("Top non-air blocks: " + (topBlocks.isEmpty() ? "none" : String.join(", ", topBlocks)));

		ArrayList<String> snowLayers = new ArrayList<>();
		for (int y = minY; y <= maxY && snowLayers.size() < 16; y++) {
			mutable.method_10103(x, y, z);
			class_2680 state = level.method_8320(mutable);
			if (isSnowLayer(state)) {
				class_2338 snowPos = mutable.method_10062();
				snowLayers.add("Y=" + y
						+ " allowed=" + isSnowLayerAllowedByHardColumnRule(level, snowPos)
						+ " above=" + describePos(level, findFirstNonAirAbove(level, snowPos))
						+ " below=" + blockName(level.method_8320(snowPos.method_10074())));
			}
		}
		lines.add("Snow layers in this column: " + (snowLayers.isEmpty() ? "none" : String.join(" | ", snowLayers)));

		return lines;
	}

	/**
	 * Returns the nearest non-air position above pos, up to the top build Y, or null if the column
	 * above is clear.
	 */
	private static class_2338 findFirstNonAirAbove(class_3218 level, class_2338 pos) {
		if (level == null || pos == null) {
			return null;
		}

		int maxY = getMaxBuildHeight(level) - 1;
		class_2338.class_2339 mutable = pos.method_25503();

		for (int y = pos.method_10264() + 1; y <= maxY; y++) {
			mutable.method_10103(pos.method_10263(), y, pos.method_10260());
			class_2680 state = level.method_8320(mutable);
			if (!state.method_26215()) {
				return mutable.method_10062();
			}
		}

		return null;
	}

	private static String describePos(class_3218 level, class_2338 pos) {
		if (level == null || pos == null) {
			return "none";
		}

		class_2680 state = level.method_8320(pos);
		return "(" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260() + ") " + blockName(state);
	}

	/**
	 * Public placement check. Any state above pos, a Y that differs from getAllowedSnowLayerY, or
	 * a mismatch with findTopSnowCandidate rejects it. A pos that already holds the top snow layer
	 * therefore fails here, because findTopSnowCandidate returns null for a snow top.
	 */
	public static boolean canSeasonSnowPlaceAt(class_3218 level, class_2338 pos) {
		if (level == null || pos == null || !SeasonDimensions.isOverworld(level)) {
			return false;
		}

		if (hasAnyBlockAbove(level, pos)) {
			return false;
		}

		if (!matchesWorldSurfacePlacement(level, pos)) {
			return false;
		}

		class_2338 topCandidate = findTopSnowCandidate(level, pos.method_10263(), pos.method_10260());
		if (topCandidate == null || !topCandidate.equals(pos)) {
			return false;
		}

		if (!isExactTopSnowTarget(level, pos)) {
			return false;
		}

		class_2680 target = level.method_8320(pos);

		if (isSnowLayer(target)) {
			return isSnowLayerAllowedByHardColumnRule(level, pos);
		}

		if (target.method_26215()) {
			return isValidSnowSupport(level.method_8320(pos.method_10074()));
		}

		if (isReplaceableWinterGroundCover(target)) {
			return isValidSnowSupport(level.method_8320(pos.method_10074()));
		}

		return false;
	}

	/**
	 * Allows the freeze only when pos holds field_10382, is the highest non-air block, and has
	 * nothing above it.
	 */
	public static boolean canSeasonFreezeWaterAt(class_3218 level, class_2338 pos) {
		if (level == null || pos == null || !SeasonDimensions.isOverworld(level)) {
			return false;
		}

		class_2338 highest = findHighestNonAirBlock(level, pos.method_10263(), pos.method_10260());

		if (highest == null || !highest.equals(pos)) {
			return false;
		}

		class_2680 state = level.method_8320(pos);

		if (!state.method_27852(class_2246.field_10382)) {
			return false;
		}

		class_2680 above = level.method_8320(pos.method_10084());

		return above.method_26215() && isStrictlyAboveAllBlocks(level, pos);
	}

	/**
	 * True when any non-air state lies above pos, but only in levels that pass isOverworld;
	 * elsewhere it always answers false.
	 */
	public static boolean hasSeasonRoofAbove(class_3218 level, class_2338 pos) {
		if (level == null || pos == null || !SeasonDimensions.isOverworld(level)) {
			return false;
		}

		return hasAnyBlockAbove(level, pos);
	}

	/**
	 * Existing snow is handled before canSeasonSnowPlaceAt, because that check rejects a position
	 * that already holds the top snow layer. Empty and ground-cover positions fall through to the
	 * full placement rules.
	 */
	public static boolean canSeasonSnowExistAt(class_3218 level, class_2338 pos) {
		if (level == null || pos == null || !SeasonDimensions.isOverworld(level)) {
			return false;
		}

		if (hasAnyBlockAbove(level, pos)) {
			return false;
		}

		class_2680 target = level.method_8320(pos);
		level.method_8320(pos.method_10074());

		if (isSnowLayer(target)) {
			return isSnowLayerAllowedByHardColumnRule(level, pos);
		}

		if (!target.method_26215() && !isReplaceableWinterGroundCover(target)) {
			return false;
		}

		if (!canSeasonSnowPlaceAt(level, pos)) {
			return false;
		}

		return true;
	}

	/**
	 * Lower-growth names and "grass" names count as cover, except grass_block. The class-name
	 * check likewise requires "grass" without "grassblock".
	 */
	public static boolean isReplaceableWinterGroundCover(class_2680 state) {
		if (state == null || state.method_26215()) {
			return false;
		}

		String blockName = blockName(state);
		String className = state.method_26204().getClass().getName().toLowerCase(Locale.ROOT);

		return blockName.contains("leaf_litter")
				|| blockName.contains("short_grass")
				|| blockName.contains("tall_grass")
				|| blockName.contains("fern")
				|| blockName.contains("dead_bush")
				|| (blockName.contains("grass") && !blockName.contains("grass_block"))
				|| (!className.contains("grassblock") && className.contains("grass"));
	}

	/**
	 * Null, empty, field_10382, field_10164, field_10477 and any name containing "ice" or "snow"
	 * are rejected before the path, slab, plant and fence checks in isInvalidSnowSupport.
	 */
	public static boolean isValidSnowSupport(class_2680 below) {
		if (below == null || below.method_26215()) {
			return false;
		}

		String belowName = blockName(below);

		if (below.method_27852(class_2246.field_10382)
				|| below.method_27852(class_2246.field_10164)
				|| below.method_27852(class_2246.field_10477)
				|| belowName.contains("ice")
				|| belowName.contains("snow")) {
			return false;
		}

		return !isInvalidSnowSupport(below);
	}

	/**
	 * A dead bush matches "bush" in the invalid list but is also ground cover, so it does not
	 * count as blocking.
	 */
	public static boolean isSnowBlockedByBlock(class_2680 state) {
		return isInvalidSnowSupport(state) && !isReplaceableWinterGroundCover(state);
	}

	/**
	 * Substring lists over names and class names. The exemption runs first, so
	 * "minecraft:flowering_azalea_leaves" stays valid support even though it contains "flower". A
	 * bare "wall" match also catches names such as wall torches.
	 */
	private static boolean isInvalidSnowSupport(class_2680 state) {
		if (state == null || state.method_26215()) {
			return false;
		}

		String name = blockName(state);
		String className = state.method_26204().getClass().getName().toLowerCase(Locale.ROOT);

		if (name.contains("grass_block") || name.contains("leaves") || className.contains("leaves")) {
			return false;
		}

		return name.contains("dirt_path")
				|| name.contains("grass_path")
				|| name.contains("path_block")
				|| name.contains("stair")
				|| name.contains("composter")
				|| name.contains("pumpkin")
				|| name.contains("melon")
				|| name.contains("sugar_cane")
				|| name.contains("sugarcane")
				|| name.contains("reeds")
				|| name.contains("slab")
				|| name.contains("fence")
				|| name.contains("gate")
				|| name.contains("wall")
				|| name.contains("trapdoor")
				|| name.contains("bell")
				|| className.contains("stair")
				|| className.contains("composter")
				|| className.contains("pumpkin")
				|| className.contains("melon")
				|| className.contains("sugarcane")
				|| className.contains("sugar_cane")
				|| className.contains("reed")
				|| className.contains("slab")
				|| className.contains("fence")
				|| className.contains("gate")
				|| className.contains("wall")
				|| className.contains("trapdoor")
				|| className.contains("bell")
				|| name.contains("flower")
				|| name.contains("sapling")
				|| name.contains("mushroom")
				|| name.contains("bush")
				|| name.contains("crop")
				|| name.contains("wheat")
				|| name.contains("carrot")
				|| name.contains("potato")
				|| name.contains("beetroot")
				|| name.contains("stem")
				|| name.contains("vine")
				|| name.contains("torch")
				|| name.contains("lantern")
				|| className.contains("flower")
				|| className.contains("bush")
				|| className.contains("crop")
				|| className.contains("sapling")
				|| className.contains("vine");
	}

	private static void tryFreezeWater(class_3218 level, class_2338 pos) {
		class_2680 state = level.method_8320(pos);

		if (!state.method_27852(class_2246.field_10382)) {
			return;
		}

		class_2680 above = level.method_8320(pos.method_10084());

		if (!above.method_26215() && !above.method_27852(class_2246.field_10477)) {
			return;
		}

		setBlock(level, pos, class_2246.field_10295.method_9564());
	}

	/**
	 * Accepts grass blocks, mycelium and podzol, but never a path variant.
	 */
	private static boolean isGrassBlock(class_2680 state) {
		if (state == null || state.method_26215()) {
			return false;
		}

		String name = blockName(state);

		if (name.contains("dirt_path") || name.contains("grass_path") || name.contains("path_block")) {
			return false;
		}

		return name.contains("grass_block") || name.contains("mycelium") || name.contains("podzol");
	}

	/**
	 * Reads a public static field of class_2246 by name. It returns that block's method_9564()
	 * state, or null if the field is missing, holds no class_2248, or the read throws.
	 */
	private static class_2680 optionalBlockState(String fieldName) {
		try {
			Object value = class_2246.class.getField(fieldName).get(null);

			if (!(value instanceof class_2248 block)) {
				return null;
			}

			return block.method_9564();
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Gives "" for a null state or block. Otherwise each block is resolved once and the lowercased
	 * string is reused from the cache.
	 */
	private static String blockName(class_2680 state) {
		if (state == null || state.method_26204() == null) {
			return "";
		}

		return BLOCK_NAME_CACHE.computeIfAbsent(state.method_26204(), SeasonEnvironmentManager::resolveBlockName);
	}

	/**
	 * Uses the registry key from any one-argument public getKey (or method_10221), lowercased. Failing that, it uses
	 * "block text|class name", lowercased. The fallback still works with the substring checks, but
	 * never matches names such as "minecraft:snow" exactly.
	 */
	private static String resolveBlockName(class_2248 block) {
		try {
			Object blockRegistry = class_7923.field_41175;

			for (Method method : blockRegistry.getClass().getMethods()) {
				// Only methods named getKey or method_10221 with exactly one parameter are tried,
				// and the first non-null key wins. The order follows getMethods, and an overload
				// whose call throws ends the search and moves to the fallback.
				if (!("getKey".equals(method.getName()) || "method_10221".equals(method.getName())) || method.getParameterCount() != 1) {
					continue;
				}

				Object key = method.invoke(blockRegistry, block);

				if (key != null) {
					return String.valueOf(key).toLowerCase(Locale.ROOT);
				}
			}
		} catch (Throwable ignored) {
			// Fall back to class/string based lookup.
		}

		String text = String.valueOf(block).toLowerCase(Locale.ROOT);
		String className = block.getClass().getName().toLowerCase(Locale.ROOT);

		return text + "|" + className;
	}

	/**
	 * Writes with method_8501. If that throws anything, it retries once with method_8652 and flag
	 * 3, and ignores a second failure, so callers get no signal that a write failed.
	 */
	private static void setBlock(class_3218 level, class_2338 pos, class_2680 state) {
		try {
			level.method_8501(pos, state);
		} catch (Throwable ignored) {
			try {
				level.method_8652(pos, state, 3);
			} catch (Throwable ignoredAgain) {
				// Ignore placement failures.
			}
		}
	}
}
