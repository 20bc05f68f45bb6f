/*
 * Holds the siege game's tunable values as public fields that Gson reads from and writes to
 * siegecore/config.json under the Fabric config directory. load builds the object, normalize
 * clamps each value into a usable range and fills null strings and arrays, and save writes the
 * clamped result back, so normalize must run before values are read. The remaining methods derive
 * per-base numbers from these fields together with a BaseData's difficulty, infinity level, core
 * level and upgrade levels: wave counts, health and damage multipliers, token rewards, upgrade
 * costs and upgrade effects. Three nested classes describe boss milestones, loot rolls and custom
 * mobs, and Gson fills them the same way.
 */
package com.melrodex.siegecore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melrodex.siegecore.data.BaseData;
import com.melrodex.siegecore.util.VanillaEntityTypes;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2248;

/**
 * Gson fills the public fields by reflection, and because no naming policy is set, each Java field
 * name is used verbatim as its JSON key, including the snake_case loot arrays. The field
 * initializers are the values a freshly built config starts with before normalize runs.
 */
public class SiegeConfig {
    /**
     * One shared instance serves both load and save; pretty printing writes the file indented so
     * it can be edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * normalize raises this to at least 8.
     */
    public int baseRadius = 64;
    /**
     * normalize floors the minimum at 8 and then forces the maximum to be at least one block
     * beyond it. For example, min 50 and max 30 become min 50 and max 51, so the spawn band is
     * never empty or inverted.
     */
    public int minSpawnDistance = 40;
    public int maxSpawnDistance = 90;
    /**
     * Floored at 50 by normalize.
     */
    public int coreMaxHealth = 250;
    /**
     * Floored at 10 by normalize; secondsBetweenWavesForBase adds the wave-delay upgrade on top of
     * it.
     */
    public int secondsBetweenWaves = 90;
    /**
     * normalize allows 0 here, but secondsBeforeFirstWaveForBase still returns at least 1 second.
     */
    public int secondsBeforeFirstWave = 30;
    /**
     * When false, wavesForBase, effectiveLevel, completionRewardLootForBase and
     * completionRewardTokens treat a base flagged for infinity mode exactly like a normal
     * difficulty base.
     */
    public boolean allowInfinityMode = true;
    public boolean infinityModeEnabledByDefault = false;
    /**
     * Upper bound used by clampInfinityLevel; normalize keeps it at 5 or more.
     */
    public int maxInfinityLevel = 100;
    /**
     * Caps the infinity wave count of level times 3; normalize keeps it at 3 or more.
     */
    public int infinityMaxWaves = 15;
    /**
     * Added per infinity level above 5 in damageMultiplierForLevel.
     */
    public double infinityDamageScalingPerLevel = 0.04;
    /**
     * Multiplied by the clamped infinity level in mobHealthMultiplierForLevel; for example, level
     * 10 adds 0.8.
     */
    public double infinityHealthScalingPerLevel = 0.08;
    /**
     * Applied per infinity level above 1 in bossHealthMultiplierForLevel.
     */
    public double infinityBossHealthScalingPerLevel = 0.06;
    /**
     * Ceiling for the infinity damage multiplier, floored at 1.5 so it never sits below the
     * level-5 starting value. With the defaults, level 100 gives 1.5 + 95 * 0.04 = 5.3, which
     * stays under 8.0.
     */
    public double infinityMaxDamageMultiplier = 8.0;
    /**
     * Clamped to the range 1 to 50 by normalize.
     */
    public int leaderboardMaxEntries = 10;
    /**
     * normalizeLanguage reduces this to one of five codes, falling back to en_us.
     */
    public String serverLanguage = "en_us";

    public boolean coreUpgradesEnabled = true;
    /**
     * Per-upgrade level caps, looked up by id through upgradeMaxLevel; normalize only floors them
     * at 0, so a cap of 0 leaves that upgrade with no levels.
     */
    public int upgradeCoreArmorMaxLevel = 5;
    public int upgradeThreatStabilizerMaxLevel = 5;
    public int upgradeRepairEfficiencyMaxLevel = 5;
    public int upgradeAirDefenseMaxLevel = 4;
    public int upgradeRewardBoosterMaxLevel = 5;
    public int upgradeEmergencyShieldMaxLevel = 3;
    public int upgradeCoreRegenerationMaxLevel = 5;
    public int upgradeWaveDelayMaxLevel = 4;
    public int upgradeEliteWardMaxLevel = 4;
    /**
     * Each upgrade's price is its base cost plus the current level times its step, as computed in
     * upgradeCost. For example, core armor at level 2 costs 25 + 2 * 15 = 55.
     */
    public int upgradeCoreArmorBaseCost = 25;
    public int upgradeCoreArmorCostStep = 15;
    public int upgradeThreatStabilizerBaseCost = 30;
    public int upgradeThreatStabilizerCostStep = 20;
    public int upgradeRepairEfficiencyBaseCost = 20;
    public int upgradeRepairEfficiencyCostStep = 15;
    public int upgradeAirDefenseBaseCost = 30;
    public int upgradeAirDefenseCostStep = 20;
    public int upgradeRewardBoosterBaseCost = 40;
    public int upgradeRewardBoosterCostStep = 25;
    public int upgradeEmergencyShieldBaseCost = 80;
    public int upgradeEmergencyShieldCostStep = 50;
    public int upgradeCoreRegenerationBaseCost = 35;
    public int upgradeCoreRegenerationCostStep = 25;
    public int upgradeWaveDelayBaseCost = 45;
    public int upgradeWaveDelayCostStep = 35;
    public int upgradeEliteWardBaseCost = 60;
    public int upgradeEliteWardCostStep = 45;
    public int coreArmorHpPerLevel = 50;
    /**
     * threatMultiplierForBase takes level times this rate and caps it at the maximum reduction.
     * Level 3 gives 0.21 and a multiplier of 0.79, while level 6 would give 0.42, which the 0.35
     * cap cuts to a multiplier of 0.65.
     */
    public double threatStabilizerReductionPerLevel = 0.07;
    /**
     * Clamped to the range 0 to 0.95 so threat generation can never be reduced to zero.
     */
    public double threatStabilizerMaxReduction = 0.35;
    /**
     * Fractional repair bonus per level used by repairAmountForBase.
     */
    public double repairEfficiencyBonusPerLevel = 0.15;
    /**
     * Shared by phantomChanceForBase and maxPhantomsForBase. The maximum reduction is clamped to
     * 0.95, so some phantom chance always remains while the base chance is positive.
     */
    public double airDefensePhantomReductionPerLevel = 0.15;
    public double airDefenseMaxReduction = 0.60;
    /**
     * Token multiplier step applied in completionRewardTokens; for example, booster level 2
     * multiplies tokens by 1.2.
     */
    public double rewardBoosterTokenBonusPerLevel = 0.10;
    /**
     * Clamped to the range 1 to 100.
     */
    public int emergencyShieldHealPercent = 35;
    /**
     * coreRegenerationAmountForBase returns level times this value; the interval is converted to
     * ticks by coreRegenerationIntervalTicks.
     */
    public int coreRegenerationHpPerLevel = 4;
    public int coreRegenerationIntervalSeconds = 5;
    /**
     * Added per wave-delay level to the between-wave and first-wave timers respectively.
     */
    public int waveDelaySecondsPerLevel = 10;
    public int waveDelayFirstWaveSecondsPerLevel = 5;
    /**
     * eliteChanceForBase caps level times this rate at eliteWardMaxChanceReduction, which
     * normalize clamps to the range 0 to 0.95.
     */
    public double eliteWardChanceReductionPerLevel = 0.12;
    public double eliteWardMaxChanceReduction = 0.45;
    /**
     * maxEliteMobsPerWaveForBase multiplies this by the ward level and rounds down before
     * subtracting, so with 0.50 each two levels remove one elite slot.
     */
    public double eliteWardMaxEliteReductionPerLevel = 0.50;

    public boolean defenseBlocksEnabled = true;
    /**
     * normalize clamps the range to 1 through 4, the cooldowns to at least 10 and 5 ticks, the
     * trap amplifiers to 0 through 4, the flame radius to 0.5 through 6, the frost radius to 1
     * through 12, and the pylon radius to 1 through 24.
     */
    public int defenseBlockMobAttackRange = 2;
    public int defenseBlockMobAttackCooldownTicks = 30;
    public int defenseTrapTriggerCooldownTicks = 20;
    public double spikeTrapDamage = 6.0;
    public int spikeTrapSlowSeconds = 2;
    public int spikeTrapSlowAmplifier = 0;
    public int slowTrapDurationSeconds = 4;
    public int slowTrapAmplifier = 1;
    public double flameTrapDamage = 7.0;
    public double flameTrapRadius = 1.75;
    public int flameTrapCooldownTicks = 24;
    public double frostTotemRadius = 5.0;
    public int frostTotemDurationSeconds = 3;
    public int frostTotemAmplifier = 1;
    public int frostTotemIntervalTicks = 40;
    /**
     * The pylon interval is given in seconds and converted to ticks by repairPylonIntervalTicks.
     */
    public int repairPylonRadius = 8;
    public int repairPylonHealAmount = 3;
    public int repairPylonIntervalSeconds = 4;
    public boolean siegeMobGlowEnabled = true;
    public boolean preventSiegeMobFriendlyFire = true;
    public boolean reattachExistingSiegeMobsAfterRecovery = true;
    public boolean preventFluidSpawns = true;
    public boolean skipCustomMobsMissingFlyingSpeed = true;
    public boolean defenseTrapsConsumeCharges = false;
    public int flyingSpawnHeightAboveGround = 10;
    public boolean siegeMobsFocusCoreFirst = true;
    public int siegeMobRetaliationFocusTicks = 160;
    public int siegeMobRetaliationMaxDistance = 32;

