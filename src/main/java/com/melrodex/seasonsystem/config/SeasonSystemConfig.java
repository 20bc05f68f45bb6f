/*
 * Loads the season tuning settings from a properties file under config, fills in and saves any
 * missing keys, and exposes them as one immutable object shared through static access. Callers use
 * get(), which calls load() on first use. load() starts from the built-in defaults, overlays what
 * the file holds, upgrades a few older stored values, and rewrites the file when it was missing or
 * anything changed. It then builds the instance, whose constructor parses every key through
 * readInt, readFloat or readBoolean; these clamp numbers to fixed ranges, so callers can use the
 * fields without their own checks. reload() replaces the shared instance with a fresh read of the
 * file.
 */
package com.melrodex.seasonsystem.config;

import com.melrodex.seasonsystem.SeasonSystemMod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class SeasonSystemConfig {
	/**
	 * Relative path, so it resolves against the process working directory; load() creates the
	 * parent folder if it is absent.
	 */
	private static final Path CONFIG_PATH = Path.of("config", "seasonsystem.properties");
	/**
	 * Null until the first get() or load(); each load() swaps in a new object rather than changing
	 * the old one, so references taken earlier keep their old values.
	 */
	private static SeasonSystemConfig INSTANCE;

	/**
	 * Every field below is assigned once in the constructor; each numeric one lies within the min
	 * and max passed to its reader, even when the file holds an out-of-range value.
	 */
	public final int daysPerSeason;
	public final boolean seasonWeatherEnabled;
	public final boolean winterEnvironmentEnabled;
	public final boolean cropRulesEnabled;
	public final int summerMaxRainDays;
	/**
	 * Float chances are clamped to 0.0–1.0, while the integer chance fields further down are
	 * clamped to 0–100.
	 */
	public final float springRainChance;
	public final float springThunderChance;
	public final float summerRainChance;
	public final float summerThunderChance;
	public final float autumnRainChance;
	public final float autumnThunderChance;
	public final float winterSnowChance;
	public final int winterEnvironmentTickInterval;
	public final int winterEnvironmentRadius;
	public final int winterSnowAttemptsPerPlayer;
	public final boolean winterFreezeWater;
	public final boolean winterClientSnowEnabled;
	public final int winterClientSnowParticlesPerTick;
	public final int winterClientSnowRadius;
	public final int winterMeltAttemptsPerPlayer;
	public final int winterMeltRadius;
	/**
	 * Each min and max temperature is clamped on its own, so nothing here makes a season's min
	 * stay at or below its max.
	 */
	public final int springMinTemperatureC;
	public final int springMaxTemperatureC;
	public final int summerMinTemperatureC;
	public final int summerMaxTemperatureC;
	public final int autumnMinTemperatureC;
	public final int autumnMaxTemperatureC;
	public final int winterMinTemperatureC;
	public final int winterMaxTemperatureC;
	public final float springCropGrowthMultiplier;
	public final float summerWetCropGrowthMultiplier;
	public final float autumnCropGrowthMultiplier;
	public final float winterCropGrowthMultiplier;
	public final int summerMinimumMoisture;
	public final boolean summerDryCropsCanWither;
	public final int summerDryCropWitherChance;
	public final int cropTickAttemptsPerPlayer;
	public final boolean seasonAmbienceParticlesEnabled;
	public final int ambienceParticlesPerTick;
	public final boolean springRegrowthEnabled;
	public final int springRegrowthRadius;
	public final int springRegrowthAttemptsPerPlayer;
	public final int springRegrowthFlowerChance;
	public final boolean autumnLeafLitterEnabled;
	public final int autumnLeafLitterRadius;
	public final int autumnLeafLitterAttemptsPerPlayer;
	public final int autumnLeafLitterChance;
	public final boolean summerFlowerDecayEnabled;
	public final int summerFlowerDecayRadius;
	public final int summerFlowerDecayAttemptsPerPlayer;
	public final int summerFlowerDecayChance;
	public final boolean autumnGrassDecayEnabled;
	public final int autumnGrassDecayRadius;
	public final int autumnGrassDecayAttemptsPerPlayer;
	public final int autumnGrassDecayChance;
	public final boolean seasonColorTintEnabled;

	/**
	 * load() copies every default key into the properties before calling this, so a numeric
	 * fallback here takes effect only when the stored text fails to parse.
	 */
	private SeasonSystemConfig(Properties properties) {
		// Example: a stored 500 clamps to 365, a stored 0 clamps to 1, and "abc" falls back to 28.
		this.daysPerSeason = readInt(properties, "days_per_season", 28, 1, 365);
		this.seasonWeatherEnabled = readBoolean(properties, "season_weather_enabled", true);
		this.winterEnvironmentEnabled = readBoolean(properties, "winter_environment_enabled", true);
		this.cropRulesEnabled = readBoolean(properties, "crop_rules_enabled", true);
		this.summerMaxRainDays = readInt(properties, "summer_max_rain_days", 3, 0, 28);
		this.springRainChance = readFloat(properties, "spring_rain_chance", 0.45F, 0.0F, 1.0F);
		this.springThunderChance = readFloat(properties, "spring_thunder_chance", 0.08F, 0.0F, 1.0F);
		this.summerRainChance = readFloat(properties, "summer_rain_chance", 0.10F, 0.0F, 1.0F);
		this.summerThunderChance = readFloat(properties, "summer_thunder_chance", 0.04F, 0.0F, 1.0F);
		this.autumnRainChance = readFloat(properties, "autumn_rain_chance", 0.30F, 0.0F, 1.0F);
		this.autumnThunderChance = readFloat(properties, "autumn_thunder_chance", 0.05F, 0.0F, 1.0F);
		this.winterSnowChance = readFloat(properties, "winter_snow_chance", 0.55F, 0.0F, 1.0F);
		this.winterEnvironmentTickInterval = readInt(properties, "winter_environment_tick_interval", 20, 5, 1200);
		this.winterEnvironmentRadius = readInt(properties, "winter_environment_radius", 28, 2, 96);
		this.winterSnowAttemptsPerPlayer = readInt(properties, "winter_snow_attempts_per_player", 90, 1, 512);
		this.winterFreezeWater = readBoolean(properties, "winter_freeze_water", true);
		this.winterClientSnowEnabled = readBoolean(properties, "winter_client_snow_enabled", false);
		this.winterClientSnowParticlesPerTick = readInt(properties, "winter_client_snow_particles_per_tick", 55, 1, 300);
		this.winterClientSnowRadius = readInt(properties, "winter_client_snow_radius", 24, 4, 96);
		this.winterMeltAttemptsPerPlayer = readInt(properties, "winter_melt_attempts_per_player", 240, 1, 1024);
		this.winterMeltRadius = readInt(properties, "winter_melt_radius", 72, 4, 160);
		this.springMinTemperatureC = readInt(properties, "spring_min_temperature_c", 6, -40, 60);
		this.springMaxTemperatureC = readInt(properties, "spring_max_temperature_c", 18, -40, 60);
		this.summerMinTemperatureC = readInt(properties, "summer_min_temperature_c", 20, -40, 70);
		this.summerMaxTemperatureC = readInt(properties, "summer_max_temperature_c", 34, -40, 70);
		this.autumnMinTemperatureC = readInt(properties, "autumn_min_temperature_c", 5, -40, 60);
		this.autumnMaxTemperatureC = readInt(properties, "autumn_max_temperature_c", 17, -40, 60);
		this.winterMinTemperatureC = readInt(properties, "winter_min_temperature_c", -12, -60, 40);
		this.winterMaxTemperatureC = readInt(properties, "winter_max_temperature_c", 2, -60, 40);
		this.springCropGrowthMultiplier = readFloat(properties, "spring_crop_growth_multiplier", 1.25F, 0.0F, 10.0F);
		this.summerWetCropGrowthMultiplier = readFloat(properties, "summer_wet_crop_growth_multiplier", 0.85F, 0.0F, 10.0F);
		this.autumnCropGrowthMultiplier = readFloat(properties, "autumn_crop_growth_multiplier", 0.65F, 0.0F, 10.0F);
		this.winterCropGrowthMultiplier = readFloat(properties, "winter_crop_growth_multiplier", 0.0F, 0.0F, 10.0F);
		this.summerMinimumMoisture = readInt(properties, "summer_minimum_moisture", 5, 0, 7);
		this.summerDryCropsCanWither = readBoolean(properties, "summer_dry_crops_can_wither", false);
		this.summerDryCropWitherChance = readInt(properties, "summer_dry_crop_wither_chance", 4, 0, 100);
		this.cropTickAttemptsPerPlayer = readInt(properties, "crop_tick_attempts_per_player", 20, 0, 256);
		this.seasonAmbienceParticlesEnabled = readBoolean(properties, "season_ambience_particles_enabled", true);
		this.ambienceParticlesPerTick = readInt(properties, "ambience_particles_per_tick", 3, 0, 64);
		this.springRegrowthEnabled = readBoolean(properties, "spring_regrowth_enabled", true);
		this.springRegrowthRadius = readInt(properties, "spring_regrowth_radius", 40, 4, 160);
		this.springRegrowthAttemptsPerPlayer = readInt(properties, "spring_regrowth_attempts_per_player", 8, 0, 256);
		this.springRegrowthFlowerChance = readInt(properties, "spring_regrowth_flower_chance", 4, 0, 100);
		this.autumnLeafLitterEnabled = readBoolean(properties, "autumn_leaf_litter_enabled", true);
		this.autumnLeafLitterRadius = readInt(properties, "autumn_leaf_litter_radius", 36, 4, 160);
		this.autumnLeafLitterAttemptsPerPlayer = readInt(properties, "autumn_leaf_litter_attempts_per_player", 10, 0, 256);
		this.autumnLeafLitterChance = readInt(properties, "autumn_leaf_litter_chance", 35, 0, 100);
		this.summerFlowerDecayEnabled = readBoolean(properties, "summer_flower_decay_enabled", true);
		this.summerFlowerDecayRadius = readInt(properties, "summer_flower_decay_radius", 40, 4, 160);
		this.summerFlowerDecayAttemptsPerPlayer = readInt(properties, "summer_flower_decay_attempts_per_player", 6, 0, 128);
		this.summerFlowerDecayChance = readInt(properties, "summer_flower_decay_chance", 20, 0, 100);
		this.autumnGrassDecayEnabled = readBoolean(properties, "autumn_grass_decay_enabled", true);
		this.autumnGrassDecayRadius = readInt(properties, "autumn_grass_decay_radius", 36, 4, 160);
		this.autumnGrassDecayAttemptsPerPlayer = readInt(properties, "autumn_grass_decay_attempts_per_player", 4, 0, 128);
		this.autumnGrassDecayChance = readInt(properties, "autumn_grass_decay_chance", 25, 0, 100);
		this.seasonColorTintEnabled = readBoolean(properties, "season_color_tint_enabled", true);
	}

	/**
	 * After the first call this returns the same instance until load() or reload() replaces it.
	 */
	public static SeasonSystemConfig get() {
		if (INSTANCE == null) {
			load();
		}

		return INSTANCE;
	}

	public static void load() {
		// Defaults go in first so that every key exists even if the file is missing, unreadable or
		// only partly filled.
		Properties defaults = defaultProperties();
		Properties properties = new Properties();
		properties.putAll(defaults);

		try {
			// createDirectories does nothing when the folder already exists, and throws
			// IOException if it cannot be made.
			Files.createDirectories(CONFIG_PATH.getParent());
			// A missing file is always written after the defaults are gathered, which creates it
			// with every key.
			boolean shouldWrite = !Files.exists(CONFIG_PATH);

			if (Files.exists(CONFIG_PATH)) {
				Properties loaded = new Properties();
				try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
					// If reading throws, control jumps to the catch before putAll, so none of the
					// file's values are used and the instance is built from the defaults alone.
					loaded.load(reader);
				}
				// File values override the defaults; keys this class never reads are kept too and
				// are written back if the file is rewritten.
				properties.putAll(loaded);

				// Add keys missing from the file so they get written back
				for (String key : defaults.stringPropertyNames()) {
					// Checks loaded rather than properties, because properties already holds every
					// default key and would never report one as missing.
					if (!loaded.containsKey(key)) {
						properties.setProperty(key, defaults.getProperty(key));
						shouldWrite = true;
					}
				}

				// Replace outdated default values with the current ones
				if ("14".equals(properties.getProperty("spring_regrowth_attempts_per_player", "").trim())) {
					properties.setProperty("spring_regrowth_attempts_per_player", "8");
					shouldWrite = true;
				}

				if ("18".equals(properties.getProperty("spring_regrowth_flower_chance", "").trim())) {
					properties.setProperty("spring_regrowth_flower_chance", "4");
					shouldWrite = true;
				}

				if ("40".equals(properties.getProperty("winter_environment_tick_interval", "").trim())) {
					properties.setProperty("winter_environment_tick_interval", "20");
					shouldWrite = true;
				}

				if ("45".equals(properties.getProperty("winter_snow_attempts_per_player", "").trim())) {
					properties.setProperty("winter_snow_attempts_per_player", "90");
					shouldWrite = true;
				}
			}

			// The file is rewritten only when it was missing, lacked a key, or had an earlier
			// default replaced, so an unchanged file stays as the user wrote it. Properties.store
			// writes the whole table, so comments and key order from the user's file are not kept.
			if (shouldWrite) {
				try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_PATH)) {
					properties.store(writer, "Season System config");
				}
			}
		} catch (IOException exception) {
			// Also reached when creating the folder or writing the file fails. In that case
			// properties may already hold the file's merged values, so the instance is built from
			// those rather than strictly from defaults.
			SeasonSystemMod.LOGGER.warn("Could not load Season System config. Using defaults.", exception);
		}

		// Runs after the catch as well, so INSTANCE is set even after an I/O failure.
		INSTANCE = new SeasonSystemConfig(properties);
	}

	/**
	 * Re-reads the file from disk and publishes a new instance; code holding the old object still
	 * sees its final field values.
	 */
	public static void reload() {
		INSTANCE = null;
		load();
	}

	/**
	 * Every key the constructor reads is listed here, so after load() the merged properties always
	 * contain it. These strings are also what gets written to a new or incomplete file.
	 */
	private static Properties defaultProperties() {
		Properties properties = new Properties();
		properties.setProperty("days_per_season", "28");
		properties.setProperty("season_weather_enabled", "true");
		properties.setProperty("winter_environment_enabled", "true");
		properties.setProperty("crop_rules_enabled", "true");
		properties.setProperty("summer_max_rain_days", "3");
		properties.setProperty("spring_rain_chance", "0.45");
		properties.setProperty("spring_thunder_chance", "0.08");
		properties.setProperty("summer_rain_chance", "0.10");
		properties.setProperty("summer_thunder_chance", "0.04");
		properties.setProperty("autumn_rain_chance", "0.30");
		properties.setProperty("autumn_thunder_chance", "0.05");
		properties.setProperty("winter_snow_chance", "0.55");
		properties.setProperty("winter_environment_tick_interval", "20");
		properties.setProperty("winter_environment_radius", "28");
		properties.setProperty("winter_snow_attempts_per_player", "90");
		properties.setProperty("winter_freeze_water", "true");
		properties.setProperty("winter_client_snow_enabled", "true");
		properties.setProperty("winter_client_snow_particles_per_tick", "55");
		properties.setProperty("winter_client_snow_radius", "24");
		properties.setProperty("winter_melt_attempts_per_player", "240");
		properties.setProperty("winter_melt_radius", "72");
		properties.setProperty("spring_min_temperature_c", "6");
		properties.setProperty("spring_max_temperature_c", "18");
		properties.setProperty("summer_min_temperature_c", "20");
		properties.setProperty("summer_max_temperature_c", "34");
		properties.setProperty("autumn_min_temperature_c", "5");
		properties.setProperty("autumn_max_temperature_c", "17");
		properties.setProperty("winter_min_temperature_c", "-12");
		properties.setProperty("winter_max_temperature_c", "2");
		properties.setProperty("spring_crop_growth_multiplier", "1.25");
		properties.setProperty("summer_wet_crop_growth_multiplier", "0.85");
		properties.setProperty("autumn_crop_growth_multiplier", "0.65");
		properties.setProperty("winter_crop_growth_multiplier", "0.0");
		properties.setProperty("summer_minimum_moisture", "5");
		properties.setProperty("summer_dry_crops_can_wither", "false");
		properties.setProperty("summer_dry_crop_wither_chance", "4");
		properties.setProperty("crop_tick_attempts_per_player", "20");
		properties.setProperty("season_ambience_particles_enabled", "true");
		properties.setProperty("ambience_particles_per_tick", "3");
		properties.setProperty("spring_regrowth_enabled", "true");
		properties.setProperty("spring_regrowth_radius", "40");
		properties.setProperty("spring_regrowth_attempts_per_player", "8");
		properties.setProperty("spring_regrowth_flower_chance", "4");
		properties.setProperty("summer_flower_decay_enabled", "true");
		properties.setProperty("summer_flower_decay_radius", "40");
		properties.setProperty("summer_flower_decay_attempts_per_player", "6");
		properties.setProperty("summer_flower_decay_chance", "20");
		properties.setProperty("autumn_leaf_litter_enabled", "true");
		properties.setProperty("autumn_leaf_litter_radius", "36");
		properties.setProperty("autumn_leaf_litter_attempts_per_player", "10");
		properties.setProperty("autumn_leaf_litter_chance", "35");
		properties.setProperty("autumn_grass_decay_enabled", "true");
		properties.setProperty("autumn_grass_decay_radius", "36");
		properties.setProperty("autumn_grass_decay_attempts_per_player", "4");
		properties.setProperty("autumn_grass_decay_chance", "25");
		properties.setProperty("season_color_tint_enabled", "true");
		return properties;
	}

	/**
	 * Boolean.parseBoolean accepts only "true", ignoring case; any other text, including "yes" or
	 * "1", yields false rather than the fallback.
	 */
	private static boolean readBoolean(Properties properties, String key, boolean fallback) {
		return Boolean.parseBoolean(properties.getProperty(key, Boolean.toString(fallback)).trim());
	}

	/**
	 * Clamps by taking min(max, value) and then max(min, ...): with min 0 and max 28, "-3" gives 0
	 * and "40" gives 28. Any exception, such as NumberFormatException for text like "3.5", returns
	 * the fallback, which is not clamped.
	 */
	private static int readInt(Properties properties, String key, int fallback, int min, int max) {
		try {
			int value = Integer.parseInt(properties.getProperty(key, Integer.toString(fallback)).trim());
			return Math.max(min, Math.min(max, value));
		} catch (Exception ignored) {
			return fallback;
		}
	}

	/**
	 * Uses the same clamping for floats: a chance of "1.5" becomes 1.0 and "-0.2" becomes 0.0,
	 * while unparseable text returns the fallback.
	 */
	private static float readFloat(Properties properties, String key, float fallback, float min, float max) {
		try {
			float value = Float.parseFloat(properties.getProperty(key, Float.toString(fallback)).trim());
			return Math.max(min, Math.min(max, value));
		} catch (Exception ignored) {
			return fallback;
		}
	}
}