    /**
     * Prices and stack sizes per shop id are read through defenseShopCost and defenseShopCount.
     * normalize keeps costs at 0 or more and counts at 1 or more, so a purchase always yields at
     * least one item.
     */
    public boolean defenseShopEnabled = true;
    public int defenseShopBarricadeCost = 8;
    public int defenseShopBarricadeCount = 4;
    public int defenseShopSpikeTrapCost = 12;
    public int defenseShopSpikeTrapCount = 2;
    public int defenseShopSlowTrapCost = 12;
    public int defenseShopSlowTrapCount = 2;
    public int defenseShopFlameTrapCost = 18;
    public int defenseShopFlameTrapCount = 2;
    public int defenseShopFrostTotemCost = 24;
    public int defenseShopFrostTotemCount = 1;
    public int defenseShopRepairPylonCost = 28;
    public int defenseShopRepairPylonCount = 1;

    public boolean coreLevelingEnabled = true;
    /**
     * coreXpRequiredForLevel computes base plus (level - 1) times the per-level step; for example,
     * level 3 needs 120 + 2 * 40 = 200 XP. normalize keeps the base at 1 or more and the cap at 1
     * or more.
     */
    public int coreLevelMax = 50;
    public int coreXpRequiredBase = 120;
    public int coreXpRequiredPerLevel = 40;
    public int coreXpPerClearedWave = 12;
    public int coreXpPerCompletedInvasion = 80;
    public int coreXpPerInfinityLevel = 8;
    /**
     * coreLevelBonusHp and completionRewardTokens scale with core level minus 1, so level 1 gets
     * no bonus.
     */
    public int coreLevelHpBonusPerLevel = 10;
    public double coreLevelRewardBonusPerLevel = 0.01;

    public boolean enhancedInvasionEventsEnabled = true;
    public boolean eventCombinationsEnabled = true;
    /**
     * normalize keeps the starting infinity level at 1 or more, clamps the base chance to the
     * range 0 to 1, and raises the max chance to at least the base chance.
     */
    public int eventCombinationFromInfinityLevel = 8;
    public double eventCombinationChance = 0.20;
    public double eventCombinationChancePerInfinityLevel = 0.01;
    public double eventCombinationMaxChance = 0.55;

    public boolean bossRushEventEnabled = true;
    /**
     * normalize clamps the stage to 1 through 5 and the minimum boss count to at least 1, then
     * clamps the maximum to between that minimum and 5. For example, min 4 and max 2 become min 4
     * and max 4.
     */
    public int bossRushFromStage = 4;
    public int bossRushFromInfinityLevel = 8;
    public int bossRushMinBosses = 2;
    public int bossRushMaxBosses = 3;

    /**
     * Base mob count is floored at 1, and the stage multiplier and per-wave bonus are floored at
     * 0.
     */
    public int waveMobBaseCount = 5;
    public double waveMobPerStageMultiplier = 1.5;
    public double waveMobPerWaveBonus = 0;
    /**
     * The from-wave thresholds are floored at 1, and the spawn chances are clamped to the range 0
     * to 1; evokerFromStage is also capped at 5.
     */
    public int ravagerFromWave = 4;
    public double ravagerSpawnChance = 0.12;
    public int evokerFromStage = 3;
    public int evokerFromWave = 4;
    public double evokerSpawnChance = 0.12;
    public int phantomFromWave = 2;
    public double phantomSpawnChance = 0.18;
    /**
     * Floored at 0, and maxPhantomsForBase shrinks it further by the air-defense reduction.
     */
    public int maxPhantomsPerWave = 4;

    public boolean customInvasionMobsEnabled = false;
    public boolean customMobWeightedAgainstVanilla = true;
    /**
     * Vanilla weights are floored at 0, and the custom chance is clamped to the range 0 to 1. The
     * max chance is then raised to at least the clamped base chance, so it never sits below it.
     */
    public int customMobVanillaWeight = 20;
    public int customBossVanillaWeight = 4;
    public double customMobSpawnChance = 0.20;
    public double customMobSpawnChancePerStage = 0.02;
    public double customMobSpawnChancePerInfinityLevel = 0.004;
    public double customMobMaxSpawnChance = 0.45;
    public int maxCustomMobsPerWave = 4;
    public double customBossMobChance = 0.20;
    /**
     * Default list with a single example entry; normalizeCustomMobs replaces a null array with an
     * empty one and repairs each entry in place.
     */
    public CustomMobEntry[] customInvasionMobs = new CustomMobEntry[]{
            new CustomMobEntry("minecraft:zombie", "Example Custom Zombie", "", 5, 1, 1, 1, 2, 1.0, 1.0, 1.0, false, false, false, new String[0])
    };

    public boolean eliteMobsEnabled = true;
    /**
     * Defaults used when a new config is built. normalize puts back this same set when the stage,
     * infinity level, per-wave maximum and health multiplier are all zero before it clamps the
     * group.
     */
    public int eliteFromStage = 3;
    public int eliteFromInfinityLevel = 6;
    public int eliteFromWave = 2;
    public double eliteSpawnChance = 0.08;
    public double eliteSpawnChancePerStage = 0.02;
    public double eliteSpawnChancePerInfinityLevel = 0.005;
    public double eliteMaxSpawnChance = 0.35;
    public int maxEliteMobsPerWave = 4;
    /**
     * normalize floors the health and damage multipliers at 1.0, so elites are never weaker than
     * normal mobs, and the speed multiplier at 0.1.
     */
    public double eliteHealthMultiplier = 1.75;
    public double eliteDamageMultiplier = 1.35;
    public double eliteSpeedMultiplier = 1.08;
    public int flameEliteFireTicks = 200;

    public int messageIntervalSeconds = 5;
    public boolean autoIncreaseDifficultyPerClearedWave = false;
    public boolean showThreatBossBar = true;
    public boolean despawnEnemiesOnFail = true;
    public boolean despawnEnemiesOnWin = true;

    /**
     * Floored at 1 by normalize.
     */
    public int idleBossBarRadius = 5;

    public boolean bossFightsEnabled = true;
    /**
     * Floored at 0 by normalize.
     */
    public int bossEveryNWaves = 3;
    public boolean bossOnFinalWave = false;
    public double giantZombieScale = 3.0;
    public double bossDamageMultiplier = 1.65;
    /**
     * bossHealthMultiplierForLevel adds this per difficulty step above 1; for example, difficulty
     * 3 gives 1 + 2 * 0.25 = 1.5.
     */
    public double bossHealthPerStageMultiplier = 0.25;
    /**
     * Base boss health values, each floored at 20 by normalize.
     */
    public double giantZombieBossHealth = 220.0;
    public double ravagerBossHealth = 200.0;
    public double witherSkeletonBossHealth = 160.0;

    /**
     * Stored as a plain identifier string; normalize does not check it.
     */
    public String bossFightSound = "minecraft:item.goat_horn.sound.0";

    public boolean milestoneBossFightsEnabled = true;
    /**
     * normalize leaves this array exactly as loaded, including its entry values.
     */
    public BossMilestoneEntry[] bossMilestones = new BossMilestoneEntry[]{
            new BossMilestoneEntry(5, 10, 2),
            new BossMilestoneEntry(10, 10, 3),
            new BossMilestoneEntry(15, 10, 4)
    };

    public boolean bossModifiersEnabled = true;
    /**
     * Gate thresholds and chance ramp for boss modifiers. normalize clamps the stage to 1 through
     * 5, the base chance to the range 0 to 1, and raises the max chance to at least the base
     * chance.
     */
    public int bossModifierFromStage = 2;
    public int bossModifierFromInfinityLevel = 6;
    public double bossModifierChance = 0.35;
    public double bossModifierChancePerStage = 0.08;
    public double bossModifierChancePerInfinityLevel = 0.01;
    public double bossModifierMaxChance = 0.85;
    /**
     * Multipliers are floored at 1.0, except the speed multiplier, which is floored at 0.1. The
     * regen percent is clamped to the range 0 to 1, and the summoner interval is kept at 3 seconds
     * or more.
     */
    public double bossModifierEnragedDamageMultiplier = 1.35;
    public double bossModifierEnragedSpeedMultiplier = 1.15;
    public double bossModifierShieldedHealthMultiplier = 1.40;
    public double bossModifierShieldedArmorBonus = 12.0;
    public int bossModifierRegenIntervalSeconds = 8;
    public double bossModifierRegenPercent = 0.04;
    public int bossModifierSummonerIntervalSeconds = 20;
    public int bossModifierSummonCount = 2;
    public int bossModifierMaxSummonsAlive = 6;
    public int bossModifierExplosiveTntCount = 6;
    public int bossModifierExplosiveTntRadius = 3;
    public int bossModifierExplosiveTntFuseTicks = 35;

    public boolean invasionEventsEnabled = true;
    /**
     * Same gating pattern as boss modifiers: the stage is clamped to 1 through 5, the thresholds
     * are floored at 1, and the max chance is raised to at least the clamped base chance.
     */
    public int invasionEventFromStage = 2;
    public int invasionEventFromInfinityLevel = 6;
    public int invasionEventFromWave = 2;
    public double invasionEventChance = 0.30;
    public double invasionEventChancePerStage = 0.06;
    public double invasionEventChancePerInfinityLevel = 0.008;
    public double invasionEventMaxChance = 0.75;
    /**
     * Per-event chances are clamped to the range 0 to 1, and the per-event health and damage
     * multipliers are floored at 1.0.
     */
    public double bloodMoonUndeadChance = 0.85;
    public double bloodMoonHealthMultiplier = 1.20;
    public double bloodMoonDamageMultiplier = 1.15;
    public double darkFogHealthMultiplier = 1.10;
    public int darkFogEffectIntervalSeconds = 10;
    public int darkFogEffectDurationSeconds = 6;
    public double skyAttackPhantomChance = 0.55;
    public int skyAttackExtraPhantoms = 3;
    public double siegeBreakerRavagerChance = 0.35;
    public double siegeBreakerVindicatorChance = 0.45;
    public double siegeBreakerCoreDamageMultiplier = 1.50;
    public double arrowRainRangedChance = 0.85;
    public double eliteSurgeBonusChance = 0.22;

    public boolean generateThreatOnlyWhenTeamOnline = true;
    public boolean requireOwnerOnlineToStart = false;
    public boolean requireManagerOnlineToStart = false;
    public boolean pausePendingIfBelowMinPlayers = true;
    public boolean pausePendingIfOwnerOffline = true;
    public boolean pausePendingIfManagerOffline = true;
    public boolean pauseActiveInvasionIfNoTeamOnline = true;

    /**
     * Loot tables chosen by lootForBoss. normalizeLoot keeps each entry's counts at 1 or more with
     * the max no lower than the min, and clamps the chance to the range 0 to 1.
     */
    public BossLootEntry[] giant_zombie_loot = new BossLootEntry[]{
            new BossLootEntry("minecraft:emerald", 6, 12, 1.0),
            new BossLootEntry("minecraft:diamond", 1, 3, 0.35),
            new BossLootEntry("minecraft:golden_apple", 1, 1, 0.20)
    };

    public BossLootEntry[] ravager_loot = new BossLootEntry[]{
            new BossLootEntry("minecraft:emerald", 8, 16, 1.0),
            new BossLootEntry("minecraft:iron_block", 1, 2, 0.45),
            new BossLootEntry("minecraft:saddle", 1, 1, 0.25)
    };

    public BossLootEntry[] wither_skeleton_loot = new BossLootEntry[]{
            new BossLootEntry("minecraft:emerald", 10, 18, 1.0),
            new BossLootEntry("minecraft:diamond", 2, 4, 0.45),
            new BossLootEntry("minecraft:wither_skeleton_skull", 1, 1, 0.12)
    };

    /**
     * Floored at 100 by normalize.
     */
    public int threatPointsRequired = 3500;
    public double passiveThreatPointsPerMinute = 20.0;
    public double threatPointsPerNearbyMemberPerMinute = 5.0;
    public double threatPointsPerDifficultyPerMinute = 1.5;
    /**
     * The minimum delay is floored at 5 seconds, and the maximum is raised to at least the
     * minimum. With both at 900 the delay is a fixed 900 seconds.
     */
    public int pendingInvasionMinDelaySeconds = 900;
    public int pendingInvasionMaxDelaySeconds = 900;
    public int coreRepairPerIronIngot = 25;
    public int coreRepairPerDiamond = 50;
    public int coreHealPerClearedWave = 50;
    /**
     * The growth per win is floored at 0, and the destruction TNT radius, count and fuse are each
     * floored at 1.
     */
    public int coreMaxHealthIncreasePerStageWin = 25;
    public int coreDestructionTntRadius = 8;
    public int coreDestructionTntCount = 24;
    public int coreDestructionTntFuseTicks = 40;

    /**
     * Fallback kill value that monsterThreatPoints returns for any entity type it does not list.
     */
    public int threatGenericMonsterKill = 6;
    public int threatZombieKill = 6;
    public int threatSkeletonKill = 8;
    public int threatSpiderKill = 6;
    public int threatCreeperKill = 12;
    public int threatEndermanKill = 16;
    public int threatPillagerKill = 12;
    public int threatVindicatorKill = 14;
    public int threatEvokerKill = 25;
    public int threatRavagerKill = 40;
    public int threatPhantomKill = 14;
    /**
     * When false, monsterThreatPoints returns 0 for silverfish regardless of threatSilverfishKill.
     */
    public boolean countSilverfishThreat = false;
    public int threatSilverfishKill = 2;
    /**
     * Per-ore threat values returned by oreThreatPoints; any block it does not match scores 0.
     */
    public int threatCoalOre = 3;
    public int threatCopperOre = 4;
    public int threatIronOre = 8;
    public int threatGoldOre = 12;
    public int threatRedstoneOre = 10;
    public int threatLapisOre = 12;
    public int threatDiamondOre = 28;
    public int threatEmeraldOre = 28;
    public int threatAncientDebris = 45;
    public boolean requireCoreAccessToStart = true;
    /**
     * Clamped to the range 1 to 15, and the required open directions to 1 through 4; the default
     * minimum player count is floored at 1.
     */
    public int coreOpenRadius = 5;
    public int coreRequiredOpenDirections = 1;
    public int defaultMinPlayersToStart = 2;
    public int mobCoreDamageBase = 2;
    public int mobCoreAttackCooldownTicks = 40;
    /**
     * Per-wave rewards, each floored at 0.
     */
    public int waveRewardEmeralds = 1;
    public int waveRewardXp = 25;
    public boolean siegeTokensEnabled = true;
    public int waveRewardSiegeTokens = 1;
    /**
     * In completionRewardTokens a normal base earns difficulty times rewardSiegeTokensPerStage. An
     * infinity base earns one rewardSiegeTokensPerStage plus its level times
     * rewardSiegeTokensPerInfinityLevel.
     */
    public int rewardSiegeTokensPerStage = 15;
    public int rewardSiegeTokensPerInfinityLevel = 5;
    public int rewardBonusTokensPerBossKill = 4;
    public int rewardBonusTokensPerEliteKill = 1;
    public int rewardBonusTokensPerEventWave = 3;
    /**
     * Clamped to the range 0 to 1; the core health percent passed to completionRewardTokens must
     * reach this value to earn rewardCoreHpBonusTokens.
     */
    public double rewardCoreHpBonusThreshold = 0.50;
    public int rewardCoreHpBonusTokens = 10;
    public boolean rewardStashEnabled = true;
    public boolean allowAnyTeamMemberClaimRewards = true;

    /**
     * Completion loot for normal bases, returned by completionRewardLootForBase.
     */
    public BossLootEntry[] invasion_reward_loot = new BossLootEntry[]{
            new BossLootEntry("minecraft:emerald", 8, 20, 1.0),
            new BossLootEntry("minecraft:diamond", 1, 4, 0.45),
            new BossLootEntry("minecraft:golden_apple", 1, 2, 0.25),
            new BossLootEntry("minecraft:experience_bottle", 8, 24, 0.55)
    };

    /**
     * Completion loot for infinity bases when allowInfinityMode is on.
     */
    public BossLootEntry[] infinity_reward_loot = new BossLootEntry[]{
            new BossLootEntry("minecraft:emerald_block", 1, 3, 0.55),
            new BossLootEntry("minecraft:netherite_scrap", 1, 2, 0.18),
            new BossLootEntry("minecraft:enchanted_golden_apple", 1, 1, 0.04),
            new BossLootEntry("minecraft:experience_bottle", 16, 48, 0.75)
    };

    public boolean giveRewardEmeralds = true;
    public int rewardEmeraldsPerDifficulty = 6;
    public int rewardXpPerDifficulty = 40;

    /**
     * Reads the config file, clamps it, and writes it back, so the file on disk always holds the
     * values the game uses. If the file is missing, or Gson yields null (as it does for an empty
     * file), defaults are built, normalized and written to the same path. A read error is thrown
     * as UncheckedIOException, and Gson parse errors are runtime exceptions and are not caught
     * here, so a file that cannot be read is never overwritten with defaults.
     */
    public static SiegeConfig load() {
        Path path = configPath();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                SiegeConfig config = GSON.fromJson(reader, SiegeConfig.class);
                if (config != null) {
                    config.normalize();
                    config.save();
                    return config;
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read " + path, e);
            }
        }
        SiegeConfig config = new SiegeConfig();
        config.normalize();
        config.save();
        return config;
    }

    /**
     * Clamps every loaded value in place and repairs null or blank strings and arrays. Order
     * matters: each dependent bound is computed only after the value it depends on has been
     * clamped, such as the max spawn distance, the max chances, bossRushMaxBosses and
     * pendingInvasionMaxDelaySeconds. Running it twice gives the same result as running it once.
     */
    public void normalize() {
        baseRadius = Math.max(8, baseRadius);
        minSpawnDistance = Math.max(8, minSpawnDistance);
        // Uses minSpawnDistance after its own floor, so the gap is measured from the clamped
        // minimum.
        maxSpawnDistance = Math.max(minSpawnDistance + 1, maxSpawnDistance);
        coreMaxHealth = Math.max(50, coreMaxHealth);
        secondsBetweenWaves = Math.max(10, secondsBetweenWaves);
        secondsBeforeFirstWave = Math.max(0, secondsBeforeFirstWave);
        if (serverLanguage == null || serverLanguage.isBlank()) {
            serverLanguage = "en_us";
        }
        // Maps short or full codes to the five supported codes; anything else becomes en_us.
        serverLanguage = normalizeLanguage(serverLanguage);
        waveMobBaseCount = Math.max(1, waveMobBaseCount);
        waveMobPerStageMultiplier = Math.max(0.0, waveMobPerStageMultiplier);
        waveMobPerWaveBonus = Math.max(0.0, waveMobPerWaveBonus);
        ravagerFromWave = Math.max(1, ravagerFromWave);
        ravagerSpawnChance = Math.max(0.0, Math.min(1.0, ravagerSpawnChance));
        evokerFromStage = Math.max(1, Math.min(5, evokerFromStage));
        evokerFromWave = Math.max(1, evokerFromWave);
        evokerSpawnChance = Math.max(0.0, Math.min(1.0, evokerSpawnChance));
        phantomFromWave = Math.max(1, phantomFromWave);
        phantomSpawnChance = Math.max(0.0, Math.min(1.0, phantomSpawnChance));
        maxPhantomsPerWave = Math.max(0, maxPhantomsPerWave);
        customMobVanillaWeight = Math.max(0, customMobVanillaWeight);
        customBossVanillaWeight = Math.max(0, customBossVanillaWeight);
        customMobSpawnChance = Math.max(0.0, Math.min(1.0, customMobSpawnChance));
        customMobSpawnChancePerStage = Math.max(0.0, customMobSpawnChancePerStage);
        customMobSpawnChancePerInfinityLevel = Math.max(0.0, customMobSpawnChancePerInfinityLevel);
        // Raising the max to at least the base chance keeps the per-stage ramp from starting above
        // its own cap.
        customMobMaxSpawnChance = Math.max(customMobSpawnChance, Math.min(1.0, customMobMaxSpawnChance));
        maxCustomMobsPerWave = Math.max(0, maxCustomMobsPerWave);
        customBossMobChance = Math.max(0.0, Math.min(1.0, customBossMobChance));
        normalizeCustomMobs();
        // All-zero elite values mean the elite settings were absent from the loaded file; restore defaults
        if (eliteFromStage == 0 && eliteFromInfinityLevel == 0 && maxEliteMobsPerWave == 0 && eliteHealthMultiplier == 0.0D) {
            eliteMobsEnabled = true;
            eliteFromStage = 3;
            eliteFromInfinityLevel = 6;
            eliteFromWave = 2;
            eliteSpawnChance = 0.08;
            eliteSpawnChancePerStage = 0.02;
            eliteSpawnChancePerInfinityLevel = 0.005;
            eliteMaxSpawnChance = 0.35;
            maxEliteMobsPerWave = 4;
            eliteHealthMultiplier = 1.75;
            eliteDamageMultiplier = 1.35;
            eliteSpeedMultiplier = 1.08;
            flameEliteFireTicks = 200;
        }
        // The clamps must come after the all-zero check above. Once they run, eliteFromStage and
        // eliteFromInfinityLevel are at least 1, so the check could no longer detect the empty
        // group.
        eliteFromStage = Math.max(1, Math.min(5, eliteFromStage));
        eliteFromInfinityLevel = Math.max(1, eliteFromInfinityLevel);
        eliteFromWave = Math.max(1, eliteFromWave);
        eliteSpawnChance = Math.max(0.0, Math.min(1.0, eliteSpawnChance));
        eliteSpawnChancePerStage = Math.max(0.0, eliteSpawnChancePerStage);
        eliteSpawnChancePerInfinityLevel = Math.max(0.0, eliteSpawnChancePerInfinityLevel);
        eliteMaxSpawnChance = Math.max(eliteSpawnChance, Math.min(1.0, eliteMaxSpawnChance));
        maxEliteMobsPerWave = Math.max(0, maxEliteMobsPerWave);
        eliteHealthMultiplier = Math.max(1.0, eliteHealthMultiplier);
        upgradeCoreArmorMaxLevel = Math.max(0, upgradeCoreArmorMaxLevel);
        upgradeThreatStabilizerMaxLevel = Math.max(0, upgradeThreatStabilizerMaxLevel);
        upgradeRepairEfficiencyMaxLevel = Math.max(0, upgradeRepairEfficiencyMaxLevel);
        upgradeAirDefenseMaxLevel = Math.max(0, upgradeAirDefenseMaxLevel);
        upgradeRewardBoosterMaxLevel = Math.max(0, upgradeRewardBoosterMaxLevel);
        upgradeEmergencyShieldMaxLevel = Math.max(0, upgradeEmergencyShieldMaxLevel);
        upgradeCoreRegenerationMaxLevel = Math.max(0, upgradeCoreRegenerationMaxLevel);
        upgradeWaveDelayMaxLevel = Math.max(0, upgradeWaveDelayMaxLevel);
        upgradeEliteWardMaxLevel = Math.max(0, upgradeEliteWardMaxLevel);
        upgradeCoreArmorBaseCost = Math.max(0, upgradeCoreArmorBaseCost);
        upgradeCoreArmorCostStep = Math.max(0, upgradeCoreArmorCostStep);
        upgradeThreatStabilizerBaseCost = Math.max(0, upgradeThreatStabilizerBaseCost);
        upgradeThreatStabilizerCostStep = Math.max(0, upgradeThreatStabilizerCostStep);
        upgradeRepairEfficiencyBaseCost = Math.max(0, upgradeRepairEfficiencyBaseCost);
        upgradeRepairEfficiencyCostStep = Math.max(0, upgradeRepairEfficiencyCostStep);
        upgradeAirDefenseBaseCost = Math.max(0, upgradeAirDefenseBaseCost);
        upgradeAirDefenseCostStep = Math.max(0, upgradeAirDefenseCostStep);
        upgradeRewardBoosterBaseCost = Math.max(0, upgradeRewardBoosterBaseCost);
        upgradeRewardBoosterCostStep = Math.max(0, upgradeRewardBoosterCostStep);
        upgradeEmergencyShieldBaseCost = Math.max(0, upgradeEmergencyShieldBaseCost);
        upgradeEmergencyShieldCostStep = Math.max(0, upgradeEmergencyShieldCostStep);
        upgradeCoreRegenerationBaseCost = Math.max(0, upgradeCoreRegenerationBaseCost);
        upgradeCoreRegenerationCostStep = Math.max(0, upgradeCoreRegenerationCostStep);
        upgradeWaveDelayBaseCost = Math.max(0, upgradeWaveDelayBaseCost);
        upgradeWaveDelayCostStep = Math.max(0, upgradeWaveDelayCostStep);
        upgradeEliteWardBaseCost = Math.max(0, upgradeEliteWardBaseCost);
        upgradeEliteWardCostStep = Math.max(0, upgradeEliteWardCostStep);
        coreArmorHpPerLevel = Math.max(0, coreArmorHpPerLevel);
        threatStabilizerReductionPerLevel = Math.max(0.0, threatStabilizerReductionPerLevel);
        threatStabilizerMaxReduction = Math.max(0.0, Math.min(0.95, threatStabilizerMaxReduction));
        repairEfficiencyBonusPerLevel = Math.max(0.0, repairEfficiencyBonusPerLevel);
        airDefensePhantomReductionPerLevel = Math.max(0.0, airDefensePhantomReductionPerLevel);
        airDefenseMaxReduction = Math.max(0.0, Math.min(0.95, airDefenseMaxReduction));
        rewardBoosterTokenBonusPerLevel = Math.max(0.0, rewardBoosterTokenBonusPerLevel);
        emergencyShieldHealPercent = Math.max(1, Math.min(100, emergencyShieldHealPercent));
        coreRegenerationHpPerLevel = Math.max(0, coreRegenerationHpPerLevel);
        coreRegenerationIntervalSeconds = Math.max(1, coreRegenerationIntervalSeconds);
        waveDelaySecondsPerLevel = Math.max(0, waveDelaySecondsPerLevel);
        waveDelayFirstWaveSecondsPerLevel = Math.max(0, waveDelayFirstWaveSecondsPerLevel);
        eliteWardChanceReductionPerLevel = Math.max(0.0, eliteWardChanceReductionPerLevel);
        eliteWardMaxChanceReduction = Math.max(0.0, Math.min(0.95, eliteWardMaxChanceReduction));
        eliteWardMaxEliteReductionPerLevel = Math.max(0.0, eliteWardMaxEliteReductionPerLevel);
        defenseBlockMobAttackRange = Math.max(1, Math.min(4, defenseBlockMobAttackRange));
        defenseBlockMobAttackCooldownTicks = Math.max(10, defenseBlockMobAttackCooldownTicks);
        defenseTrapTriggerCooldownTicks = Math.max(5, defenseTrapTriggerCooldownTicks);
        spikeTrapDamage = Math.max(0.0, spikeTrapDamage);
        spikeTrapSlowSeconds = Math.max(0, spikeTrapSlowSeconds);
        spikeTrapSlowAmplifier = Math.max(0, Math.min(4, spikeTrapSlowAmplifier));
        slowTrapDurationSeconds = Math.max(1, slowTrapDurationSeconds);
        slowTrapAmplifier = Math.max(0, Math.min(4, slowTrapAmplifier));
        flameTrapDamage = Math.max(0.0, flameTrapDamage);
        flameTrapRadius = Math.max(0.5, Math.min(6.0, flameTrapRadius));
        flameTrapCooldownTicks = Math.max(5, flameTrapCooldownTicks);
        frostTotemRadius = Math.max(1.0, Math.min(12.0, frostTotemRadius));
        frostTotemDurationSeconds = Math.max(1, frostTotemDurationSeconds);
        frostTotemAmplifier = Math.max(0, Math.min(4, frostTotemAmplifier));
        frostTotemIntervalTicks = Math.max(20, frostTotemIntervalTicks);
        repairPylonRadius = Math.max(1, Math.min(24, repairPylonRadius));
        repairPylonHealAmount = Math.max(0, repairPylonHealAmount);
        repairPylonIntervalSeconds = Math.max(1, repairPylonIntervalSeconds);
        defenseShopBarricadeCost = Math.max(0, defenseShopBarricadeCost);
        defenseShopBarricadeCount = Math.max(1, defenseShopBarricadeCount);
        defenseShopSpikeTrapCost = Math.max(0, defenseShopSpikeTrapCost);
        defenseShopSpikeTrapCount = Math.max(1, defenseShopSpikeTrapCount);
        defenseShopSlowTrapCost = Math.max(0, defenseShopSlowTrapCost);
        defenseShopSlowTrapCount = Math.max(1, defenseShopSlowTrapCount);
        defenseShopFlameTrapCost = Math.max(0, defenseShopFlameTrapCost);
        defenseShopFlameTrapCount = Math.max(1, defenseShopFlameTrapCount);
        defenseShopFrostTotemCost = Math.max(0, defenseShopFrostTotemCost);
        defenseShopFrostTotemCount = Math.max(1, defenseShopFrostTotemCount);
        defenseShopRepairPylonCost = Math.max(0, defenseShopRepairPylonCost);
        defenseShopRepairPylonCount = Math.max(1, defenseShopRepairPylonCount);
        coreLevelMax = Math.max(1, coreLevelMax);
        coreXpRequiredBase = Math.max(1, coreXpRequiredBase);
        coreXpRequiredPerLevel = Math.max(0, coreXpRequiredPerLevel);
        coreXpPerClearedWave = Math.max(0, coreXpPerClearedWave);
        coreXpPerCompletedInvasion = Math.max(0, coreXpPerCompletedInvasion);
        coreXpPerInfinityLevel = Math.max(0, coreXpPerInfinityLevel);
        coreLevelHpBonusPerLevel = Math.max(0, coreLevelHpBonusPerLevel);
        coreLevelRewardBonusPerLevel = Math.max(0.0, coreLevelRewardBonusPerLevel);
        eventCombinationFromInfinityLevel = Math.max(1, eventCombinationFromInfinityLevel);
        eventCombinationChance = Math.max(0.0, Math.min(1.0, eventCombinationChance));
        eventCombinationChancePerInfinityLevel = Math.max(0.0, eventCombinationChancePerInfinityLevel);
        eventCombinationMaxChance = Math.max(eventCombinationChance, Math.min(1.0, eventCombinationMaxChance));
        bossRushFromStage = Math.max(1, Math.min(5, bossRushFromStage));
        bossRushFromInfinityLevel = Math.max(1, bossRushFromInfinityLevel);
        bossRushMinBosses = Math.max(1, bossRushMinBosses);
        // bossRushMinBosses is floored first, so a min of 7 gives max 7, because Math.max is
        // applied after the cap of 5.
        bossRushMaxBosses = Math.max(bossRushMinBosses, Math.min(5, bossRushMaxBosses));
        eliteDamageMultiplier = Math.max(1.0, eliteDamageMultiplier);
        eliteSpeedMultiplier = Math.max(0.1, eliteSpeedMultiplier);
        flameEliteFireTicks = Math.max(0, flameEliteFireTicks);
        maxInfinityLevel = Math.max(5, maxInfinityLevel);
        infinityMaxWaves = Math.max(3, infinityMaxWaves);
        infinityDamageScalingPerLevel = Math.max(0.0, infinityDamageScalingPerLevel);
        infinityHealthScalingPerLevel = Math.max(0.0, infinityHealthScalingPerLevel);
        infinityBossHealthScalingPerLevel = Math.max(0.0, infinityBossHealthScalingPerLevel);
        infinityMaxDamageMultiplier = Math.max(1.5, infinityMaxDamageMultiplier);
        leaderboardMaxEntries = Math.max(1, Math.min(50, leaderboardMaxEntries));
        idleBossBarRadius = Math.max(1, idleBossBarRadius);
        bossEveryNWaves = Math.max(0, bossEveryNWaves);
        giantZombieScale = Math.max(1.0, giantZombieScale);
        bossDamageMultiplier = Math.max(0.1, bossDamageMultiplier);
        bossHealthPerStageMultiplier = Math.max(0.0, bossHealthPerStageMultiplier);
        giantZombieBossHealth = Math.max(20.0, giantZombieBossHealth);
        ravagerBossHealth = Math.max(20.0, ravagerBossHealth);
        witherSkeletonBossHealth = Math.max(20.0, witherSkeletonBossHealth);
        bossModifierFromStage = Math.max(1, Math.min(5, bossModifierFromStage));
        bossModifierFromInfinityLevel = Math.max(1, bossModifierFromInfinityLevel);
        bossModifierChance = Math.max(0.0, Math.min(1.0, bossModifierChance));
        bossModifierChancePerStage = Math.max(0.0, bossModifierChancePerStage);
        bossModifierChancePerInfinityLevel = Math.max(0.0, bossModifierChancePerInfinityLevel);
        bossModifierMaxChance = Math.max(bossModifierChance, Math.min(1.0, bossModifierMaxChance));
        bossModifierEnragedDamageMultiplier = Math.max(1.0, bossModifierEnragedDamageMultiplier);
        bossModifierEnragedSpeedMultiplier = Math.max(0.1, bossModifierEnragedSpeedMultiplier);
        bossModifierShieldedHealthMultiplier = Math.max(1.0, bossModifierShieldedHealthMultiplier);
        bossModifierShieldedArmorBonus = Math.max(0.0, bossModifierShieldedArmorBonus);
        bossModifierRegenIntervalSeconds = Math.max(1, bossModifierRegenIntervalSeconds);
        bossModifierRegenPercent = Math.max(0.0, Math.min(1.0, bossModifierRegenPercent));
        bossModifierSummonerIntervalSeconds = Math.max(3, bossModifierSummonerIntervalSeconds);
        bossModifierSummonCount = Math.max(1, bossModifierSummonCount);
        bossModifierMaxSummonsAlive = Math.max(0, bossModifierMaxSummonsAlive);
        bossModifierExplosiveTntCount = Math.max(0, bossModifierExplosiveTntCount);
        bossModifierExplosiveTntRadius = Math.max(1, bossModifierExplosiveTntRadius);
        bossModifierExplosiveTntFuseTicks = Math.max(1, bossModifierExplosiveTntFuseTicks);
        invasionEventFromStage = Math.max(1, Math.min(5, invasionEventFromStage));
        invasionEventFromInfinityLevel = Math.max(1, invasionEventFromInfinityLevel);
        invasionEventFromWave = Math.max(1, invasionEventFromWave);
        invasionEventChance = Math.max(0.0, Math.min(1.0, invasionEventChance));
        invasionEventChancePerStage = Math.max(0.0, invasionEventChancePerStage);
        invasionEventChancePerInfinityLevel = Math.max(0.0, invasionEventChancePerInfinityLevel);
        invasionEventMaxChance = Math.max(invasionEventChance, Math.min(1.0, invasionEventMaxChance));
        bloodMoonUndeadChance = Math.max(0.0, Math.min(1.0, bloodMoonUndeadChance));
        bloodMoonHealthMultiplier = Math.max(1.0, bloodMoonHealthMultiplier);
        bloodMoonDamageMultiplier = Math.max(1.0, bloodMoonDamageMultiplier);
        darkFogHealthMultiplier = Math.max(1.0, darkFogHealthMultiplier);
        darkFogEffectIntervalSeconds = Math.max(2, darkFogEffectIntervalSeconds);
        darkFogEffectDurationSeconds = Math.max(1, darkFogEffectDurationSeconds);
        skyAttackPhantomChance = Math.max(0.0, Math.min(1.0, skyAttackPhantomChance));
        skyAttackExtraPhantoms = Math.max(0, skyAttackExtraPhantoms);
        siegeBreakerRavagerChance = Math.max(0.0, Math.min(1.0, siegeBreakerRavagerChance));
        siegeBreakerVindicatorChance = Math.max(0.0, Math.min(1.0, siegeBreakerVindicatorChance));
        siegeBreakerCoreDamageMultiplier = Math.max(1.0, siegeBreakerCoreDamageMultiplier);
        arrowRainRangedChance = Math.max(0.0, Math.min(1.0, arrowRainRangedChance));
        eliteSurgeBonusChance = Math.max(0.0, Math.min(1.0, eliteSurgeBonusChance));
        waveRewardEmeralds = Math.max(0, waveRewardEmeralds);
        waveRewardXp = Math.max(0, waveRewardXp);
        // Each loot table is repaired in place; null tables are skipped and kept as null, and the
        // getters substitute an empty array for them.
        normalizeLoot(giant_zombie_loot);
        normalizeLoot(ravager_loot);
        normalizeLoot(wither_skeleton_loot);
        normalizeLoot(invasion_reward_loot);
        normalizeLoot(infinity_reward_loot);
        waveRewardSiegeTokens = Math.max(0, waveRewardSiegeTokens);
        rewardSiegeTokensPerStage = Math.max(0, rewardSiegeTokensPerStage);
        rewardSiegeTokensPerInfinityLevel = Math.max(0, rewardSiegeTokensPerInfinityLevel);
        rewardBonusTokensPerBossKill = Math.max(0, rewardBonusTokensPerBossKill);
        rewardBonusTokensPerEliteKill = Math.max(0, rewardBonusTokensPerEliteKill);
        rewardBonusTokensPerEventWave = Math.max(0, rewardBonusTokensPerEventWave);
        rewardCoreHpBonusThreshold = Math.max(0.0, Math.min(1.0, rewardCoreHpBonusThreshold));
        rewardCoreHpBonusTokens = Math.max(0, rewardCoreHpBonusTokens);
        threatPointsRequired = Math.max(100, threatPointsRequired);
        pendingInvasionMinDelaySeconds = Math.max(5, pendingInvasionMinDelaySeconds);
        // Uses the already-floored minimum, so min 900 with max 60 becomes max 900.
        pendingInvasionMaxDelaySeconds = Math.max(pendingInvasionMinDelaySeconds, pendingInvasionMaxDelaySeconds);
        coreDestructionTntRadius = Math.max(1, coreDestructionTntRadius);
        coreDestructionTntCount = Math.max(1, coreDestructionTntCount);
        coreDestructionTntFuseTicks = Math.max(1, coreDestructionTntFuseTicks);
        coreMaxHealthIncreasePerStageWin = Math.max(0, coreMaxHealthIncreasePerStageWin);
        coreOpenRadius = Math.max(1, Math.min(15, coreOpenRadius));
        coreRequiredOpenDirections = Math.max(1, Math.min(4, coreRequiredOpenDirections));
        defaultMinPlayersToStart = Math.max(1, defaultMinPlayersToStart);
    }

    /**
     * Writes the current field values as pretty-printed JSON, creating the siegecore directory
     * first when it does not exist. Any IOException, from either the directory creation or the
     * write, is discarded, so save never throws for I/O problems and load still returns its
     * config.
     */
    public void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Three waves per difficulty, with difficulty first clamped to 1 through 5; for example,
     * difficulty 7 becomes 5 and yields 15 waves.
     */
    public int wavesForDifficulty(int difficulty) {
        return clampDifficulty(difficulty) * 3;
    }

    /**
     * Infinity bases get three waves per clamped level, capped at infinityMaxWaves. Level 4 gives
     * 12, and level 10 gives 30, which caps to 15. A null base falls through to difficulty 1, or 3
     * waves.
     */
    public int wavesForBase(BaseData base) {
        if (base != null && base.infinityMode && allowInfinityMode) {
            int level = clampInfinityLevel(base.infinityLevel);
            return Math.max(1, Math.min(infinityMaxWaves, level * 3));
        }
        return wavesForDifficulty(base == null ? 1 : base.difficulty);
    }

    /**
     * Returns the clamped infinity level for active infinity bases and the clamped difficulty
     * otherwise; a null base counts as difficulty 1.
     */
    public int effectiveLevel(BaseData base) {
        if (base != null && base.infinityMode && allowInfinityMode) {
            return clampInfinityLevel(base.infinityLevel);
        }
        return clampDifficulty(base == null ? 1 : base.difficulty);
    }

    /**
     * Adds 0.10 per clamped difficulty step; difficulty 3 gives 1.3 and difficulty 5 gives 1.5.
     */
    public double damageMultiplier(int difficulty) {
        return 1.0 + clampDifficulty(difficulty) * 0.10;
    }

    /**
     * The normal path delegates to damageMultiplier. The infinity path clamps the level, adds
     * scaling only above level 5, and bounds the result between 1.1 and
     * infinityMaxDamageMultiplier. For example, level 20 gives 1.5 + 15 * 0.04 = 2.1.
     */
    public double damageMultiplierForLevel(int level, boolean infinityMode) {
        if (!infinityMode) {
            return damageMultiplier(level);
        }
        int clamped = clampInfinityLevel(level);
        // Infinity starts at 1.5x and only scales beyond level 5
        double value = 1.5 + Math.max(0, clamped - 5) * infinityDamageScalingPerLevel;
        return Math.min(infinityMaxDamageMultiplier, Math.max(1.1, value));
    }

    /**
     * The wave argument is not clamped and adds 0.015 per wave on both paths. Normal difficulty 3
     * at wave 4 gives 1 + 0.24 + 0.06 = 1.30, while infinity level 10 at wave 4 gives 1 + 0.8 +
     * 0.06 = 1.86.
     */
    public double mobHealthMultiplierForLevel(int level, int wave, boolean infinityMode) {
        if (!infinityMode) {
            return 1.0 + clampDifficulty(level) * 0.08 + wave * 0.015;
        }
        int clamped = clampInfinityLevel(level);
        return 1.0 + clamped * infinityHealthScalingPerLevel + wave * 0.015;
    }

    /**
     * Both paths start at 1.0 for level 1. For example, infinity level 11 gives 1 + 10 * 0.06 =
     * 1.6.
     */
    public double bossHealthMultiplierForLevel(int level, boolean infinityMode) {
        if (!infinityMode) {
            return 1.0 + (clampDifficulty(level) - 1) * bossHealthPerStageMultiplier;
        }
        return 1.0 + Math.max(0, clampInfinityLevel(level) - 1) * infinityBossHealthScalingPerLevel;
    }

    /**
     * Bounds a level to 1 through maxInfinityLevel; 0 and negative levels become 1.
     */
    public int clampInfinityLevel(int level) {
        return Math.max(1, Math.min(maxInfinityLevel, level));
    }

    /**
     * The normal difficulty range is fixed at 1 to 5, independent of any config field.
     */
    public int clampDifficulty(int difficulty) {
        return Math.max(1, Math.min(5, difficulty));
    }

    /**
     * Compares the class_1299 argument by identity against VanillaEntityTypes constants, and the
     * first match wins. Related variants share one value, such as the three types that return
     * threatZombieKill. Any type not listed, including null, returns threatGenericMonsterKill.
     */
    public int monsterThreatPoints(class_1299<?> type) {
        if (type == VanillaEntityTypes.ZOMBIE || type == VanillaEntityTypes.HUSK || type == VanillaEntityTypes.DROWNED) return threatZombieKill;
        if (type == VanillaEntityTypes.SKELETON || type == VanillaEntityTypes.STRAY) return threatSkeletonKill;
        if (type == VanillaEntityTypes.SPIDER || type == VanillaEntityTypes.CAVE_SPIDER) return threatSpiderKill;
        if (type == VanillaEntityTypes.CREEPER) return threatCreeperKill;
        if (type == VanillaEntityTypes.ENDERMAN) return threatEndermanKill;
        if (type == VanillaEntityTypes.PILLAGER) return threatPillagerKill;
        if (type == VanillaEntityTypes.VINDICATOR) return threatVindicatorKill;
        if (type == VanillaEntityTypes.EVOKER) return threatEvokerKill;
        if (type == VanillaEntityTypes.RAVAGER) return threatRavagerKill;
        if (type == VanillaEntityTypes.PHANTOM) return threatPhantomKill;
        if (type == VanillaEntityTypes.SILVERFISH) return countSilverfishThreat ? threatSilverfishKill : 0;
        return threatGenericMonsterKill;
    }

    /**
     * Compares the class_2248 argument by identity against class_2246 fields, with two or three
     * fields mapped to each threat value and a single field mapped to threatAncientDebris.
     * Anything else, including null, returns 0.
     */
    public int oreThreatPoints(class_2248 block) {
        if (block == class_2246.field_10418 || block == class_2246.field_29219) return threatCoalOre;
        if (block == class_2246.field_27120 || block == class_2246.field_29221) return threatCopperOre;
        if (block == class_2246.field_10212 || block == class_2246.field_29027) return threatIronOre;
        if (block == class_2246.field_10571 || block == class_2246.field_29026 || block == class_2246.field_23077) return threatGoldOre;
        if (block == class_2246.field_10080 || block == class_2246.field_29030) return threatRedstoneOre;
        if (block == class_2246.field_10090 || block == class_2246.field_29028) return threatLapisOre;
        if (block == class_2246.field_10442 || block == class_2246.field_29029) return threatDiamondOre;
        if (block == class_2246.field_10013 || block == class_2246.field_29220) return threatEmeraldOre;
        if (block == class_2246.field_22109) return threatAncientDebris;
        return 0;
    }

    /**
     * Returns the configured array itself rather than a copy, so changes to it by a caller change
     * the config. A null table yields a new empty array.
     */
    public BossLootEntry[] completionRewardLootForBase(BaseData base) {
        if (base != null && base.infinityMode && allowInfinityMode) {
            return infinity_reward_loot == null ? new BossLootEntry[0] : infinity_reward_loot;
        }
        return invasion_reward_loot == null ? new BossLootEntry[0] : invasion_reward_loot;
    }

    /**
     * Builds the token total in steps. First comes a level term, then waves, boss, elite and event
     * bonuses, then the core-health bonus, and finally the booster and core-level multipliers,
     * each rounded. For example, difficulty 3 with 9 waves, 1 boss, 2 elites, 1 event wave and 0.6
     * core health gives 45 + 9 + 4 + 2 + 3 + 10 = 73. Booster level 2 then gives 87.6, rounded to
     * 88, and core level 5 gives 91.52, rounded to 92.
     */
    public int completionRewardTokens(BaseData base, int completedWaves, int bossKills, int eliteKills, int eventWaves, double coreHealthPercent) {
        if (!siegeTokensEnabled) return 0;
        int level = effectiveLevel(base);
        int value = base != null && base.infinityMode && allowInfinityMode
                ? rewardSiegeTokensPerStage + level * rewardSiegeTokensPerInfinityLevel
                : level * rewardSiegeTokensPerStage;
        // Negative counts are treated as zero so a bad caller value cannot subtract tokens.
        value += Math.max(0, completedWaves) * Math.max(0, waveRewardSiegeTokens);
        value += Math.max(0, bossKills) * rewardBonusTokensPerBossKill;
        value += Math.max(0, eliteKills) * rewardBonusTokensPerEliteKill;
        value += Math.max(0, eventWaves) * rewardBonusTokensPerEventWave;
        if (coreHealthPercent >= rewardCoreHpBonusThreshold) value += rewardCoreHpBonusTokens;
        if (base != null && base.upgradeRewardBooster > 0) {
            // Rounding happens after each multiplier rather than once at the end.
            value = (int) Math.round(value * (1.0 + base.upgradeRewardBooster * rewardBoosterTokenBonusPerLevel));
        }
        if (coreLevelingEnabled && base != null && base.coreLevel > 1) {
            value = (int) Math.round(value * (1.0 + Math.max(0, base.coreLevel - 1) * coreLevelRewardBonusPerLevel));
        }
        // Guards the result against going below zero.
        return Math.max(0, value);
    }

    /**
     * The kind match ignores case. Any other kind, including null, falls back to the giant zombie
     * table, and null tables become a new empty array.
     */
    public BossLootEntry[] lootForBoss(String bossKind) {
        if ("ravager".equalsIgnoreCase(bossKind)) return ravager_loot == null ? new BossLootEntry[0] : ravager_loot;
        if ("wither_skeleton".equalsIgnoreCase(bossKind)) return wither_skeleton_loot == null ? new BossLootEntry[0] : wither_skeleton_loot;
        return giant_zombie_loot == null ? new BossLootEntry[0] : giant_zombie_loot;
    }

    /**
     * Trims and lowercases the value, then accepts either the two-letter or the full code for de,
     * fr, es and tr. Every other value becomes en_us.
     */
    private String normalizeLanguage(String value) {
        String language = value == null ? "en_us" : value.trim().toLowerCase();
        return switch (language) {
            case "de", "de_de" -> "de_de";
            case "fr", "fr_fr" -> "fr_fr";
            case "es", "es_es" -> "es_es";
            case "tr", "tr_tr" -> "tr_tr";
            default -> "en_us";
        };
    }

    /**
     * Edits entries in place and skips null entries. minCount is raised to 1 before maxCount is
     * compared against it, so min 0 and max 0 become 1 and 1. A blank item becomes
     * minecraft:emerald.
     */
    private void normalizeLoot(BossLootEntry[] entries) {
        if (entries == null) return;
        for (BossLootEntry entry : entries) {
            if (entry == null) continue;
            entry.minCount = Math.max(1, entry.minCount);
            entry.maxCount = Math.max(entry.minCount, entry.maxCount);
            entry.chance = Math.max(0.0, Math.min(1.0, entry.chance));
            if (entry.item == null || entry.item.isBlank()) entry.item = "minecraft:emerald";
        }
    }

    /**
     * Repairs each custom entry in place. Null entries are skipped, and the from-thresholds are
     * floored at 1, with fromStage also capped at 5. Weight and maxPerWave are floored at 1, and
     * the multipliers at 0.1. The until fields and boolean flags are left untouched.
     */
    private void normalizeCustomMobs() {
        if (customInvasionMobs == null) {
            customInvasionMobs = new CustomMobEntry[0];
            return;
        }
        for (CustomMobEntry entry : customInvasionMobs) {
            if (entry == null) continue;
            if (entry.entity == null || entry.entity.isBlank()) entry.entity = "minecraft:zombie";
            if (entry.displayName == null) entry.displayName = "";
            if (entry.displayNameKey == null) entry.displayNameKey = "";
            entry.weight = Math.max(1, entry.weight);
            entry.fromStage = Math.max(1, Math.min(5, entry.fromStage));
            entry.fromWave = Math.max(1, entry.fromWave);
            entry.fromInfinityLevel = Math.max(1, entry.fromInfinityLevel);
            entry.maxPerWave = Math.max(1, entry.maxPerWave);
            entry.healthMultiplier = Math.max(0.1, entry.healthMultiplier);
            entry.damageMultiplier = Math.max(0.1, entry.damageMultiplier);
            entry.speedMultiplier = Math.max(0.1, entry.speedMultiplier);
            if (entry.allowedEvents == null) entry.allowedEvents = new String[0];
        }
    }

    /**
     * Resolves the file as siegecore/config.json inside the Fabric config directory; save and load
     * both use this path.
     */
    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("siegecore/config.json");
    }

    /**
     * Matches ids exactly and case-sensitively; an unknown or null id returns 0.
     */
    public int upgradeMaxLevel(String id) {
        if ("core_armor".equals(id)) return upgradeCoreArmorMaxLevel;
        if ("threat_stabilizer".equals(id)) return upgradeThreatStabilizerMaxLevel;
        if ("repair_efficiency".equals(id)) return upgradeRepairEfficiencyMaxLevel;
        if ("air_defense".equals(id)) return upgradeAirDefenseMaxLevel;
        if ("reward_booster".equals(id)) return upgradeRewardBoosterMaxLevel;
        if ("emergency_shield".equals(id)) return upgradeEmergencyShieldMaxLevel;
        if ("core_regeneration".equals(id)) return upgradeCoreRegenerationMaxLevel;
        if ("wave_delay".equals(id)) return upgradeWaveDelayMaxLevel;
        if ("elite_ward".equals(id)) return upgradeEliteWardMaxLevel;
        return 0;
    }

    /**
     * The cost grows linearly with the base's current level, which is 0 when the base is null. An
     * unknown id returns Integer.MAX_VALUE, the largest int.
     */
    public int upgradeCost(BaseData base, String id) {
        int level = base == null ? 0 : base.upgradeLevel(id);
        if ("core_armor".equals(id)) return upgradeCoreArmorBaseCost + level * upgradeCoreArmorCostStep;
        if ("threat_stabilizer".equals(id)) return upgradeThreatStabilizerBaseCost + level * upgradeThreatStabilizerCostStep;
        if ("repair_efficiency".equals(id)) return upgradeRepairEfficiencyBaseCost + level * upgradeRepairEfficiencyCostStep;
        if ("air_defense".equals(id)) return upgradeAirDefenseBaseCost + level * upgradeAirDefenseCostStep;
        if ("reward_booster".equals(id)) return upgradeRewardBoosterBaseCost + level * upgradeRewardBoosterCostStep;
        if ("emergency_shield".equals(id)) return upgradeEmergencyShieldBaseCost + level * upgradeEmergencyShieldCostStep;
        if ("core_regeneration".equals(id)) return upgradeCoreRegenerationBaseCost + level * upgradeCoreRegenerationCostStep;
        if ("wave_delay".equals(id)) return upgradeWaveDelayBaseCost + level * upgradeWaveDelayCostStep;
        if ("elite_ward".equals(id)) return upgradeEliteWardBaseCost + level * upgradeEliteWardCostStep;
        return Integer.MAX_VALUE;
    }

    /**
     * A null base or negative level counts as level 0, so the multiplier is 1.0. The 0.05 floor
     * coincides with the 0.95 cap that normalize puts on the maximum reduction.
     */
    public double threatMultiplierForBase(BaseData base) {
        int level = base == null ? 0 : Math.max(0, base.upgradeThreatStabilizer);
        double reduction = Math.min(threatStabilizerMaxReduction, level * threatStabilizerReductionPerLevel);
        return Math.max(0.05, 1.0 - reduction);
    }

    /**
     * Scales the base amount by the efficiency bonus and rounds; for example, level 3 with 25
     * gives 25 * 1.45 = 36.25, rounded to 36. The result is at least 1, even for a base amount of
     * 0.
     */
    public int repairAmountForBase(BaseData base, int baseAmount) {
        int level = base == null ? 0 : Math.max(0, base.upgradeRepairEfficiency);
        return Math.max(1, (int) Math.round(baseAmount * (1.0 + level * repairEfficiencyBonusPerLevel)));
    }

    /**
     * For example, level 2 cuts the chance by 0.30, turning 0.18 into 0.126. Level 5 would cut it
     * by 0.75, but the 0.60 cap gives 0.072.
     */
    public double phantomChanceForBase(BaseData base, double baseChance) {
        int level = base == null ? 0 : Math.max(0, base.upgradeAirDefense);
        double reduction = Math.min(airDefenseMaxReduction, level * airDefensePhantomReductionPerLevel);
        return Math.max(0.0, baseChance * (1.0 - reduction));
    }

    /**
     * Rounds up, so a positive maximum keeps at least one phantom whenever the reduction is below
     * 1. For example, 4 at level 2 gives 4 * 0.7 = 2.8, which rounds up to 3.
     */
    public int maxPhantomsForBase(BaseData base, int baseMax) {
        int level = base == null ? 0 : Math.max(0, base.upgradeAirDefense);
        double reduction = Math.min(airDefenseMaxReduction, level * airDefensePhantomReductionPerLevel);
        return Math.max(0, (int) Math.ceil(baseMax * (1.0 - reduction)));
    }

    /**
     * With the defaults, level 4 gives 30 + 4 * 5 = 50 seconds. A configured 0 still returns 1
     * because of the outer floor.
     */
    public int secondsBeforeFirstWaveForBase(BaseData base) {
        int level = base == null ? 0 : Math.max(0, base.upgradeWaveDelay);
        return Math.max(1, secondsBeforeFirstWave + level * Math.max(0, waveDelayFirstWaveSecondsPerLevel));
    }

    /**
     * With the defaults, level 4 gives 90 + 4 * 10 = 130 seconds.
     */
    public int secondsBetweenWavesForBase(BaseData base) {
        int level = base == null ? 0 : Math.max(0, base.upgradeWaveDelay);
        return Math.max(1, secondsBetweenWaves + level * Math.max(0, waveDelaySecondsPerLevel));
    }

    /**
     * Converts seconds to ticks at 20 per second and never returns less than 20.
     */
    public int coreRegenerationIntervalTicks() {
        return Math.max(20, coreRegenerationIntervalSeconds * 20);
    }

    /**
     * Returns level times the HP per level, so a base with no regeneration upgrade heals 0.
     */
    public int coreRegenerationAmountForBase(BaseData base) {
        int level = base == null ? 0 : Math.max(0, base.upgradeCoreRegeneration);
        return Math.max(0, level * Math.max(0, coreRegenerationHpPerLevel));
    }

    /**
     * Reduces the given chance by the ward reduction, capped; for example, level 2 turns 0.08 into
     * 0.08 * 0.76 = 0.0608.
     */
    public double eliteChanceForBase(BaseData base, double chance) {
        int level = base == null ? 0 : Math.max(0, base.upgradeEliteWard);
        double reduction = Math.min(eliteWardMaxChanceReduction, level * eliteWardChanceReductionPerLevel);
        return Math.max(0.0, chance * (1.0 - reduction));
    }

    /**
     * Level 3 removes floor(1.5) = 1 slot, leaving 3 of the default 4. The result never goes below
     * 0.
     */
    public int maxEliteMobsPerWaveForBase(BaseData base) {
        int level = base == null ? 0 : Math.max(0, base.upgradeEliteWard);
        int reduction = (int) Math.floor(level * eliteWardMaxEliteReductionPerLevel);
        return Math.max(0, maxEliteMobsPerWave - reduction);
    }

    /**
     * Level 1 and below use the base value alone; the result is at least 1.
     */
    public int coreXpRequiredForLevel(int level) {
        return Math.max(1, coreXpRequiredBase + Math.max(0, level - 1) * coreXpRequiredPerLevel);
    }

    /**
     * Returns 0 when leveling is disabled or the base is null; for example, core level 5 adds 4 *
     * 10 = 40 HP.
     */
    public int coreLevelBonusHp(BaseData base) {
        if (!coreLevelingEnabled || base == null) return 0;
        return Math.max(0, Math.max(0, base.coreLevel - 1) * coreLevelHpBonusPerLevel);
    }

    /**
     * Same seconds-to-ticks conversion as coreRegenerationIntervalTicks, with a 20-tick floor.
     */
    public int repairPylonIntervalTicks() {
        return Math.max(20, repairPylonIntervalSeconds * 20);
    }

    /**
     * An unknown id returns Integer.MAX_VALUE.
     */
    public int defenseShopCost(String id) {
        if ("siege_barricade".equals(id)) return defenseShopBarricadeCost;
        if ("spike_trap".equals(id)) return defenseShopSpikeTrapCost;
        if ("slow_trap".equals(id)) return defenseShopSlowTrapCost;
        if ("flame_trap".equals(id)) return defenseShopFlameTrapCost;
        if ("frost_totem".equals(id)) return defenseShopFrostTotemCost;
        if ("repair_pylon".equals(id)) return defenseShopRepairPylonCost;
        return Integer.MAX_VALUE;
    }

    /**
     * An unknown id returns 0 items, while a known id returns at least 1 after normalize.
     */
    public int defenseShopCount(String id) {
        if ("siege_barricade".equals(id)) return defenseShopBarricadeCount;
        if ("spike_trap".equals(id)) return defenseShopSpikeTrapCount;
        if ("slow_trap".equals(id)) return defenseShopSlowTrapCount;
        if ("flame_trap".equals(id)) return defenseShopFlameTrapCount;
        if ("frost_totem".equals(id)) return defenseShopFrostTotemCount;
        if ("repair_pylon".equals(id)) return defenseShopRepairPylonCount;
        return 0;
    }

    /**
     * Entries in bossMilestones; the no-argument constructor lets Gson create them and keeps the
     * field initializers.
     */
    public static class BossMilestoneEntry {
        public int level = 5;
        public int wave = 10;
        public int bossCount = 2;
        public boolean infinityOnly = false;
        public boolean exactLevel = false;

        public BossMilestoneEntry() {
        }

        /**
         * Always sets infinityOnly and exactLevel to false.
         */
        public BossMilestoneEntry(int level, int wave, int bossCount) {
            this.level = level;
            this.wave = wave;
            this.bossCount = bossCount;
            this.infinityOnly = false;
            this.exactLevel = false;
        }
    }

    /**
     * One loot roll, with an item id, a count range and a chance. The fields have no initializers,
     * so an entry built by the no-argument constructor starts with a null item, zero counts and
     * zero chance until normalizeLoot raises the counts to 1 and sets the item to
     * minecraft:emerald.
     */
    public static class BossLootEntry {
        public String item;
        public int minCount;
        public int maxCount;
        public double chance;

        public BossLootEntry() {
        }

        public BossLootEntry(String item, int minCount, int maxCount, double chance) {
            this.item = item;
            this.minCount = minCount;
            this.maxCount = maxCount;
            this.chance = chance;
        }
    }

    /**
     * One custom invasion mob definition, repaired by normalizeCustomMobs. The until fields
     * default to 0 and can only be set through JSON, because the long constructor does not take
     * them.
     */
    public static class CustomMobEntry {
        public String entity = "minecraft:zombie";
        public String displayName = "";
        public String displayNameKey = "";
        public int weight = 5;
        public int fromStage = 1;
        public int fromWave = 1;
        public int fromInfinityLevel = 1;
        public int untilWave = 0;
        public int untilStage = 0;
        public int untilInfinityLevel = 0;
        public int maxPerWave = 2;
        public double healthMultiplier = 1.0;
        public double damageMultiplier = 1.0;
        public double speedMultiplier = 1.0;
        public boolean countsAsElite = false;
        public boolean countsAsBoss = false;
        public boolean flying = false;
        public String[] allowedEvents = new String[0];

        public CustomMobEntry() {
        }

        public CustomMobEntry(String entity, String displayName, String displayNameKey, int weight, int fromStage, int fromWave, int fromInfinityLevel, int maxPerWave, double healthMultiplier, double damageMultiplier, double speedMultiplier, boolean countsAsElite, boolean countsAsBoss, boolean flying, String[] allowedEvents) {
            this.entity = entity;
            this.displayName = displayName;
            this.displayNameKey = displayNameKey;
            this.weight = weight;
            this.fromStage = fromStage;
            this.fromWave = fromWave;
            this.fromInfinityLevel = fromInfinityLevel;
            this.maxPerWave = maxPerWave;
            this.healthMultiplier = healthMultiplier;
            this.damageMultiplier = damageMultiplier;
            this.speedMultiplier = speedMultiplier;
            this.countsAsElite = countsAsElite;
            this.countsAsBoss = countsAsBoss;
            this.flying = flying;
            // Stores the caller's array reference directly, so later changes to it show through
            // this entry.
            this.allowedEvents = allowedEvents;
        }
    }
}
