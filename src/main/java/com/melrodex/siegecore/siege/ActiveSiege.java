/*
 * Runs a single invasion against one base: waves of hostile mobs are spawned around the base's
 * core block and steered toward it. The siege ends in a win once the last wave is cleared, or in a
 * loss when the core block disappears or its health reaches zero. A caller builds an instance,
 * either fresh or through recovered() to resume progress stored in BaseData, then calls
 * tick(level) once per server tick until isFinished() reports true; setOfflinePaused and forceStop
 * may also be called from outside. Every tick reads and mutates shared fields (the tracked mob
 * UUIDs, boss and event state, per-wave and reward counters) and copies wave progress back into
 * BaseData so a later recovered instance can pick it up. Spawning, targeting, event effects,
 * rewards and HUD traffic all hang off tick, and win, fail and forceStop are the only paths that
 * set finished.
 */
package com.melrodex.siegecore.siege;

import com.melrodex.siegecore.SiegeCoreMod;
import com.melrodex.siegecore.block.RepairPylonBlock;
import com.melrodex.siegecore.block.SiegeDefenseBlock;
import com.melrodex.siegecore.config.SiegeConfig;
import com.melrodex.siegecore.data.BaseData;
import com.melrodex.siegecore.network.SiegeCoreNetworking;
import com.melrodex.siegecore.registry.ModBlocks;
import com.melrodex.siegecore.util.PlayerMessages;
import com.melrodex.siegecore.util.SiegeScoreboard;
import com.melrodex.siegecore.util.SiegeTexts;
import com.melrodex.siegecore.util.VanillaEntityTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1541;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

/**
 * Holds all per-invasion runtime state for one base; only the wave counters and countdown are
 * mirrored into BaseData, so everything else (events, boss modifiers, retaliation focus, reward
 * counters) is lost when an instance is recreated through recovered().
 */
public class ActiveSiege {
	private final SiegeConfig config;
	private final BaseData base;
	/**
	 * One unseeded generator serves every roll (spawn positions, mob types, events, loot), so two
	 * invasions with the same config still differ.
	 */
	private final Random random = new Random();
	/**
	 * UUIDs of every tracked siege mob, bosses included; an empty list is what the tick logic
	 * treats as "wave cleared, waiting for the next one". Entries leave only through
	 * removeDeadMobs or discardMobs.
	 */
	private final List<UUID> mobs = new ArrayList<>();
	/**
	 * Per mob, either a translation key or a "literal:" prefixed text, used to group remaining
	 * mobs by name for the HUD; mobs without an entry fall back to a key derived from their entity
	 * type.
	 */
	private final Map<UUID, String> mobDisplayKeys = new LinkedHashMap<>();
	/**
	 * Per mob, the attacker it is currently chasing and how many ticks the chase has left;
	 * maintained by updateRetaliationFocus.
	 */
	private final Map<UUID, RetaliationFocus> retaliationFocus = new LinkedHashMap<>();
	/**
	 * Per mob, the hurt timestamp that already started a focus, so one hit does not restart the
	 * chase timer on every following tick.
	 */
	private final Map<UUID, Integer> processedHurtTimestamps = new LinkedHashMap<>();
	private final class_3213 bossBar;

	/**
	 * Infinity level in infinity mode, otherwise the stage; fixed for the whole invasion and used
	 * as the scaling "level" by every formula below.
	 */
	private final int startingDifficulty;
	private final boolean infinityMode;
	private final int totalWaves;
	/**
	 * Number of waves spawned so far; 0 means the first wave has not started.
	 */
	private int currentWave = 0;
	/**
	 * Highest wave whose clear has been rewarded; kept at or below currentWave so each wave pays
	 * out once.
	 */
	private int lastClearedWave = 0;
	/**
	 * Counts down only while no mobs are tracked; spawnNextWave resets it for the gap after the
	 * wave it just spawned.
	 */
	private int ticksUntilNextWave;
	/**
	 * Shared by all mobs, so the whole horde deals at most one core hit per cooldown, not one per
	 * mob.
	 */
	private int coreAttackCooldown = 0;
	private int coreRegenerationTicker = 0;
	private int hudUpdateTicker = 0;

	private boolean finished = false;
	private boolean won = false;
	private String statusText = "Invasion starts soon";

	/**
	 * The boss shown on the boss bar; bossUuids holds every boss of the current wave, and
	 * getBossEntity promotes another living one when this one dies.
	 */
	private UUID bossUuid = null;
	private final List<UUID> bossUuids = new ArrayList<>();
	private String bossName = null;
	private String bossNameKey = null;
	private BossKind activeBossKind = null;
	private BossModifier activeBossModifier = null;
	private String bossModifierNameKey = null;
	private int bossModifierEffectTicker = 0;
	private boolean bossLootGiven = false;

	/**
	 * Per-wave caps, all reset at the start of spawnNextWave.
	 */
	private int phantomsThisWave = 0;
	private int elitesThisWave = 0;
	private int customMobsThisWave = 0;
	/**
	 * Keyed by customEntrySpawnKey, so each custom entry's maxPerWave limit is enforced
	 * separately.
	 */
	private final Map<String, Integer> customMobSpawnsThisWave = new LinkedHashMap<>();
	/**
	 * Primary and optional secondary event of the current wave; both go back to NONE when the wave
	 * is cleared.
	 */
	private InvasionEvent activeEvent = InvasionEvent.NONE;
	private InvasionEvent secondaryEvent = InvasionEvent.NONE;
	private int eventEffectTicker = 0;
	private int repairPylonTicker = 0;
	private int reattachTicker = 0;
	/**
	 * True while setOfflinePaused has frozen the mobs; the next tick undoes it.
	 */
	private boolean offlinePaused = false;
	/**
	 * Accumulated over the whole invasion and passed to completionRewardTokens on a win.
	 */
	private int rewardBossKills = 0;
	private int rewardEliteSpawns = 0;
	private int rewardEventWaves = 0;

	/**
	 * Starts a fresh invasion, discarding any saved runtime progress in BaseData.
	 */
	public ActiveSiege(SiegeConfig config, BaseData base) {
		this(config, base, false);
	}

	/**
	 * Builds an instance that resumes from the wave counters saved in BaseData, for example after
	 * a server restart.
	 */
	public static ActiveSiege recovered(SiegeConfig config, BaseData base) {
		return new ActiveSiege(config, base, true);
	}

	/**
	 * Field order matters: infinityMode must be settled before startingDifficulty picks which
	 * clamp to apply, and totalWaves must exist before restoreRuntimeProgress clamps saved waves
	 * against it.
	 */
	private ActiveSiege(SiegeConfig config, BaseData base, boolean recovered) {
		this.config = config;
		this.base = base;
		// Infinity mode needs both the base flag and the server config; if the config forbids it,
		// a base stored in infinity mode runs as a normal stage siege.
		this.infinityMode = base.infinityMode && config.allowInfinityMode;
		this.startingDifficulty = infinityMode ? config.clampInfinityLevel(base.infinityLevel) : config.clampDifficulty(base.difficulty);
		this.totalWaves = config.wavesForBase(base);
		// Seconds are converted to ticks at 20 per second, so a 30 second delay becomes 600 ticks.
		this.ticksUntilNextWave = config.secondsBeforeFirstWaveForBase(base) * 20;
		this.bossBar = new class_3213(SiegeTexts.tr("bossbar.siegecore.boss.title"), class_1259.class_1260.field_5783, class_1259.class_1261.field_5795);
		this.bossBar.method_5408(1.0f);
		this.base.active = true;

		// A core left at zero or below (for example by an earlier loss) starts at full health; any
		// stored value above the current maximum is then cut down to it.
		if (base.coreHealth <= 0) {
			base.coreHealth = maxCoreHealth();
		}
		base.coreHealth = Math.min(base.coreHealth, maxCoreHealth());

		if (recovered) {
			restoreRuntimeProgress();
		} else {
			// A fresh run wipes stale runtime fields before storing the initial countdown, so a
			// later recovery never sees progress from an older invasion.
			base.resetActiveInvasionRuntime();
			base.activeTicksUntilNextWave = ticksUntilNextWave;
		}
		// Writes the initial state into BaseData immediately, before the first tick.
		syncBaseRuntimeState();
	}

	/**
	 * Clamps saved values, current wave to 0..totalWaves and last cleared to 0..current. A saved
	 * pause between waves keeps its countdown, raised to at least 20 ticks, or 200 ticks when none
	 * was stored. A saved in-progress wave is rolled back: currentWave becomes the last cleared
	 * wave, so that wave is spawned again after 200 ticks. Example: saved current 4, cleared 3,
	 * not waiting gives currentWave 3 and the next spawn is wave 4.
	 */
	private void restoreRuntimeProgress() {
		int savedCurrentWave = Math.max(0, Math.min(base.activeCurrentWave, totalWaves));
		int savedLastClearedWave = Math.max(0, Math.min(base.activeLastClearedWave, savedCurrentWave));
		if (base.activeWaitingForWave) {
			this.currentWave = savedCurrentWave;
			this.lastClearedWave = savedLastClearedWave;
			this.ticksUntilNextWave = base.activeTicksUntilNextWave > 0 ? Math.max(20, base.activeTicksUntilNextWave) : 200;
		} else {
			this.currentWave = savedLastClearedWave;
			this.lastClearedWave = savedLastClearedWave;
			this.ticksUntilNextWave = 200;
		}
		this.statusText = currentWave <= 0 ? "Invasion recovered - first wave soon" : "Invasion recovered - next wave soon";
	}

	/**
	 * Called at the end of every unfinished tick; activeWaitingForWave is derived from the mob
	 * list, so it tells a later recovery whether a wave was in progress.
	 */
	private void syncBaseRuntimeState() {
		base.activeCurrentWave = Math.max(0, currentWave);
		base.activeLastClearedWave = Math.max(0, Math.min(lastClearedWave, currentWave));
		base.activeTicksUntilNextWave = Math.max(0, ticksUntilNextWave);
		base.activeWaitingForWave = mobs.isEmpty();
	}

	private void protectSiegeMobFromSun(class_1308 mob) {
		mob.method_20803(0);
		mob.method_5646();
		mob.method_33572(false);
	}

	/**
	 * Runs both at spawn and on every tick from updateMobOrders, so the tags, sun protection and
	 * glow are reapplied continuously; adding a tag that is already present fails without effect.
	 * Glow is only switched on here, never off.
	 */
	private void markSiegeRuntimeMob(class_1308 mob) {
		mob.method_5780("siegecore_mob");
		mob.method_5780(baseMobTag());
		SiegeDefenseBlock.markSiegeMob(mob);
		protectSiegeMobFromSun(mob);
		if (config.siegeMobGlowEnabled) {
			mob.method_5834(true);
		}
	}

	/**
	 * Characters outside letters, digits, underscore and hyphen become underscores, so the id "My
	 * Base#1" yields "siegecore_base_My_Base_1"; a null id yields "siegecore_base_unknown".
	 */
	private String baseMobTag() {
		String id = base.id == null ? "unknown" : base.id;
		return "siegecore_base_" + id.replaceAll("[^A-Za-z0-9_\\-]", "_");
	}

	/**
	 * A mob carrying this base's own tag belongs to it; any other mob's answer is the inverse of
	 * hasForeignBaseTag.
	 */
	private boolean belongsToThisBase(class_1308 mob) {
		String ownTag = baseMobTag();
		if (hasEntityTag(mob, ownTag)) {
			return true;
		}
		return !hasForeignBaseTag(mob);
	}

	// Adding a tag only succeeds when it was absent, so a successful add is undone and reported as missing.
	private boolean hasEntityTag(class_1297 entity, String tag) {
		boolean added = entity.method_5780(tag);
		if (added) {
			// Removing the tag again restores the entity to how it was, so the probe leaves no
			// trace.
			entity.method_5738(tag);
			return false;
		}
		return true;
	}

	private boolean hasForeignBaseTag(class_1297 entity) {
		return false;
	}

	/**
	 * Scans for entities tagged siegecore_mob around the core and adopts those not yet tracked,
	 * re-marking them and clearing their targets; bosses are recognised by the siegecore_boss tag.
	 * It runs whenever the config flag is set, not only for recovered sieges. Adopted bosses get
	 * no name, kind or modifier, so labels fall back to the generic ones.
	 */
	private void reattachExistingSiegeMobs(class_3218 level) {
		if (!config.reattachExistingSiegeMobsAfterRecovery) return;
		reattachTicker++;
		// With an empty list the scan runs every tick so a recovered wave is picked up before the
		// empty-list checks in tick; otherwise it runs once every 60 ticks.
		if (!mobs.isEmpty() && reattachTicker % 60 != 0) return;

		// Horizontal reach is the larger of baseRadius and maxSpawnDistance plus 64, vertical
		// reach 96 each way. Example: radius 32 and max spawn distance 48 give a 112 block reach.
		double radius = Math.max(config.baseRadius, config.maxSpawnDistance) + 64.0D;
		net.minecraft.class_238 box = new net.minecraft.class_238(base.pos()).method_1009(radius, 96.0D, radius);
		List<class_1308> existing = level.method_8390(class_1308.class, box, candidate -> hasEntityTag(candidate, "siegecore_mob"));
		for (class_1308 mob : existing) {
			if (!mob.method_5805() || !belongsToThisBase(mob)) continue;
			if (discardUnsafeFlyingSpeedMob(mob)) continue;
			UUID uuid = mob.method_5667();
			if (!mobs.contains(uuid)) {
				mobs.add(uuid);
				statusText = "Recovered existing siege mobs";
			}
			markSiegeRuntimeMob(mob);
			// Passing null means no target is allowed, so with friendly-fire prevention on, any
			// target the mob had is dropped.
			clearInvalidSiegeTarget(mob, null);
			if (hasEntityTag(mob, "siegecore_boss") && !bossUuids.contains(uuid)) {
				bossUuids.add(uuid);
				if (bossUuid == null) bossUuid = uuid;
			}
		}
	}

	/**
	 * Removes a mob that would use flying movement without the flying speed attribute and returns
	 * true so the caller skips it this tick; once it no longer resolves as alive, removeDeadMobs
	 * drops it from the list like any other vanished mob.
	 */
	private boolean discardUnsafeFlyingSpeedMob(class_1308 mob) {
		if (!config.skipCustomMobsMissingFlyingSpeed) return false;
		if (usesFlyingMoveControl(mob) && !hasFlyingSpeedAttribute(mob)) {
			SiegeCoreMod.LOGGER.warn("Removing unsafe siege mob {} because it uses FlyingMoveControl but has no minecraft:flying_speed attribute.", class_7923.field_41177.method_10221(mob.method_5864()));
			mob.method_31472();
			return true;
		}
		return false;
	}

	/**
	 * Pre-spawn form of the same check; returning true makes spawnCustomMob fail, so the wave slot
	 * falls back to an elite or vanilla mob.
	 */
	private boolean shouldSkipCustomMobMissingFlyingSpeed(class_1308 mob, SiegeConfig.CustomMobEntry entry) {
		if (!config.skipCustomMobsMissingFlyingSpeed) return false;
		if (usesFlyingMoveControl(mob) && !hasFlyingSpeedAttribute(mob)) {
			SiegeCoreMod.LOGGER.warn("Skipping custom siege mob '{}' ({}) because it uses FlyingMoveControl but has no minecraft:flying_speed attribute. This prevents a server crash.", entry.entity, class_7923.field_41177.method_10221(mob.method_5864()));
			return true;
		}
		return false;
	}

	/**
	 * Phantoms always count as flying; any other mob counts only with both flying move control and
	 * the attribute, otherwise it is steered with ground navigation.
	 */
	private boolean isFlyingSiegeMob(class_1308 mob) {
		return mob.method_5864() == VanillaEntityTypes.PHANTOM || (usesFlyingMoveControl(mob) && hasFlyingSpeedAttribute(mob));
	}

	/**
	 * Detection is by the runtime class name of the move control, so a subclass counts only if its
	 * own fully qualified name contains that text.
	 */
	private boolean usesFlyingMoveControl(class_1308 mob) {
		String controlName = mob.method_5962().getClass().getName();
		return controlName.contains("FlyingMoveControl");
	}

	/**
	 * Any error from the lookup, not just a missing attribute, is treated as "absent".
	 */
	private boolean hasFlyingSpeedAttribute(class_1308 mob) {
		try {
			return mob.method_5996(class_5134.field_23720) != null;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Only does something when friendly-fire prevention is on: then any target other than the
	 * allowed retaliation target (matched by UUID) is cleared, so mobs keep only targets this
	 * class hands them.
	 */
	private void clearInvalidSiegeTarget(class_1308 mob, class_1309 allowedRetaliationTarget) {
		if (!config.preventSiegeMobFriendlyFire) return;
		class_1309 target = mob.method_5968();
		if (target == null) return;
		if (allowedRetaliationTarget != null && target.method_5667().equals(allowedRetaliationTarget.method_5667())) return;
		mob.method_5980(null);
	}

	/**
	 * With core focus off, the mob's current target is returned and later passed to
	 * clearInvalidSiegeTarget as the allowed one, so it survives. Otherwise a new hit from a valid
	 * attacker starts a chase of at least 20 ticks. An existing chase loses one tick per call and
	 * ends when the time runs out, the target strays beyond the distance limit (at least 6
	 * blocks), or becomes invalid. Ending by time or distance also clears the mob's target.
	 */
	private class_1309 updateRetaliationFocus(class_3218 level, class_1308 mob) {
		if (!config.siegeMobsFocusCoreFirst) return mob.method_5968();
		UUID mobUuid = mob.method_5667();
		class_1309 recentAttacker = getLastHurtByMob(mob);
		int hurtTimestamp = getLastHurtByMobTimestamp(mob);
		if (recentAttacker != null && hurtTimestamp > 0 && isValidRetaliationTarget(level, mob, recentAttacker)) {
			// The MIN_VALUE default makes the first hit of a mob always count as new.
			int processedTimestamp = processedHurtTimestamps.getOrDefault(mobUuid, Integer.MIN_VALUE);
			if (processedTimestamp != hurtTimestamp) {
				processedHurtTimestamps.put(mobUuid, hurtTimestamp);
				int ticks = Math.max(20, config.siegeMobRetaliationFocusTicks);
				retaliationFocus.put(mobUuid, new RetaliationFocus(recentAttacker.method_5667(), ticks));
				return recentAttacker;
			}
		}

		// Reached when there was no new hit this tick; continues a chase already in progress, if
		// any.
		RetaliationFocus focus = retaliationFocus.get(mobUuid);
		if (focus == null) return null;
		class_1297 targetEntity = level.method_66347(focus.targetUuid());
		if (targetEntity instanceof class_1309 target && isValidRetaliationTarget(level, mob, target)) {
			double maxDistance = Math.max(6.0D, config.siegeMobRetaliationMaxDistance);
			// Compares squared distances, so a configured 16 block limit is checked against 256.
			if (mob.method_5858(target) > maxDistance * maxDistance) {
				retaliationFocus.remove(mobUuid);
				mob.method_5980(null);
				return null;
			}
			// Example: a 100 tick focus keeps the target for 100 calls, one per tick; when the
			// counter reaches 0 the focus is dropped.
			int ticksLeft = focus.ticksLeft() - 1;
			if (ticksLeft <= 0) {
				retaliationFocus.remove(mobUuid);
				mob.method_5980(null);
				return null;
			}
			retaliationFocus.put(mobUuid, new RetaliationFocus(target.method_5667(), ticksLeft));
			return target;
		}
		retaliationFocus.remove(mobUuid);
		return null;
	}

	/**
	 * The member is called first, then looked up by its other name at runtime. If neither resolves,
	 * the result is null and retaliation never triggers.
	 */
	private class_1309 getLastHurtByMob(class_1308 mob) {
		try {
			Object value = mob.method_6065();
			if (value instanceof class_1309 living) return living;
		} catch (Throwable ignored) {
		}
		try {
			// getMethod only finds public methods, inherited ones included; when none matches, the
			// exception lands in the catch and null is returned.
			java.lang.reflect.Method method = class_1309.class.getMethod("getLastAttacker");
			Object value = method.invoke(mob);
			return value instanceof class_1309 living ? living : null;
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Three sources in turn: the direct call, a reflected field with that name, and finally the
	 * mob's field_6012 when a positive hurtTime field is found. A result of 0 means no usable hit,
	 * and updateRetaliationFocus then starts no new focus.
	 */
	private int getLastHurtByMobTimestamp(class_1308 mob) {
		try {
			Object value = mob.method_6117();
			if (value instanceof Number number) return number.intValue();
		} catch (Throwable ignored) {
		}
		int lastHurtByMobTimestamp = getIntFieldDeep(mob, "lastHurtByMobTimestamp");
		if (lastHurtByMobTimestamp > 0) return lastHurtByMobTimestamp;
		int hurtTime = getIntFieldDeep(mob, "hurtTime");
		return hurtTime > 0 ? mob.field_6012 : 0;
	}

	/**
	 * Walks from the runtime class up to Object and returns the first declared field with that
	 * name holding a Number. Errors on one level only move the search to the superclass. A stored
	 * 0 cannot be told apart from "not found".
	 */
	private int getIntFieldDeep(Object target, String fieldName) {
		if (target == null) return 0;
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				Object value = field.get(target);
				if (value instanceof Number number) return number.intValue();
			} catch (Throwable ignored) {
			}
		}
		return 0;
	}

	/**
	 * Valid targets are living, not the mob itself, and either a base member player or an entity
	 * whose owner is an online base member; non-member players and unowned mobs never qualify.
	 */
	private boolean isValidRetaliationTarget(class_3218 level, class_1308 mob, class_1309 target) {
		if (target == null || !target.method_5805() || target.method_5667().equals(mob.method_5667())) return false;
		if (target instanceof class_3222 player) {
			return base.isMember(player);
		}
		UUID ownerUuid = getOwnerUuid(target);
		if (ownerUuid == null) return false;
		// The owner is looked up among connected players, so pets of offline members do not count.
		class_3222 owner = level.method_8503().method_3760().method_14602(ownerUuid);
		return owner != null && base.isMember(owner);
	}

	/**
	 * Tries two public no-argument method names reflectively; the first that returns a UUID wins,
	 * and entities with neither yield null.
	 */
	private UUID getOwnerUuid(class_1309 entity) {
		for (String methodName : java.util.List.of("getOwnerUUID", "getOwnerUuid")) {
			try {
				java.lang.reflect.Method method = entity.getClass().getMethod(methodName);
				Object value = method.invoke(entity);
				if (value instanceof UUID uuid) return uuid;
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	/**
	 * Flying mobs are steered straight at the target, 0.4 above its position, every tick. Ground
	 * mobs get a new path when method_6357 reports true, or by a 1 in 20 roll each tick. Speed is
	 * 1.15 plus 0.04 per level, so 1.35 at level 5.
	 */
	private void moveTowardRetaliationTarget(class_1308 mob, class_1309 target) {
		if (isFlyingSiegeMob(mob)) {
			mob.method_5962().method_6239(target.method_23317(), target.method_23318() + 0.4D, target.method_23321(), 1.25D);
		} else if (mob.method_5942().method_6357() || random.nextInt(20) == 0) {
			mob.method_5942().method_6335(target, 1.15D + startingDifficulty * 0.04D);
		}
	}

	/**
	 * Runs once per server tick and does nothing once finished. The order matters. The core-block
	 * check comes first. Reattach runs before removeDeadMobs so recovered mobs are tracked before
	 * the empty-list checks. The HP check comes after all effects, so damage dealt this tick can
	 * end the siege.
	 */
	public void tick(class_3218 level) {
		if (finished) {
			return;
		}

		try {
			// A missing core block ends the siege as a loss without the HP-destruction effects, so
			// no TNT is spawned.
			if (!level.method_8320(base.pos()).method_27852(ModBlocks.SIEGE_CORE)) {
				fail(level, "message.siegecore.reason.core_removed", false);
				return;
			}
			// Reaching this point means the base is being ticked again, so a pause set earlier is
			// lifted and mob AI is restored.
			if (offlinePaused) {
				setOfflinePaused(level, false);
			}
			reattachExistingSiegeMobs(level);
			removeDeadMobs(level);
			updateMobOrders(level);
			updateBossModifierEffects(level);
			updateInvasionEventEffects(level);
			updateCoreRegeneration();
			updateRepairPylons(level);
			updateHud(level);

			// A shield charge restores HP instead of ending the siege; returning skips the wave
			// logic for this tick.
			if (base.coreHealth <= 0) {
				if (tryUseEmergencyShield(level)) {
					return;
				}
				fail(level, "message.siegecore.reason.core_destroyed", true);
				return;
			}

			// Safe to call on every empty tick: handleWaveCleared pays out only once per wave.
			if (mobs.isEmpty()) {
				handleWaveCleared(level);
			}

			// Winning needs the final wave to have been spawned and every tracked mob to be gone.
			if (currentWave >= totalWaves && mobs.isEmpty()) {
				win(level);
				return;
			}

			// While any mob is tracked, the countdown is frozen.
			if (!mobs.isEmpty()) {
				return;
			}

			// The countdown is held at no less than 1 and not decremented, so it resumes where it
			// stopped once the core is open again.
			if (isCoreAccessBlocked(level)) {
				ticksUntilNextWave = Math.max(1, ticksUntilNextWave);
				statusText = currentWave <= 0 ? "Core blocked - first wave paused" : "Core blocked - next wave paused";
				return;
			}

			// Example: 600 ticks of countdown mean 30 seconds of empty ticks before the next
			// spawn.
			ticksUntilNextWave--;
			if (ticksUntilNextWave <= 0) {
				spawnNextWave(level);
				// Sets the gap that follows the wave just spawned; it only starts counting once
				// that wave is cleared.
				ticksUntilNextWave = config.secondsBetweenWavesForBase(base) * 20;
			} else {
				int seconds = getSecondsUntilNextWave();
				statusText = currentWave <= 0 ? "First wave in " + seconds + "s" : "Next wave in " + seconds + "s";
			}
		} finally {
			// Runs on early returns too. It is skipped after a finish because win, fail and
			// forceStop have reset the stored runtime, and syncing would write stale progress
			// back.
			if (!finished) {
				syncBaseRuntimeState();
			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isWon() {
		return won;
	}

	/**
	 * Ends the siege without counting a win or a loss and without any message; mobs are only
	 * discarded when despawnEnemiesOnFail is set.
	 */
	public void forceStop(class_3218 level) {
		finished = true;
		won = false;
		base.active = false;
		base.progress = 0;
		base.threatPoints = 0;
		base.invasionPending = false;
		base.pendingStartTicks = 0;
		base.resetActiveInvasionRuntime();
		bossBar.method_14094();
		hideInvasionHud(level);
		if (config.despawnEnemiesOnFail) {
			discardMobs(level);
		}
	}

	/**
	 * Does nothing when the state is unchanged. Pausing hides the bar and HUD and freezes AI;
	 * unpausing restores AI, and the HUD and bar come back through the regular updates in tick.
	 */
	public void setOfflinePaused(class_3218 level, boolean paused) {
		if (offlinePaused == paused) {
			return;
		}
		offlinePaused = paused;
		if (paused) {
			statusText = "Offline protection - invasion paused";
			bossBar.method_14094();
			hideInvasionHud(level);
		}
		// Only mobs that currently resolve in this level are frozen or released; unloaded ones
		// keep their AI state.
		for (UUID uuid : mobs) {
			class_1297 entity = level.method_66347(uuid);
			if (entity instanceof class_1308 mob) {
				trySetNoAi(mob, paused);
			}
		}
	}

	public int getCurrentWave() {
		return currentWave;
	}

	/**
	 * Counts every tracked UUID except the bar boss, so additional bosses of a multi-boss wave and
	 * mobs not yet removed by removeDeadMobs are included.
	 */
	public int getRemainingMobCount() {
		int count = 0;
		for (UUID uuid : mobs) {
			if (bossUuid != null && bossUuid.equals(uuid)) {
				continue;
			}
			count++;
		}
		return count;
	}

	public int getTotalWaves() {
		return totalWaves;
	}

	/**
	 * Rounds up to whole seconds: 21 ticks give 2, 20 give 1, 0 gives 0.
	 */
	public int getSecondsUntilNextWave() {
		return Math.max(0, (ticksUntilNextWave + 19) / 20);
	}

	public String getStatusText() {
		return statusText;
	}

	/**
	 * True only between waves with time left and waves remaining.
	 */
	public boolean isWaitingForWave() {
		return mobs.isEmpty() && ticksUntilNextWave > 0 && currentWave < totalWaves;
	}

	public boolean isBeforeFirstWave() {
		return currentWave <= 0;
	}

	public boolean isBossFightActive(class_3218 level) {
		return getBossEntity(level) != null;
	}

	public String getBossStatus(class_3218 level) {
		class_1309 boss = getBossEntity(level);
		if (boss == null) return "";
		return bossName + ": " + Math.max(0, (int) Math.ceil(boss.method_6032())) + "/" + Math.max(1, (int) Math.ceil(boss.method_6063())) + " HP";
	}

	/**
	 * Translates the stored keys and merges those that produce the same text, so two keys both
	 * rendering as "Zombie" are summed into one entry.
	 */
	public Map<String, Integer> getRemainingMobTypeCounts(class_3218 level) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> entry : getRemainingMobTypeKeyCounts(level).entrySet()) {
			String name = displayNameFromStoredKey(entry.getKey());
			counts.put(name, counts.getOrDefault(name, 0) + entry.getValue());
		}
		return counts;
	}

	/**
	 * Only living, resolvable mobs other than the bar boss are counted; insertion order follows
	 * the mob list.
	 */
	public Map<String, Integer> getRemainingMobTypeKeyCounts(class_3218 level) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (UUID uuid : mobs) {
			class_1297 entity = level.method_66347(uuid);
			if (entity instanceof class_1309 living && living.method_5805() && (bossUuid == null || !bossUuid.equals(uuid))) {
				String key = mobDisplayKeys.getOrDefault(uuid, mobDisplayNameKey(entity.method_5864()));
				counts.put(key, counts.getOrDefault(key, 0) + 1);
			}
		}
		return counts;
	}

	/**
	 * Keys with the "literal:" prefix carry finished text, so "literal:Frost Golem" becomes "Frost
	 * Golem"; other keys are translated in the server language.
	 */
	private String displayNameFromStoredKey(String key) {
		if (key != null && key.startsWith("literal:")) {
			return key.substring("literal:".length());
		}
		return SiegeTexts.raw(config.serverLanguage, key);
	}

	/**
	 * Recomputed on every call from the base and config, so core level-ups and stage wins raise
	 * the cap at once.
	 */
	private int maxCoreHealth() {
		return base.effectiveMaxHealth(config.coreMaxHealth, config.coreArmorHpPerLevel, config.coreLevelBonusHp(base));
	}

	/**
	 * The ticker only advances while the core is damaged; at full health it stops without
	 * resetting. Example: 2 HP every 100 ticks heals a core at 98 of 100 to full after 100 damaged
	 * ticks.
	 */
	private void updateCoreRegeneration() {
		int heal = config.coreRegenerationAmountForBase(base);
		if (heal <= 0 || base.coreHealth <= 0 || base.coreHealth >= maxCoreHealth()) return;
		coreRegenerationTicker++;
		if (coreRegenerationTicker < config.coreRegenerationIntervalTicks()) return;
		coreRegenerationTicker = 0;
		int before = base.coreHealth;
		base.coreHealth = Math.min(maxCoreHealth(), base.coreHealth + heal);
		if (base.coreHealth > before) {
			statusText = "Core regenerates +" + (base.coreHealth - before) + " HP";
		}
	}

	private void handleWaveCleared(class_3218 level) {
		// Skips before the first wave and for a wave already rewarded, so the payout, the heal and
		// the boss and event reset happen once per wave.
		if (currentWave <= 0 || currentWave <= lastClearedWave) return;
		lastClearedWave = currentWave;
		int beforeHeal = base.coreHealth;
		base.coreHealth = Math.min(maxCoreHealth(), base.coreHealth + config.coreHealPerClearedWave);
		String healText = base.coreHealth > beforeHeal ? " | Core +" + (base.coreHealth - beforeHeal) + " HP" : "";
		rewardWaveCleared(level);
		addCoreXp(level, config.coreXpPerClearedWave);
		bossUuid = null;
		bossUuids.clear();
		bossName = null;
		bossNameKey = null;
		activeBossKind = null;
		activeBossModifier = null;
		bossModifierNameKey = null;
		bossModifierEffectTicker = 0;
		bossLootGiven = false;
		activeEvent = InvasionEvent.NONE;
		secondaryEvent = InvasionEvent.NONE;
		eventEffectTicker = 0;
		bossBar.method_14094();
		statusText = "Wave cleared" + healText + " | +" + config.waveRewardXp + " XP, +" + config.waveRewardEmeralds + " Emerald";
	}

	/**
	 * Only blocks anything when the config demands open access to the core.
	 */
	private boolean isCoreAccessBlocked(class_3218 level) {
		return config.requireCoreAccessToStart && !hasOpenCoreAccess(level);
	}

	/**
	 * Each of the four horizontal neighbours counts as an open side when it is passable and a
	 * flood fill from it reaches the required distance. Distance is clamped to 1..15 and the
	 * needed side count to 1..4. One wide opening reachable from several neighbours counts for
	 * each of them.
	 */
	private boolean hasOpenCoreAccess(class_3218 level) {
		class_2338 core = base.pos();
		int requiredDistance = Math.max(1, Math.min(15, config.coreOpenRadius));
		int requiredOpenDirections = Math.max(1, Math.min(4, config.coreRequiredOpenDirections));
		int openDirections = 0;
		class_2350[] directions = new class_2350[] {class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039};
		for (class_2350 direction : directions) {
			class_2338 start = core.method_10093(direction);
			if (!isCoreAccessPassable(level, start)) continue;
			if (hasPathToCoreAccessEdge(level, core, start, requiredDistance)) {
				openDirections++;
			}
		}
		return openDirections >= requiredOpenDirections;
	}

	/**
	 * Breadth-first search over horizontal moves only, at the start's height, so a route that
	 * needs a step up or down is not found. Distance is the larger of the x and z offsets from the
	 * core; the fill never leaves that square.
	 */
	private boolean hasPathToCoreAccessEdge(class_3218 level, class_2338 core, class_2338 start, int requiredDistance) {
		java.util.ArrayDeque<class_2338> queue = new java.util.ArrayDeque<>();
		java.util.Set<class_2338> visited = new java.util.HashSet<>();
		queue.add(start);
		visited.add(start);
		while (!queue.isEmpty()) {
			class_2338 current = queue.poll();
			int dx = Math.abs(current.method_10263() - core.method_10263());
			int dz = Math.abs(current.method_10260() - core.method_10260());
			// Example with required distance 5: a block 5 east and 2 north of the core ends the
			// search with success.
			if (Math.max(dx, dz) >= requiredDistance) {
				return true;
			}
			for (class_2350 direction : new class_2350[] {class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039}) {
				class_2338 next = current.method_10093(direction);
				int nextDx = Math.abs(next.method_10263() - core.method_10263());
				int nextDz = Math.abs(next.method_10260() - core.method_10260());
				if (Math.max(nextDx, nextDz) > requiredDistance) continue;
				if (!visited.add(next)) continue;
				if (isCoreAccessPassable(level, next)) {
					queue.add(next);
				}
			}
		}
		return false;
	}

	/**
	 * Both the block and the one above it must be passable, giving two-high clearance.
	 */
	private boolean isCoreAccessPassable(class_3218 level, class_2338 pos) {
		return isCoreAccessBlockPassable(level, pos) && isCoreAccessBlockPassable(level, pos.method_10084());
	}

	/**
	 * Air and the siege's own defense blocks pass; other blocks pass only when they hold no fluid
	 * and either method_45474 holds or their collision shape is empty.
	 */
	private boolean isCoreAccessBlockPassable(class_3218 level, class_2338 pos) {
		net.minecraft.class_2680 state = level.method_8320(pos);
		if (state.method_26215()) return true;
		if (isIgnoredCoreAccessBlock(state)) return true;
		return state.method_26227().method_15769() && (state.method_45474() || state.method_26220(level, pos).method_1110());
	}

	/**
	 * Barricades, traps, the totem and the pylon do not count as obstruction, so placing them
	 * around the core never pauses waves.
	 */
	private boolean isIgnoredCoreAccessBlock(net.minecraft.class_2680 state) {
		return state.method_27852(ModBlocks.SIEGE_BARRICADE)
				|| state.method_27852(ModBlocks.SPIKE_TRAP)
				|| state.method_27852(ModBlocks.SLOW_TRAP)
				|| state.method_27852(ModBlocks.FLAME_TRAP)
				|| state.method_27852(ModBlocks.FROST_TOTEM)
				|| state.method_27852(ModBlocks.REPAIR_PYLON);
	}

	/**
	 * Events are picked before the mob count because extraMobCountForEvent depends on them. The
	 * final wave adds the level, clamped to 1..5, as extra mobs. Bosses are spawned after the
	 * regular mobs and on top of the count.
	 */
	private void spawnNextWave(class_3218 level) {
		currentWave++;
		phantomsThisWave = 0;
		elitesThisWave = 0;
		customMobsThisWave = 0;
		customMobSpawnsThisWave.clear();
		eventEffectTicker = 0;
		activeEvent = pickInvasionEvent(currentWave);
		secondaryEvent = pickSecondaryInvasionEvent(currentWave, activeEvent);
		int count = calculateWaveMobCount() + extraMobCountForEvent();
		boolean bossWave = isBossWave(currentWave);
		if (currentWave == totalWaves) {
			count += Math.max(1, Math.min(5, startingDifficulty));
		}

		statusText = bossWave ? "Boss wave " + currentWave + "/" + totalWaves + " starts - enemies: " + count : "Wave " + currentWave + "/" + totalWaves + " starts - enemies: " + count;
		if (activeEvent != InvasionEvent.NONE) {
			// Counts once per event, so a combined wave adds two to the reward counter.
			rewardEventWaves++;
			statusText = statusText + " | Event: " + eventDisplayText();
			if (secondaryEvent != InvasionEvent.NONE) {
				broadcastKey(level, "message.siegecore.event.combo_started", class_2561.method_43470(eventDisplayText()));
				rewardEventWaves++;
			} else {
				broadcastKey(level, "message.siegecore.event.started", class_2561.method_43471(eventDisplayNameKey(activeEvent)));
			}
			playEventSound(level, activeEvent);
			if (secondaryEvent != InvasionEvent.NONE) {
				playEventSound(level, secondaryEvent);
			}
		}

		// Each slot tries a custom mob first and falls back to an elite or normal type; a slot
		// with no spawn position stays empty, so a wave can end up smaller than the announced
		// count.
		for (int i = 0; i < count; i++) {
			SiegeConfig.CustomMobEntry customEntry = pickCustomMobEntry(currentWave, false);
			if (customEntry != null && spawnCustomMob(level, customEntry, false)) {
				continue;
			}
			EliteKind eliteKind = pickEliteKindForWave(level, currentWave);
			class_1299<? extends class_1308> type = eliteKind == null ? pickMobType(level, currentWave) : eliteEntityType(eliteKind);
			spawnMob(level, type, false, eliteKind);
		}

		if (bossWave) {
			int bosses = bossCountForCurrentWave();
			for (int i = 0; i < bosses; i++) {
				spawnBoss(level);
			}
		}

	}

	/**
	 * Returns false without spawning when the id does not resolve, no position is found, the
	 * entity is not a mob, or the flying check rejects it. Bosses skip the regular scaling. Only a
	 * successful spawn counts toward the per-wave caps.
	 */
	private boolean spawnCustomMob(class_3218 level, SiegeConfig.CustomMobEntry entry, boolean boss) {
		class_1299<?> type = resolveEntityType(entry.entity);
		if (type == null) return false;

		class_2338 spawnPos = entry.flying ? findFlyingSpawnPosition(level) : findSpawnPosition(level);
		if (spawnPos == null) return false;

		// The entity is created before the flying check, and a rejected one is simply never added
		// to the level.
		class_1297 entity = type.method_5883(level, net.minecraft.class_3730.field_16467);
		if (entity instanceof class_1308 mob) {
			if (shouldSkipCustomMobMissingFlyingSpeed(mob, entry)) return false;
			mob.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
			mob.method_5971();
			if (boss) {
				prepareCustomBossMob(mob, entry);
			} else {
				scaleMob(mob);
				applyCustomMobModifiers(mob, entry);
				prepareCustomSiegeMob(mob, entry, currentWave);
			}
			level.method_8649(mob);
			mobs.add(mob.method_5667());
			markCustomSpawned(entry);
			return true;
		}
		return false;
	}

	private void spawnMob(class_3218 level, class_1299<? extends class_1308> type, boolean boss) {
		spawnMob(level, type, boss, null);
	}

	/**
	 * A missing position or a failed creation drops this spawn silently, without a retry.
	 */
	private void spawnMob(class_3218 level, class_1299<? extends class_1308> type, boolean boss, EliteKind eliteKind) {
		class_2338 spawnPos = type == VanillaEntityTypes.PHANTOM ? findFlyingSpawnPosition(level) : findSpawnPosition(level);
		if (spawnPos == null) return;

		class_1308 mob = type.method_5883(level, net.minecraft.class_3730.field_16467);
		if (mob == null) return;

		mob.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
		mob.method_5971();
		if (boss) {
			prepareBossMob(mob);
		} else if (eliteKind != null) {
			scaleMob(mob);
			prepareEliteSiegeMob(mob, eliteKind, currentWave);
		} else {
			scaleMob(mob);
			prepareSiegeMob(mob, currentWave);
		}
		level.method_8649(mob);
		mobs.add(mob.method_5667());
	}

	/**
	 * Example: base 4, 1.5 per level at level 3, 1 per wave at wave 3 gives 4 + 4.5 + 2 = 10.5,
	 * rounded up to 11; the result is at least 1.
	 */
	private int calculateWaveMobCount() {
		double count = config.waveMobBaseCount + config.waveMobPerStageMultiplier * startingDifficulty + config.waveMobPerWaveBonus * Math.max(0, currentWave - 1);
		return Math.max(1, (int) Math.ceil(count));
	}

	/**
	 * Milestones take precedence, then the every-N rule, then the optional final-wave boss; a boss
	 * count of 0 or negative every-N value disables that rule.
	 */
	private boolean isBossWave(int wave) {
		if (!config.bossFightsEnabled) return false;
		if (milestoneBossCountForWave(wave) > 0) return true;
		boolean everyN = config.bossEveryNWaves > 0 && wave % config.bossEveryNWaves == 0;
		if (everyN) return true;
		return config.bossOnFinalWave && wave == totalWaves;
	}

	/**
	 * A custom boss is tried first; the built-in kind is used when none is picked or its spawn
	 * fails.
	 */
	private void spawnBoss(class_3218 level) {
		SiegeConfig.CustomMobEntry customBoss = pickCustomMobEntry(currentWave, true);
		if (customBoss != null && spawnCustomMob(level, customBoss, true)) {
			playBossSound(level);
			return;
		}

		BossKind kind = pickBossKind();
		class_1299<? extends class_1308> type = bossEntityType(kind);
		spawnMob(level, type, true);
		playBossSound(level);
	}

	/**
	 * The kind cycles with wave / every-N minus one. Example with every-N 5: wave 5 gives index 0
	 * (giant zombie), 10 gives 1 (ravager), 15 gives 2 (wither skeleton). Milestone or final-wave
	 * bosses off that rhythm use the same formula, and a divisor of 0 is treated as 1.
	 */
	private BossKind pickBossKind() {
		int bossIndex = Math.max(0, currentWave / Math.max(1, config.bossEveryNWaves) - 1);
		if (bossIndex % 3 == 0) return BossKind.GIANT_ZOMBIE;
		if (bossIndex % 3 == 1) return BossKind.RAVAGER;
		return BossKind.WITHER_SKELETON;
	}

	private class_1299<? extends class_1308> bossEntityType(BossKind kind) {
		if (kind == BossKind.RAVAGER) return VanillaEntityTypes.RAVAGER;
		if (kind == BossKind.WITHER_SKELETON) return VanillaEntityTypes.WITHER_SKELETON;
		return VanillaEntityTypes.ZOMBIE;
	}

	/**
	 * Bosses ignore the per-wave custom cap. Every eligible entry weighs at least 1.
	 */
	private SiegeConfig.CustomMobEntry pickCustomMobEntry(int wave, boolean boss) {
		if (!config.customInvasionMobsEnabled || config.customInvasionMobs == null || config.customInvasionMobs.length == 0) return null;
		if (!boss && customMobsThisWave >= config.maxCustomMobsPerWave) return null;

		java.util.List<SiegeConfig.CustomMobEntry> eligible = new java.util.ArrayList<>();
		int totalWeight = 0;
		for (SiegeConfig.CustomMobEntry entry : config.customInvasionMobs) {
			if (!isCustomMobEntryAllowed(entry, wave, boss)) continue;
			int weight = Math.max(1, entry.weight);
			eligible.add(entry);
			totalWeight += weight;
		}
		if (eligible.isEmpty() || totalWeight <= 0) return null;

		// Vanilla competes as one more weight. Example: custom weights 3 and 2 with vanilla 5 roll
		// 0..9; 0-2 picks the first, 3-4 the second, 5-9 returns null for a vanilla mob.
		if (config.customMobWeightedAgainstVanilla) {
			int vanillaWeight = boss ? config.customBossVanillaWeight : config.customMobVanillaWeight;
			int rollBound = totalWeight + Math.max(0, vanillaWeight);
			if (rollBound <= 0) return null;
			int roll = random.nextInt(rollBound);
			if (roll >= totalWeight) return null;
			return pickWeightedCustomEntry(eligible, roll);
		}

		// Otherwise a flat chance gates the pick; for regular mobs it grows per level above 1 and
		// is capped by customMobMaxSpawnChance, while the boss chance is used as configured.
		double chance = boss ? config.customBossMobChance : config.customMobSpawnChance;
		if (!boss) {
			if (infinityMode) {
				chance += Math.max(0, startingDifficulty - 1) * config.customMobSpawnChancePerInfinityLevel;
			} else {
				chance += Math.max(0, startingDifficulty - 1) * config.customMobSpawnChancePerStage;
			}
			chance = Math.max(0.0D, Math.min(config.customMobMaxSpawnChance, chance));
		}
		if (random.nextDouble() >= chance) return null;
		return pickWeightedCustomEntry(eligible, random.nextInt(totalWeight));
	}

	/**
	 * Subtracts each entry's weight from the roll until it drops below zero; the last entry is
	 * returned only if the roll reached the summed weights.
	 */
	private SiegeConfig.CustomMobEntry pickWeightedCustomEntry(java.util.List<SiegeConfig.CustomMobEntry> eligible, int roll) {
		for (SiegeConfig.CustomMobEntry entry : eligible) {
			roll -= Math.max(1, entry.weight);
			if (roll < 0) return entry;
		}
		return eligible.get(eligible.size() - 1);
	}

	/**
	 * An entry must match the boss flag, the wave window, the stage or infinity window for the
	 * current mode and, for regular mobs, its own per-wave limit; an upper bound of 0 or less
	 * means no limit.
	 */
	private boolean isCustomMobEntryAllowed(SiegeConfig.CustomMobEntry entry, int wave, boolean boss) {
		if (entry == null || entry.entity == null || entry.entity.isBlank()) return false;
		if (entry.countsAsBoss != boss) return false;
		if (wave < entry.fromWave) return false;
		if (entry.untilWave > 0 && wave > entry.untilWave) return false;
		if (infinityMode) {
			if (startingDifficulty < entry.fromInfinityLevel) return false;
			if (entry.untilInfinityLevel > 0 && startingDifficulty > entry.untilInfinityLevel) return false;
		} else {
			if (startingDifficulty < entry.fromStage) return false;
			if (entry.untilStage > 0 && startingDifficulty > entry.untilStage) return false;
		}
		if (!boss) {
			String key = customEntrySpawnKey(entry);
			if (customMobSpawnsThisWave.getOrDefault(key, 0) >= Math.max(1, entry.maxPerWave)) return false;
		}
		return isCustomMobAllowedForEvent(entry);
	}

	/**
	 * Compares only the primary event, by its lowercase enum name or "none"; the secondary event
	 * is not considered. An empty list allows every wave.
	 */
	private boolean isCustomMobAllowedForEvent(SiegeConfig.CustomMobEntry entry) {
		if (entry.allowedEvents == null || entry.allowedEvents.length == 0) return true;
		String eventName = activeEvent == InvasionEvent.NONE ? "none" : activeEvent.name().toLowerCase(Locale.ROOT);
		for (String allowed : entry.allowedEvents) {
			if (allowed != null && allowed.equalsIgnoreCase(eventName)) return true;
		}
		return false;
	}

	/**
	 * Boss entries are not counted, so they neither use up the per-wave cap nor add elite rewards.
	 */
	private void markCustomSpawned(SiegeConfig.CustomMobEntry entry) {
		if (entry == null || entry.countsAsBoss) return;
		customMobsThisWave++;
		String key = customEntrySpawnKey(entry);
		customMobSpawnsThisWave.put(key, customMobSpawnsThisWave.getOrDefault(key, 0) + 1);
		if (entry.countsAsElite) {
			rewardEliteSpawns++;
		}
	}

	/**
	 * The key combines entity id and both name fields, so the same entity listed under two names
	 * has separate limits.
	 */
	private String customEntrySpawnKey(SiegeConfig.CustomMobEntry entry) {
		return (entry.entity == null ? "" : entry.entity) + "|" + (entry.displayNameKey == null ? "" : entry.displayNameKey) + "|" + (entry.displayName == null ? "" : entry.displayName);
	}

	/**
	 * Gated by the per-wave cap, the level threshold for the current mode and the starting wave.
	 * The chance grows with levels above the threshold, gets the surge bonus, is capped, then
	 * adjusted per base. Counters rise when a kind is picked, even if its spawn later fails.
	 */
	private EliteKind pickEliteKindForWave(class_3218 level, int wave) {
		if (!config.eliteMobsEnabled) return null;
		if (elitesThisWave >= config.maxEliteMobsPerWaveForBase(base)) return null;
		int levelValue = startingDifficulty;
		boolean allowed = infinityMode ? levelValue >= config.eliteFromInfinityLevel : levelValue >= config.eliteFromStage;
		if (!allowed || wave < config.eliteFromWave) return null;

		double chance = config.eliteSpawnChance;
		if (infinityMode) {
			chance += Math.max(0, levelValue - config.eliteFromInfinityLevel) * config.eliteSpawnChancePerInfinityLevel;
		} else {
			chance += Math.max(0, levelValue - config.eliteFromStage) * config.eliteSpawnChancePerStage;
		}
		if (hasEvent(InvasionEvent.ELITE_SURGE)) {
			chance += config.eliteSurgeBonusChance;
		}
		// The cap is applied before eliteChanceForBase, so the per-base adjustment works on the
		// already capped value.
		chance = config.eliteChanceForBase(base, Math.max(0.0D, Math.min(config.eliteMaxSpawnChance, chance)));
		if (random.nextDouble() >= chance) return null;

		java.util.List<EliteKind> choices = new java.util.ArrayList<>();
		// Daytime allows the raider elites, night the zombie ones; the flame skeleton is always
		// possible and the storm phantom only while the phantom cap allows.
		boolean day = isDayCycle();
		if (day) {
			choices.add(EliteKind.BRUTE_PILLAGER);
			choices.add(EliteKind.BERSERKER_VINDICATOR);
		} else {
			choices.add(EliteKind.ARMORED_ZOMBIE);
			choices.add(EliteKind.PLAGUE_ZOMBIE);
		}
		choices.add(EliteKind.FLAME_SKELETON);
		if (wave >= config.phantomFromWave && phantomsThisWave < config.maxPhantomsForBase(base, config.maxPhantomsPerWave)) {
			choices.add(EliteKind.STORM_PHANTOM);
		}
		EliteKind picked = choices.get(random.nextInt(choices.size()));
		if (picked == EliteKind.STORM_PHANTOM) {
			phantomsThisWave++;
		}
		elitesThisWave++;
		rewardEliteSpawns++;
		return picked;
	}

	/**
	 * Both zombie elites map to the zombie type; the kind only changes their stats and gear.
	 */
	private class_1299<? extends class_1308> eliteEntityType(EliteKind kind) {
		if (kind == EliteKind.BERSERKER_VINDICATOR) return VanillaEntityTypes.VINDICATOR;
		if (kind == EliteKind.FLAME_SKELETON) return VanillaEntityTypes.SKELETON;
		if (kind == EliteKind.STORM_PHANTOM) return VanillaEntityTypes.PHANTOM;
		if (kind == EliteKind.BRUTE_PILLAGER) return VanillaEntityTypes.PILLAGER;
		return VanillaEntityTypes.ZOMBIE;
	}

	/**
	 * Checks run in a fixed order, each with its own roll, and the first hit wins: event phantoms,
	 * normal phantoms, event mobs, ravagers, then by day a 72 percent raider branch. The rest use
	 * one roll with cumulative thresholds; at level 1 a roll of 0.30 gives a zombie, since husk
	 * and stray need level 2. Rolls above 0.96 give cave spiders only at level 4 or more, and
	 * spiders otherwise.
	 */
	private class_1299<? extends class_1308> pickMobType(class_3218 level, int wave) {
		boolean day = isDayCycle();

		if (hasEvent(InvasionEvent.SKY_ATTACK) && wave >= config.phantomFromWave && phantomsThisWave < config.maxPhantomsForBase(base, config.maxPhantomsPerWave + config.skyAttackExtraPhantoms) && random.nextDouble() < config.phantomChanceForBase(base, config.skyAttackPhantomChance)) {
			phantomsThisWave++;
			return VanillaEntityTypes.PHANTOM;
		}

		if (wave >= config.phantomFromWave && phantomsThisWave < config.maxPhantomsForBase(base, config.maxPhantomsPerWave) && random.nextDouble() < config.phantomChanceForBase(base, config.phantomSpawnChance)) {
			phantomsThisWave++;
			return VanillaEntityTypes.PHANTOM;
		}

		// Blood moon hands the slot to the undead table.
		if (hasEvent(InvasionEvent.BLOOD_MOON) && random.nextDouble() < config.bloodMoonUndeadChance) {
			return pickUndeadMob(startingDifficulty);
		}

		if (hasEvent(InvasionEvent.SIEGE_BREAKER)) {
			if (wave >= config.ravagerFromWave && random.nextDouble() < config.siegeBreakerRavagerChance) {
				return VanillaEntityTypes.RAVAGER;
			}
			if (random.nextDouble() < config.siegeBreakerVindicatorChance) {
				return VanillaEntityTypes.VINDICATOR;
			}
		}

		if (hasEvent(InvasionEvent.ARROW_RAIN) && random.nextDouble() < config.arrowRainRangedChance) {
			return (!random.nextBoolean() && day) ? VanillaEntityTypes.PILLAGER : VanillaEntityTypes.SKELETON;
		}

		if (wave >= config.ravagerFromWave && random.nextDouble() < config.ravagerSpawnChance) {
			return VanillaEntityTypes.RAVAGER;
		}

		// Evokers need both the stage and wave thresholds; vindicators appear from level 2 on a 35
		// percent roll.
		if (day && random.nextDouble() < 0.72D) {
			if (startingDifficulty >= config.evokerFromStage && wave >= config.evokerFromWave && random.nextDouble() < config.evokerSpawnChance) {
				return VanillaEntityTypes.EVOKER;
			}
			if (startingDifficulty >= 2 && random.nextDouble() < 0.35D) {
				return VanillaEntityTypes.VINDICATOR;
			}
			return VanillaEntityTypes.PILLAGER;
		}

		double roll = random.nextDouble();
		if (startingDifficulty >= 3 && wave > 4 && roll < 0.08D) {
			return VanillaEntityTypes.WITCH;
		}
		if (startingDifficulty >= 2 && roll < 0.22D) {
			return VanillaEntityTypes.HUSK;
		}
		if (startingDifficulty >= 2 && roll < 0.38D) {
			return VanillaEntityTypes.STRAY;
		}
		if (roll < 0.58D) {
			return VanillaEntityTypes.ZOMBIE;
		}
		if (roll < 0.82D) {
			return VanillaEntityTypes.SKELETON;
		}
		if (roll > 0.96D && startingDifficulty >= 4) {
			return VanillaEntityTypes.CAVE_SPIDER;
		}
		return VanillaEntityTypes.SPIDER;
	}

	/**
	 * Cumulative thresholds on one roll: under 0.15 wither skeleton (level 3+), under 0.35 husk
	 * and under 0.55 stray (level 2+), under 0.78 zombie, skeleton otherwise.
	 */
	private class_1299<? extends class_1308> pickUndeadMob(int difficulty) {
		double roll = random.nextDouble();
		if (difficulty >= 3 && roll < 0.15D) return VanillaEntityTypes.WITHER_SKELETON;
		if (difficulty >= 2 && roll < 0.35D) return VanillaEntityTypes.HUSK;
		if (difficulty >= 2 && roll < 0.55D) return VanillaEntityTypes.STRAY;
		if (roll < 0.78D) return VanillaEntityTypes.ZOMBIE;
		return VanillaEntityTypes.SKELETON;
	}

	/**
	 * Example: base chance 0.2 and 0.05 per level at level 4 with the threshold at 2 gives 0.3,
	 * capped by invasionEventMaxChance; the event is then drawn uniformly from eventPool.
	 */
	private InvasionEvent pickInvasionEvent(int wave) {
		if (!config.invasionEventsEnabled) return InvasionEvent.NONE;
		if (wave < config.invasionEventFromWave) return InvasionEvent.NONE;
		int levelValue = startingDifficulty;
		boolean allowed = infinityMode ? levelValue >= config.invasionEventFromInfinityLevel : levelValue >= config.invasionEventFromStage;
		if (!allowed) return InvasionEvent.NONE;
		double chance = config.invasionEventChance;
		if (infinityMode) {
			chance += Math.max(0, levelValue - config.invasionEventFromInfinityLevel) * config.invasionEventChancePerInfinityLevel;
		} else {
			chance += Math.max(0, levelValue - config.invasionEventFromStage) * config.invasionEventChancePerStage;
		}
		chance = Math.max(0.0D, Math.min(config.invasionEventMaxChance, chance));
		if (random.nextDouble() >= chance) {
			return InvasionEvent.NONE;
		}
		InvasionEvent[] values = eventPool();
		return values[random.nextInt(values.length)];
	}

	/**
	 * Only infinity runs with both enhanced events and combinations enabled can roll a second
	 * event. Up to 12 draws avoid repeating the primary and avoid BOSS_RUSH; if all fail, none is
	 * added.
	 */
	private InvasionEvent pickSecondaryInvasionEvent(int wave, InvasionEvent primary) {
		if (!config.enhancedInvasionEventsEnabled || !config.eventCombinationsEnabled || primary == InvasionEvent.NONE || !infinityMode) {
			return InvasionEvent.NONE;
		}
		if (startingDifficulty < config.eventCombinationFromInfinityLevel) return InvasionEvent.NONE;
		double chance = config.eventCombinationChance + Math.max(0, startingDifficulty - config.eventCombinationFromInfinityLevel) * config.eventCombinationChancePerInfinityLevel;
		chance = Math.max(0.0D, Math.min(config.eventCombinationMaxChance, chance));
		if (random.nextDouble() >= chance) return InvasionEvent.NONE;
		InvasionEvent[] values = eventPool();
		for (int tries = 0; tries < 12; tries++) {
			InvasionEvent event = values[random.nextInt(values.length)];
			if (event != primary && event != InvasionEvent.BOSS_RUSH) {
				return event;
			}
		}
		return InvasionEvent.NONE;
	}

	/**
	 * Six events are always present; BOSS_RUSH is added only when enabled and the level threshold
	 * for the current mode is met.
	 */
	private InvasionEvent[] eventPool() {
		java.util.List<InvasionEvent> values = new java.util.ArrayList<>();
		values.add(InvasionEvent.BLOOD_MOON);
		values.add(InvasionEvent.DARK_FOG);
		values.add(InvasionEvent.SKY_ATTACK);
		values.add(InvasionEvent.SIEGE_BREAKER);
		values.add(InvasionEvent.ARROW_RAIN);
		values.add(InvasionEvent.ELITE_SURGE);
		if (config.bossRushEventEnabled && (infinityMode ? startingDifficulty >= config.bossRushFromInfinityLevel : startingDifficulty >= config.bossRushFromStage)) {
			values.add(InvasionEvent.BOSS_RUSH);
		}
		return values.toArray(new InvasionEvent[0]);
	}

	private boolean hasEvent(InvasionEvent event) {
		return activeEvent == event || secondaryEvent == event;
	}

	private String eventDisplayText() {
		if (activeEvent == InvasionEvent.NONE) return SiegeTexts.raw(config.serverLanguage, "event.siegecore.none");
		String primary = SiegeTexts.raw(config.serverLanguage, eventDisplayNameKey(activeEvent));
		if (secondaryEvent == InvasionEvent.NONE) return primary;
		return primary + " + " + SiegeTexts.raw(config.serverLanguage, eventDisplayNameKey(secondaryEvent));
	}

	/**
	 * A combination is sent as literal text already translated in the server language, because no
	 * single key names the pair.
	 */
	private String eventDisplayPayloadKey() {
		if (activeEvent == InvasionEvent.NONE) return "event.siegecore.none";
		if (secondaryEvent == InvasionEvent.NONE) return eventDisplayNameKey(activeEvent);
		return "literal:" + eventDisplayText();
	}

	/**
	 * Boss rush draws uniformly between min and max inclusive, so min 2 and max 4 give 2, 3 or 4;
	 * a larger milestone count overrides it.
	 */
	private int bossCountForCurrentWave() {
		int bosses = 1;
		if (hasEvent(InvasionEvent.BOSS_RUSH)) {
			int min = Math.max(1, config.bossRushMinBosses);
			int max = Math.max(min, config.bossRushMaxBosses);
			bosses = min + random.nextInt(max - min + 1);
		}
		int milestoneBosses = milestoneBossCountForWave(currentWave);
		return Math.max(bosses, milestoneBosses);
	}

	/**
	 * Entries must match the wave exactly and the level exactly or at least, depending on
	 * exactLevel; infinity-only entries are skipped outside infinity mode. The largest matching
	 * count wins.
	 */
	private int milestoneBossCountForWave(int wave) {
		if (!config.milestoneBossFightsEnabled || config.bossMilestones == null || config.bossMilestones.length == 0) return 0;
		int level = startingDifficulty;
		int bosses = 0;
		for (SiegeConfig.BossMilestoneEntry entry : config.bossMilestones) {
			if (entry == null || entry.wave != wave || entry.bossCount <= 0) continue;
			if (entry.infinityOnly && !infinityMode) continue;
			boolean levelMatches = entry.exactLevel ? level == entry.level : level >= entry.level;
			if (!levelMatches) continue;
			bosses = Math.max(bosses, entry.bossCount);
		}
		return bosses;
	}

	/**
	 * Only the first matching branch applies, so sky attack takes precedence; the other three
	 * events add half the level with a floor of 1, so level 5 adds 2.
	 */
	private int extraMobCountForEvent() {
		if (hasEvent(InvasionEvent.SKY_ATTACK)) return Math.max(1, config.skyAttackExtraPhantoms);
		if (hasEvent(InvasionEvent.BLOOD_MOON) || hasEvent(InvasionEvent.SIEGE_BREAKER) || hasEvent(InvasionEvent.ARROW_RAIN)) return Math.max(1, startingDifficulty / 2);
		return 0;
	}

	/**
	 * When blood moon and dark fog are combined, only the blood moon multiplier applies.
	 */
	private double eventHealthMultiplier() {
		if (hasEvent(InvasionEvent.BLOOD_MOON)) return config.bloodMoonHealthMultiplier;
		if (hasEvent(InvasionEvent.DARK_FOG)) return config.darkFogHealthMultiplier;
		return 1.0D;
	}

	private double eventDamageMultiplier() {
		if (hasEvent(InvasionEvent.BLOOD_MOON)) return config.bloodMoonDamageMultiplier;
		return 1.0D;
	}

	private String eventDisplayNameKey(InvasionEvent event) {
		if (event == InvasionEvent.BLOOD_MOON) return "event.siegecore.blood_moon";
		if (event == InvasionEvent.DARK_FOG) return "event.siegecore.dark_fog";
		if (event == InvasionEvent.SKY_ATTACK) return "event.siegecore.sky_attack";
		if (event == InvasionEvent.SIEGE_BREAKER) return "event.siegecore.siege_breaker";
		if (event == InvasionEvent.ARROW_RAIN) return "event.siegecore.arrow_rain";
		if (event == InvasionEvent.ELITE_SURGE) return "event.siegecore.elite_surge";
		if (event == InvasionEvent.BOSS_RUSH) return "event.siegecore.boss_rush";
		return "event.siegecore.none";
	}

	/**
	 * Plays through a server command so that every player within the radius (at least 48 blocks)
	 * of the core hears it.
	 */
	private void playEventSound(class_3218 level, InvasionEvent event) {
		class_2338 pos = base.pos();
		int radius = Math.max(config.baseRadius, 48);
		String sound = event == InvasionEvent.BLOOD_MOON ? "minecraft:entity.wither.spawn"
				: event == InvasionEvent.DARK_FOG ? "minecraft:ambient.cave"
				: event == InvasionEvent.SKY_ATTACK ? "minecraft:entity.phantom.swoop"
				: event == InvasionEvent.SIEGE_BREAKER ? "minecraft:entity.ravager.roar"
				: event == InvasionEvent.ARROW_RAIN ? "minecraft:item.crossbow.loading_end"
				: event == InvasionEvent.BOSS_RUSH ? "minecraft:entity.ender_dragon.growl"
				: "minecraft:entity.evoker.prepare_attack";
		SiegeScoreboard.run(level.method_8503(), "execute positioned " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " run playsound " + sound + " master @a[distance=.." + radius + "] " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " 1 0.8");
	}

	/**
	 * The registry lookup is called first, then two more method names are tried reflectively; the
	 * first entity type found wins. null makes the custom spawn fail and fall back.
	 */
	private class_1299<?> resolveEntityType(String rawId) {
		class_2960 id = parseIdentifier(rawId);
		if (id == null) return null;
		try {
			Object result = class_7923.field_41177.method_17966(id);
			if (result instanceof java.util.Optional<?> optional && optional.isPresent() && optional.get() instanceof class_1299<?> type) return type;
		} catch (Exception ignored) {
		}
		try {
			java.lang.reflect.Method method = class_7923.field_41177.getClass().getMethod("getValue", class_2960.class);
			Object result = method.invoke(class_7923.field_41177, id);
			if (result instanceof class_1299<?> type) return type;
		} catch (Exception ignored) {
		}
		try {
			java.lang.reflect.Method method = class_7923.field_41177.getClass().getMethod("get", class_2960.class);
			Object result = method.invoke(class_7923.field_41177, id);
			return result instanceof class_1299<?> type ? type : null;
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Trims and lowercases; without a colon the "minecraft" namespace is assumed, so "Zombie"
	 * becomes minecraft:zombie, while ":x" or "x:" give null. Exceptions from the identifier
	 * constructor also give null.
	 */
	private class_2960 parseIdentifier(String rawId) {
		if (rawId == null || rawId.isBlank()) return null;
		String value = rawId.trim().toLowerCase(Locale.ROOT);
		int separator = value.indexOf(':');
		try {
			if (separator < 0) return class_2960.method_60655("minecraft", value);
			String namespace = value.substring(0, separator);
			String path = value.substring(separator + 1);
			if (namespace.isBlank() || path.isBlank()) return null;
			return class_2960.method_60655(namespace, path);
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	private class_2561 customDisplayComponent(SiegeConfig.CustomMobEntry entry, class_1299<?> fallbackType) {
		if (entry.displayNameKey != null && !entry.displayNameKey.isBlank()) {
			return class_2561.method_43471(entry.displayNameKey);
		}
		return class_2561.method_43470(customDisplayText(entry, fallbackType));
	}

	/**
	 * Same precedence as customDisplayComponent, but stored as a string: the key itself, or
	 * "literal:" plus the plain text.
	 */
	private String customDisplayKey(SiegeConfig.CustomMobEntry entry, class_1299<?> fallbackType) {
		if (entry.displayNameKey != null && !entry.displayNameKey.isBlank()) {
			return entry.displayNameKey;
		}
		return "literal:" + customDisplayText(entry, fallbackType);
	}

	/**
	 * Order is explicit name, then a name derived from the entity id's path, then the translated
	 * vanilla name. Example: "mymod:frost-golem" becomes "Frost Golem".
	 */
	private String customDisplayText(SiegeConfig.CustomMobEntry entry, class_1299<?> fallbackType) {
		if (entry.displayName != null && !entry.displayName.isBlank()) {
			return entry.displayName;
		}
		if (entry.entity != null && !entry.entity.isBlank()) {
			String id = entry.entity;
			int separator = id.indexOf(':');
			String path = separator >= 0 ? id.substring(separator + 1) : id;
			return humanizeId(path);
		}
		return SiegeTexts.raw(config.serverLanguage, mobDisplayNameKey(fallbackType));
	}

	/**
	 * Hyphens are treated like underscores, empty parts are skipped and each part gets a capital
	 * first letter, so "giant_frost__golem" becomes "Giant Frost Golem"; an empty result falls
	 * back to "Custom Mob".
	 */
	private String humanizeId(String value) {
		if (value == null || value.isBlank()) return "Custom Mob";
		String[] parts = value.replace('-', '_').split("_");
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			if (part.isBlank()) continue;
			if (!builder.isEmpty()) builder.append(' ');
			builder.append(Character.toUpperCase(part.charAt(0)));
			if (part.length() > 1) builder.append(part.substring(1));
		}
		return builder.isEmpty() ? "Custom Mob" : builder.toString();
	}

	// Day and night alternate every ten minutes of real time.
	private boolean isDayCycle() {
		return (System.currentTimeMillis() / 600000L) % 2L == 0L;
	}

	/**
	 * Distance ranges from the larger of 12 and half the minimum spawn distance up to the maximum;
	 * with 24 and 40 that is 12..40. Height is the hover height above ground (clamped 5..24) but
	 * at least 8 above the core. Unloaded chunks are skipped. After 24 failed tries it falls back
	 * to a ground position.
	 */
	private class_2338 findFlyingSpawnPosition(class_3218 level) {
		class_2338 core = base.pos();
		for (int tries = 0; tries < 24; tries++) {
			double angle = random.nextDouble() * Math.PI * 2.0D;
			int distance = Math.max(12, config.minSpawnDistance / 2) + random.nextInt(Math.max(1, config.maxSpawnDistance - Math.max(12, config.minSpawnDistance / 2) + 1));
			int x = core.method_10263() + (int) Math.floor(Math.cos(angle) * distance);
			int z = core.method_10260() + (int) Math.floor(Math.sin(angle) * distance);
			int groundY = level.method_8624(net.minecraft.class_2902.class_2903.field_13203, x, z);
			int hoverHeight = Math.max(5, Math.min(24, config.flyingSpawnHeightAboveGround));
			int y = Math.max(groundY + hoverHeight, core.method_10264() + 8);
			int chunkX = x >> 4;
			int chunkZ = z >> 4;
			if (!level.method_8393(chunkX, chunkZ)) continue;
			class_2338 pos = new class_2338(x, y, z);
			if (isSafeFlyingSpawnPosition(level, pos, groundY)) return pos;
		}
		return findSpawnPosition(level);
	}

	/**
	 * Up to 24 random points in the ring between min and max spawn distance, each placed at the
	 * height method_8624 reports; null when no try succeeds, which makes the caller skip the
	 * spawn.
	 */
	private class_2338 findSpawnPosition(class_3218 level) {
		class_2338 core = base.pos();
		for (int tries = 0; tries < 24; tries++) {
			double angle = random.nextDouble() * Math.PI * 2.0D;
			int distance = config.minSpawnDistance + random.nextInt(Math.max(1, config.maxSpawnDistance - config.minSpawnDistance + 1));
			int x = core.method_10263() + (int) Math.floor(Math.cos(angle) * distance);
			int z = core.method_10260() + (int) Math.floor(Math.sin(angle) * distance);
			int y = level.method_8624(net.minecraft.class_2902.class_2903.field_13203, x, z);
			class_2338 pos = new class_2338(x, y, z);
			int chunkX = x >> 4;
			int chunkZ = z >> 4;
			if (!level.method_8393(chunkX, chunkZ)) continue;
			if (isSafeGroundSpawnPosition(level, pos)) return pos;
		}
		return null;
	}

	/**
	 * Feet and head blocks must be air without fluid.
	 */
	private boolean isSafeGroundSpawnPosition(class_3218 level, class_2338 pos) {
		net.minecraft.class_2680 feet = level.method_8320(pos);
		net.minecraft.class_2680 head = level.method_8320(pos.method_10084());
		net.minecraft.class_2680 below = level.method_8320(pos.method_10074());
		if (!feet.method_26215() || !head.method_26215()) return false;
		if (!feet.method_26227().method_15769() || !head.method_26227().method_15769()) return false;
		// With fluid prevention on, the block below must also be fluid-free and not air, so the
		// mob stands on something.
		if (config.preventFluidSpawns && (!below.method_26227().method_15769() || below.method_26215())) return false;
		return true;
	}

	private boolean isSafeFlyingSpawnPosition(class_3218 level, class_2338 pos, int groundY) {
		net.minecraft.class_2680 current = level.method_8320(pos);
		net.minecraft.class_2680 head = level.method_8320(pos.method_10084());
		if (!current.method_26215() || !head.method_26215()) return false;
		if (!current.method_26227().method_15769() || !head.method_26227().method_15769()) return false;
		if (config.preventFluidSpawns) {
			class_2338 surface = new class_2338(pos.method_10263(), groundY - 1, pos.method_10260());
			if (!level.method_8320(surface).method_26227().method_15769()) return false;
		}
		return true;
	}

	/**
	 * Regular mobs get the shared marking, an event tag when an event runs, a name built from
	 * type, wave and level, and zero drop chance for every equipment slot.
	 */
	private void prepareSiegeMob(class_1308 mob, int wave) {
		markSiegeRuntimeMob(mob);
		if (activeEvent != InvasionEvent.NONE) {
			mob.method_5780("siegecore_event_" + activeEvent.name().toLowerCase(Locale.ROOT));
		}

		String nameKey = mobDisplayNameKey(mob.method_5864());
		mobDisplayKeys.put(mob.method_5667(), nameKey);
		mob.method_5665(class_2561.method_43469("entity.siegecore.mob.name", class_2561.method_43471(nameKey), wave, startingDifficulty));
		mob.method_5880(true);
		for (class_1304 slot : class_1304.values()) {
			mob.method_5946(slot, 0.0f);
		}
	}

	/**
	 * Custom mobs get the extra custom tag, the elite tag when flagged, and an elite or regular
	 * name pattern; their display key is stored for the HUD counts.
	 */
	private void prepareCustomSiegeMob(class_1308 mob, SiegeConfig.CustomMobEntry entry, int wave) {
		markSiegeRuntimeMob(mob);
		mob.method_5780("siegecore_custom_mob");
		if (entry.countsAsElite) {
			mob.method_5780("siegecore_elite");
		}
		if (activeEvent != InvasionEvent.NONE) {
			mob.method_5780("siegecore_event_" + activeEvent.name().toLowerCase(Locale.ROOT));
		}

		String displayKey = customDisplayKey(entry, mob.method_5864());
		mobDisplayKeys.put(mob.method_5667(), displayKey);
		class_2561 displayName = customDisplayComponent(entry, mob.method_5864());
		mob.method_5665(class_2561.method_43469(entry.countsAsElite ? "entity.siegecore.elite.name" : "entity.siegecore.mob.name", displayName, wave, startingDifficulty));
		mob.method_5880(true);
		disableEquipmentDrops(mob);
	}

	/**
	 * Sets the shared boss fields, so in a wave with several bosses the last one prepared decides
	 * the modifier, name and labels. activeBossKind stays null, which makes handleBossDefeated use
	 * the giant zombie loot table.
	 */
	private void prepareCustomBossMob(class_1308 mob, SiegeConfig.CustomMobEntry entry) {
		activeBossKind = null;
		activeBossModifier = pickBossModifier();
		bossNameKey = null;
		bossModifierNameKey = activeBossModifier == null ? null : bossModifierDisplayNameKey(activeBossModifier);
		bossName = customDisplayText(entry, mob.method_5864());
		if (bossModifierNameKey != null) {
			bossName = SiegeTexts.raw(config.serverLanguage, bossModifierNameKey) + " " + bossName;
		}
		// The first boss of a wave becomes the bar boss; later ones are only added to the list.
		if (bossUuid == null) {
			bossUuid = mob.method_5667();
		}
		bossUuids.add(mob.method_5667());
		bossLootGiven = false;
		bossModifierEffectTicker = 0;
		markSiegeRuntimeMob(mob);
		mob.method_5780("siegecore_boss");
		mob.method_5780("siegecore_custom_boss");
		class_2561 customName = customDisplayComponent(entry, mob.method_5864());
		if (activeBossModifier != null) {
			mob.method_5780("siegecore_boss_modifier_" + activeBossModifier.name().toLowerCase(Locale.ROOT));
			mob.method_5665(class_2561.method_43469("entity.siegecore.boss.modified.name", class_2561.method_43471(bossModifierNameKey), customName, currentWave, startingDifficulty));
		} else {
			mob.method_5665(class_2561.method_43469("entity.siegecore.boss.name", customName, currentWave, startingDifficulty));
		}
		mob.method_5880(true);
		scaleCustomBoss(mob, entry);
		applyBossModifierInitial(mob, activeBossModifier);
		disableEquipmentDrops(mob);
	}

	/**
	 * Elites receive the regular scaling first in spawnMob, so applyEliteModifiers multiplies
	 * already scaled values.
	 */
	private void prepareEliteSiegeMob(class_1308 mob, EliteKind eliteKind, int wave) {
		markSiegeRuntimeMob(mob);
		mob.method_5780("siegecore_elite");
		String nameKey = eliteDisplayNameKey(eliteKind);
		mobDisplayKeys.put(mob.method_5667(), nameKey);
		applyEliteModifiers(mob, eliteKind);
		mob.method_5665(class_2561.method_43469("entity.siegecore.elite.name", class_2561.method_43471(nameKey), wave, startingDifficulty));
		mob.method_5880(true);
		disableEquipmentDrops(mob);
	}

	private String eliteDisplayNameKey(EliteKind kind) {
		if (kind == EliteKind.ARMORED_ZOMBIE) return "elite.siegecore.armored_zombie";
		if (kind == EliteKind.BERSERKER_VINDICATOR) return "elite.siegecore.berserker_vindicator";
		if (kind == EliteKind.FLAME_SKELETON) return "elite.siegecore.flame_skeleton";
		if (kind == EliteKind.STORM_PHANTOM) return "elite.siegecore.storm_phantom";
		if (kind == EliteKind.BRUTE_PILLAGER) return "elite.siegecore.brute_pillager";
		return "elite.siegecore.plague_zombie";
	}

	/**
	 * Health and damage are never lowered by the multipliers. Example: base health 20 with
	 * multiplier 1.5 plus 0.35 for an armored zombie gives 37. Speed has a floor of 0.01, and
	 * armored zombies are capped at a 0.88 speed multiplier.
	 */
	private void applyEliteModifiers(class_1308 mob, EliteKind eliteKind) {
		class_1324 maxHealth = mob.method_5996(class_5134.field_23716);
		if (maxHealth != null) {
			double multiplier = config.eliteHealthMultiplier;
			if (eliteKind == EliteKind.ARMORED_ZOMBIE || eliteKind == EliteKind.BRUTE_PILLAGER) multiplier += 0.35D;
			if (eliteKind == EliteKind.STORM_PHANTOM) multiplier += 0.15D;
			double newHealth = Math.max(maxHealth.method_6201(), maxHealth.method_6201() * multiplier);
			maxHealth.method_6192(newHealth);
			mob.method_6033((float) newHealth);
		}

		class_1324 attackDamage = mob.method_5996(class_5134.field_23721);
		if (attackDamage != null) {
			double multiplier = config.eliteDamageMultiplier;
			if (eliteKind == EliteKind.BERSERKER_VINDICATOR || eliteKind == EliteKind.PLAGUE_ZOMBIE) multiplier += 0.25D;
			attackDamage.method_6192(Math.max(attackDamage.method_6201(), attackDamage.method_6201() * multiplier));
		}

		class_1324 movementSpeed = mob.method_5996(class_5134.field_23719);
		if (movementSpeed != null) {
			double multiplier = config.eliteSpeedMultiplier;
			if (eliteKind == EliteKind.ARMORED_ZOMBIE) multiplier = Math.min(multiplier, 0.88D);
			else if (eliteKind == EliteKind.BERSERKER_VINDICATOR || eliteKind == EliteKind.STORM_PHANTOM) multiplier += 0.25D;
			movementSpeed.method_6192(Math.max(0.01D, movementSpeed.method_6201() * multiplier));
		}

		if (eliteKind == EliteKind.ARMORED_ZOMBIE) {
			mob.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805));
			mob.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523));
			mob.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8396));
			mob.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8660));
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
		} else if (eliteKind == EliteKind.BERSERKER_VINDICATOR) {
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8556));
		} else if (eliteKind == EliteKind.FLAME_SKELETON) {
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
		} else if (eliteKind == EliteKind.STORM_PHANTOM) {
			// Storm phantoms get no equipment, only the attribute changes above.
		} else if (eliteKind == EliteKind.BRUTE_PILLAGER) {
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8399));
			mob.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8743));
			mob.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523));
		} else if (eliteKind == EliteKind.PLAGUE_ZOMBIE) {
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
			mob.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8743));
		}
		disableEquipmentDrops(mob);
	}

	/**
	 * Unlike custom bosses, the kind is read back from the entity type, so the bar label and loot
	 * table match the spawned mob.
	 */
	private void prepareBossMob(class_1308 mob) {
		BossKind kind = bossKindFromEntity(mob.method_5864());
		activeBossKind = kind;
		activeBossModifier = pickBossModifier();
		bossNameKey = bossDisplayNameKey(kind);
		bossModifierNameKey = activeBossModifier == null ? null : bossModifierDisplayNameKey(activeBossModifier);
		bossName = rawBossName();
		if (bossUuid == null) {
			bossUuid = mob.method_5667();
		}
		bossUuids.add(mob.method_5667());
		bossLootGiven = false;
		bossModifierEffectTicker = 0;
		markSiegeRuntimeMob(mob);
		mob.method_5780("siegecore_boss");
		if (activeBossModifier != null) {
			mob.method_5780("siegecore_boss_modifier_" + activeBossModifier.name().toLowerCase(Locale.ROOT));
			mob.method_5665(class_2561.method_43469("entity.siegecore.boss.modified.name", class_2561.method_43471(bossModifierNameKey), class_2561.method_43471(bossNameKey), currentWave, startingDifficulty));
		} else {
			mob.method_5665(class_2561.method_43469("entity.siegecore.boss.name", class_2561.method_43471(bossNameKey), currentWave, startingDifficulty));
		}
		mob.method_5880(true);
		for (class_1304 slot : class_1304.values()) {
			mob.method_5946(slot, 0.0f);
		}
		scaleBoss(mob, kind);
		applyBossModifierInitial(mob, activeBossModifier);
		disableEquipmentDrops(mob);
	}

	private void disableEquipmentDrops(class_1308 mob) {
		for (class_1304 slot : class_1304.values()) {
			mob.method_5946(slot, 0.0f);
		}
	}

	private BossKind bossKindFromEntity(class_1299<?> type) {
		if (type == VanillaEntityTypes.RAVAGER) return BossKind.RAVAGER;
		if (type == VanillaEntityTypes.WITHER_SKELETON) return BossKind.WITHER_SKELETON;
		return BossKind.GIANT_ZOMBIE;
	}

	private String bossDisplayNameKey(BossKind kind) {
		if (kind == BossKind.RAVAGER) return "boss.siegecore.ravager";
		if (kind == BossKind.WITHER_SKELETON) return "boss.siegecore.wither_skeleton";
		return "boss.siegecore.giant_zombie";
	}

	/**
	 * Returns null when disabled or below the threshold for the current mode; otherwise the chance
	 * grows per level above it, is capped, and a modifier is drawn uniformly from all five.
	 */
	private BossModifier pickBossModifier() {
		if (!config.bossModifiersEnabled) return null;
		int levelValue = startingDifficulty;
		boolean allowed = infinityMode ? levelValue >= config.bossModifierFromInfinityLevel : levelValue >= config.bossModifierFromStage;
		if (!allowed) return null;
		double chance = config.bossModifierChance;
		if (infinityMode) {
			chance += Math.max(0, levelValue - config.bossModifierFromInfinityLevel) * config.bossModifierChancePerInfinityLevel;
		} else {
			chance += Math.max(0, levelValue - config.bossModifierFromStage) * config.bossModifierChancePerStage;
		}
		chance = Math.max(0.0D, Math.min(config.bossModifierMaxChance, chance));
		if (random.nextDouble() >= chance) return null;
		BossModifier[] values = BossModifier.values();
		return values[random.nextInt(values.length)];
	}

	private String bossModifierDisplayNameKey(BossModifier modifier) {
		if (modifier == BossModifier.ENRAGED) return "boss_modifier.siegecore.enraged";
		if (modifier == BossModifier.SHIELDED) return "boss_modifier.siegecore.shielded";
		if (modifier == BossModifier.REGENERATING) return "boss_modifier.siegecore.regenerating";
		if (modifier == BossModifier.SUMMONER) return "boss_modifier.siegecore.summoner";
		return "boss_modifier.siegecore.explosive";
	}

	private String rawBossName() {
		String baseName = SiegeTexts.raw(config.serverLanguage, bossNameKey);
		if (bossModifierNameKey == null) return baseName;
		return SiegeTexts.raw(config.serverLanguage, bossModifierNameKey) + " " + baseName;
	}

	/**
	 * Without a key (custom or adopted bosses) the label is the stored text, or "Boss" when none
	 * exists.
	 */
	private class_2561 bossLabelComponent() {
		if (bossNameKey == null) {
			return class_2561.method_43470(bossName == null ? "Boss" : bossName);
		}
		if (bossModifierNameKey != null) {
			return class_2561.method_43469("boss.siegecore.modified_label", class_2561.method_43471(bossModifierNameKey), class_2561.method_43471(bossNameKey));
		}
		return class_2561.method_43471(bossNameKey);
	}

	/**
	 * Damage and health are multiplied by the level and event factors, and current health is set
	 * to the new maximum so the mob spawns full.
	 */
	private void scaleMob(class_1308 mob) {
		double multiplier = config.damageMultiplierForLevel(startingDifficulty, infinityMode);

		class_1324 attackDamage = mob.method_5996(class_5134.field_23721);
		if (attackDamage != null) {
			attackDamage.method_6192(attackDamage.method_6201() * multiplier * eventDamageMultiplier());
		}

		class_1324 maxHealth = mob.method_5996(class_5134.field_23716);
		if (maxHealth != null) {
			double newHealth = maxHealth.method_6201() * config.mobHealthMultiplierForLevel(startingDifficulty, currentWave, infinityMode) * eventHealthMultiplier();
			maxHealth.method_6192(newHealth);
			mob.method_6033((float) newHealth);
		}

		class_1324 followRange = mob.method_5996(class_5134.field_23717);
		if (followRange != null) {
			// Follow range reaches at least 32 beyond the maximum spawn distance, so mobs spawned
			// at the edge can still notice the base.
			followRange.method_6192(Math.max(followRange.method_6201(), config.maxSpawnDistance + 32));
		}

		equipArmor(mob, startingDifficulty);
		equipWeapon(mob, startingDifficulty, false);
	}

	/**
	 * Applied after scaleMob, so entry multipliers stack on the level scaling; health is at least
	 * 1 and speed at least 0.01.
	 */
	private void applyCustomMobModifiers(class_1308 mob, SiegeConfig.CustomMobEntry entry) {
		class_1324 maxHealth = mob.method_5996(class_5134.field_23716);
		if (maxHealth != null) {
			double newHealth = Math.max(1.0D, maxHealth.method_6201() * entry.healthMultiplier);
			maxHealth.method_6192(newHealth);
			mob.method_6033((float) newHealth);
		}
		class_1324 attackDamage = mob.method_5996(class_5134.field_23721);
		if (attackDamage != null) {
			attackDamage.method_6192(Math.max(0.0D, attackDamage.method_6201() * entry.damageMultiplier));
		}
		class_1324 movementSpeed = mob.method_5996(class_5134.field_23719);
		if (movementSpeed != null) {
			movementSpeed.method_6192(Math.max(0.01D, movementSpeed.method_6201() * entry.speedMultiplier));
		}
	}

	/**
	 * Example: a mob with 20 maximum health and multiplier 1 gives max(40, 120) = 120, and a level
	 * multiplier of 1.5 makes 180. Damage is never lowered, and gear is chosen as if the level
	 * were at least 4.
	 */
	private void scaleCustomBoss(class_1308 mob, SiegeConfig.CustomMobEntry entry) {
		double health = Math.max(40.0D, mob.method_6063() * 6.0D * entry.healthMultiplier);
		health *= config.bossHealthMultiplierForLevel(startingDifficulty, infinityMode);

		class_1324 maxHealth = mob.method_5996(class_5134.field_23716);
		if (maxHealth != null) {
			maxHealth.method_6192(health);
			mob.method_6033((float) health);
		}
		class_1324 attackDamage = mob.method_5996(class_5134.field_23721);
		if (attackDamage != null) {
			attackDamage.method_6192(Math.max(attackDamage.method_6201(), attackDamage.method_6201() * config.bossDamageMultiplier * config.damageMultiplierForLevel(startingDifficulty, infinityMode) * entry.damageMultiplier));
		}
		class_1324 movementSpeed = mob.method_5996(class_5134.field_23719);
		if (movementSpeed != null) {
			movementSpeed.method_6192(Math.max(0.01D, movementSpeed.method_6201() * entry.speedMultiplier));
		}
		class_1324 followRange = mob.method_5996(class_5134.field_23717);
		if (followRange != null) {
			followRange.method_6192(Math.max(followRange.method_6201(), config.maxSpawnDistance + 48));
		}
		equipArmor(mob, Math.max(4, startingDifficulty));
		equipWeapon(mob, Math.max(4, startingDifficulty), true);
	}

	/**
	 * Health comes from the config per kind, not from the entity, and is then multiplied by the
	 * level factor; only the giant zombie is resized.
	 */
	private void scaleBoss(class_1308 mob, BossKind kind) {
		double health;
		if (kind == BossKind.RAVAGER) {
			health = config.ravagerBossHealth;
		} else if (kind == BossKind.WITHER_SKELETON) {
			health = config.witherSkeletonBossHealth;
		} else {
			health = config.giantZombieBossHealth;
			trySetScale(mob, config.giantZombieScale);
		}
		health *= config.bossHealthMultiplierForLevel(startingDifficulty, infinityMode);

		class_1324 maxHealth = mob.method_5996(class_5134.field_23716);
		if (maxHealth != null) {
			maxHealth.method_6192(health);
			mob.method_6033((float) health);
		}

		class_1324 attackDamage = mob.method_5996(class_5134.field_23721);
		if (attackDamage != null) {
			attackDamage.method_6192(attackDamage.method_6201() * config.bossDamageMultiplier * config.damageMultiplierForLevel(startingDifficulty, infinityMode));
		}

		class_1324 followRange = mob.method_5996(class_5134.field_23717);
		if (followRange != null) {
			followRange.method_6192(Math.max(followRange.method_6201(), config.maxSpawnDistance + 48));
		}

		equipArmor(mob, Math.max(4, startingDifficulty));
		equipBossWeapon(mob, kind);
	}

	/**
	 * ENRAGED and SHIELDED act once at spawn; REGENERATING and SUMMONER act in
	 * updateBossModifierEffects and EXPLOSIVE on death.
	 */
	private void applyBossModifierInitial(class_1308 mob, BossModifier modifier) {
		if (modifier == null) return;
		if (modifier == BossModifier.ENRAGED) {
			class_1324 attackDamage = mob.method_5996(class_5134.field_23721);
			if (attackDamage != null) {
				attackDamage.method_6192(attackDamage.method_6201() * config.bossModifierEnragedDamageMultiplier);
			}
			class_1324 movementSpeed = mob.method_5996(class_5134.field_23719);
			if (movementSpeed != null) {
				movementSpeed.method_6192(Math.max(0.01D, movementSpeed.method_6201() * config.bossModifierEnragedSpeedMultiplier));
			}
		} else if (modifier == BossModifier.SHIELDED) {
			class_1324 maxHealth = mob.method_5996(class_5134.field_23716);
			if (maxHealth != null) {
				double newHealth = Math.max(maxHealth.method_6201(), maxHealth.method_6201() * config.bossModifierShieldedHealthMultiplier);
				maxHealth.method_6192(newHealth);
				mob.method_6033((float) newHealth);
			}
			class_1324 armor = mob.method_5996(class_5134.field_23724);
			if (armor != null) {
				armor.method_6192(Math.max(armor.method_6201(), armor.method_6201() + config.bossModifierShieldedArmorBonus));
			}
		}
	}

	/**
	 * Only the bar boss is considered, and the ticker counts ticks while one exists. Example for
	 * regeneration: 2 percent of 300 maximum health heals 6 HP each interval (at least 20 ticks).
	 */
	private void updateBossModifierEffects(class_3218 level) {
		class_1309 boss = getBossEntity(level);
		if (!(boss instanceof class_1308 mob) || activeBossModifier == null) return;
		bossModifierEffectTicker++;

		if (activeBossModifier == BossModifier.REGENERATING) {
			int interval = Math.max(20, config.bossModifierRegenIntervalSeconds * 20);
			if (bossModifierEffectTicker % interval == 0 && boss.method_6032() < boss.method_6063()) {
				float heal = (float) Math.max(1.0D, boss.method_6063() * config.bossModifierRegenPercent);
				boss.method_6033(Math.min(boss.method_6063(), boss.method_6032() + heal));
				statusText = "Boss regenerates +" + Math.round(heal) + " HP";
			}
		} else if (activeBossModifier == BossModifier.SUMMONER) {
			// Summons top up the remaining count to the cap. Example: cap 6, 4 remaining and 3 per
			// summon spawn 2. The count includes every tracked mob except the bar boss.
			int interval = Math.max(60, config.bossModifierSummonerIntervalSeconds * 20);
			if (bossModifierEffectTicker % interval == 0) {
				int aliveNormalMobs = getRemainingMobCount();
				if (aliveNormalMobs < config.bossModifierMaxSummonsAlive) {
					int amount = Math.min(config.bossModifierSummonCount, config.bossModifierMaxSummonsAlive - aliveNormalMobs);
					for (int i = 0; i < amount; i++) {
						class_1299<? extends class_1308> type = pickMobType(level, Math.max(1, currentWave));
						spawnMob(level, type, false);
					}
					statusText = "Boss summons reinforcements";
				}
			}
		}
	}

	/**
	 * Effects are applied through server commands to players (or, for blood moon, to tagged mobs)
	 * within the radius of the core. Intervals are counted from the wave start, since
	 * spawnNextWave resets the ticker.
	 */
	private void updateInvasionEventEffects(class_3218 level) {
		if (activeEvent == InvasionEvent.NONE) return;
		eventEffectTicker++;
		class_2338 pos = base.pos();
		int radius = Math.max(config.baseRadius, 48);

		if (hasEvent(InvasionEvent.DARK_FOG)) {
			int interval = Math.max(20, config.darkFogEffectIntervalSeconds * 20);
			if (eventEffectTicker % interval == 0) {
				int duration = Math.max(1, config.darkFogEffectDurationSeconds);
				SiegeScoreboard.run(level.method_8503(), "execute positioned " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " run effect give @a[distance=.." + radius + "] minecraft:darkness " + duration + " 0 true");
			}
		}

		if (config.enhancedInvasionEventsEnabled && hasEvent(InvasionEvent.ARROW_RAIN) && eventEffectTicker % 120 == 0) {
			SiegeScoreboard.run(level.method_8503(), "execute positioned " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " run effect give @a[distance=.." + radius + "] minecraft:slowness 2 0 true");
		}

		if (config.enhancedInvasionEventsEnabled && hasEvent(InvasionEvent.BLOOD_MOON) && eventEffectTicker % 160 == 0) {
			SiegeScoreboard.run(level.method_8503(), "execute positioned " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " run effect give @e[tag=siegecore_mob,distance=.." + radius + "] minecraft:strength 4 0 true");
		}
	}

	/**
	 * getAttribute is found by reflection under either of its names. It stops at the first overload
	 * that succeeds and silently does nothing otherwise.
	 */
	private void trySetScale(class_1308 mob, double scale) {
		try {
			Object scaleAttribute = class_5134.field_47760;
			for (java.lang.reflect.Method method : mob.getClass().getMethods()) {
				if (!("getAttribute".equals(method.getName()) || "method_5996".equals(method.getName())) || method.getParameterCount() != 1) continue;
				try {
					Object instance = method.invoke(mob, scaleAttribute);
					if (instance == null) continue;
					((class_1324) instance).method_6192(scale);
					refreshDimensions(mob);
					return;
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * A failure leaves the mob's AI as it was.
	 */
	private void trySetNoAi(class_1308 mob, boolean noAi) {
		try {
			mob.method_5977(noAi);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Called after a size change; any exception is ignored.
	 */
	private void refreshDimensions(class_1308 mob) {
		try {
			mob.method_18382();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Skeletons and strays get bows, pillagers crossbows, and vindicators a stronger axe from
	 * level 4. Zombie types are armed only from level 3 or as bosses, with a sword upgrade at
	 * level 5; other types keep their defaults.
	 */
	private void equipWeapon(class_1308 mob, int difficulty, boolean boss) {
		class_1299<?> type = mob.method_5864();
		if (type == VanillaEntityTypes.SKELETON || type == VanillaEntityTypes.STRAY) {
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
		} else if (type == VanillaEntityTypes.PILLAGER) {
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8399));
		} else if (type == VanillaEntityTypes.VINDICATOR) {
			mob.method_5673(class_1304.field_6173, new class_1799(difficulty >= 4 ? class_1802.field_8556 : class_1802.field_8475));
		} else if (type == VanillaEntityTypes.ZOMBIE || type == VanillaEntityTypes.HUSK || type == VanillaEntityTypes.DROWNED) {
			if (difficulty >= 3 || boss) {
				mob.method_5673(class_1304.field_6173, new class_1799(difficulty >= 5 ? class_1802.field_8802 : class_1802.field_8371));
			}
		} else if (type == VanillaEntityTypes.WITHER_SKELETON) {
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
		}
	}

	/**
	 * Ravager bosses get no weapon here.
	 */
	private void equipBossWeapon(class_1308 mob, BossKind kind) {
		if (kind == BossKind.GIANT_ZOMBIE) {
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8802));
		} else if (kind == BossKind.WITHER_SKELETON) {
			mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8802));
		}
	}

	/**
	 * At level 1 or below armor is given with an 18 percent chance, at level 2 with 45 percent,
	 * and always from level 3. The tier rises at levels 3 and 5, with leggings added from level 4.
	 */
	private void equipArmor(class_1308 mob, int difficulty) {
		if (difficulty <= 1 && random.nextDouble() > 0.18D) return;
		if (difficulty == 2 && random.nextDouble() > 0.45D) return;

		if (difficulty >= 5) {
			mob.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805));
			mob.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523));
			mob.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8396));
			mob.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8660));
		} else if (difficulty >= 3) {
			mob.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8743));
			mob.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523));
			if (difficulty >= 4) mob.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8396));
		} else {
			mob.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8267));
			mob.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8577));
		}
	}

	/**
	 * Sets HP to a percentage of the maximum instead of adding to it: 25 percent of 500 gives 125.
	 * Each save uses one charge.
	 */
	private boolean tryUseEmergencyShield(class_3218 level) {
		if (base.emergencyShieldCharges <= 0) return false;
		base.emergencyShieldCharges--;
		int heal = Math.max(1, (int) Math.ceil(maxCoreHealth() * (config.emergencyShieldHealPercent / 100.0)));
		base.coreHealth = heal;
		statusText = "Emergency Shield triggered";
		broadcastKey(level, "message.siegecore.upgrade.emergency_shield.triggered", heal, base.emergencyShieldCharges);
		return true;
	}

	/**
	 * Each tracked mob is handled in priority order: retaliation, nearby defense block, core
	 * attack within reach, then movement toward the core. The cooldown is shared, so within one
	 * tick only the first mob in list order that reaches the core while it is at 0 or below deals
	 * damage.
	 */
	private void updateMobOrders(class_3218 level) {
		coreAttackCooldown--;
		for (UUID uuid : mobs) {
			class_1297 entity = level.method_66347(uuid);
			if (!(entity instanceof class_1308 mob)) continue;
			markSiegeRuntimeMob(mob);
			if (discardUnsafeFlyingSpeedMob(mob)) continue;
			class_1309 retaliationTarget = updateRetaliationFocus(level, mob);
			clearInvalidSiegeTarget(mob, retaliationTarget);
			if (retaliationTarget != null) {
				mob.method_5980(retaliationTarget);
				moveTowardRetaliationTarget(mob, retaliationTarget);
				continue;
			}

			if (tryAttackNearbyDefenseBlock(level, mob)) continue;

			class_2338 core = base.pos();
			double distanceToCore = mob.method_5649(core.method_10263() + 0.5D, core.method_10264() + 0.5D, core.method_10260() + 0.5D);

			// Damage is the base plus the level clamped to 1..10, so base 2 at level 4 deals 6;
			// siege breaker multiplies and rounds up, 6 at 1.5 becoming 9.
			if (distanceToCore <= 3.25D) {
				if (coreAttackCooldown <= 0) {
					int damage = config.mobCoreDamageBase + Math.max(1, Math.min(10, startingDifficulty));
					if (hasEvent(InvasionEvent.SIEGE_BREAKER)) {
						damage = Math.max(1, (int) Math.ceil(damage * config.siegeBreakerCoreDamageMultiplier));
					}
					base.coreHealth -= damage;
					coreAttackCooldown = config.mobCoreAttackCooldownTicks;
					statusText = "Core hit: -" + damage + " HP";
					// Core hits are tracked through HP loss/status text only.
				}
			} else if (isFlyingSiegeMob(mob)) {
				// Flying mobs retarget the hover point above the core on a 1 in 30 roll per tick,
				// at 5..18 blocks above it.
				if (random.nextInt(30) == 0) {
					double hoverY = core.method_10264() + Math.max(5, Math.min(18, config.flyingSpawnHeightAboveGround));
					mob.method_5962().method_6239(core.method_10263() + 0.5D, hoverY, core.method_10260() + 0.5D, 1.2D);
				}
			} else if (mob.method_5942().method_6357() || random.nextInt(30) == 0) {
				mob.method_5942().method_6337(core.method_10263() + 0.5D, core.method_10264(), core.method_10260() + 0.5D, 1.1D + startingDifficulty * 0.05D);
			}
		}
	}

	/**
	 * Each mob tries only on ticks where its field_6012 is a multiple of the cooldown (at least
	 * 10), so mobs act on staggered schedules. A success replaces the core attack and movement for
	 * that tick.
	 */
	private boolean tryAttackNearbyDefenseBlock(class_3218 level, class_1308 mob) {
		if (!config.defenseBlocksEnabled) return false;
		int cooldown = Math.max(10, config.defenseBlockMobAttackCooldownTicks);
		if (mob.field_6012 % cooldown != 0) return false;
		class_2338 target = findNearbyDefenseBlock(level, mob.method_24515(), config.defenseBlockMobAttackRange);
		if (target == null) return false;
		net.minecraft.class_2680 state = level.method_8320(target);
		if (!(state.method_26204() instanceof SiegeDefenseBlock defenseBlock)) return false;
		defenseBlock.onSiegeMobAttack(level, target, state, mob, config);
		statusText = "Defense block under attack";
		return true;
	}

	/**
	 * Searches a cube of range 1..4 horizontally and one block up or down, returning the closest
	 * defense block; ties keep the first found.
	 */
	private class_2338 findNearbyDefenseBlock(class_3218 level, class_2338 center, int range) {
		int safeRange = Math.max(1, Math.min(4, range));
		class_2338 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int y = -1; y <= 1; y++) {
			for (int x = -safeRange; x <= safeRange; x++) {
				for (int z = -safeRange; z <= safeRange; z++) {
					class_2338 pos = center.method_10069(x, y, z);
					net.minecraft.class_2680 state = level.method_8320(pos);
					if (!(state.method_26204() instanceof SiegeDefenseBlock)) continue;
					double distance = center.method_10262(pos);
					if (distance < bestDistance) {
						bestDistance = distance;
						best = pos;
					}
				}
			}
		}
		return best;
	}

	private class_3222 nearestDefender(class_3218 level) {
		class_3222 best = null;
		double bestDistance = Double.MAX_VALUE;
		class_2338 core = base.pos();
		for (class_3222 player : level.method_18456()) {
			if (!base.isMember(player)) continue;
			double distance = player.method_5649(core.method_10263() + 0.5D, core.method_10264() + 0.5D, core.method_10260() + 0.5D);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = player;
			}
		}
		return best;
	}

	/**
	 * Any UUID that no longer resolves to a living entity is dropped, including mobs that merely
	 * unloaded. Non-bosses add to the base's kill count, bosses go through handleBossDefeated. All
	 * per-mob maps are cleaned with it.
	 */
	private void removeDeadMobs(class_3218 level) {
		java.util.Iterator<UUID> iterator = mobs.iterator();
		while (iterator.hasNext()) {
			UUID uuid = iterator.next();
			class_1297 entity = level.method_66347(uuid);
			if (entity instanceof class_1309 living && living.method_5805()) {
				continue;
			}
			if (!bossUuids.contains(uuid) && (bossUuid == null || !bossUuid.equals(uuid))) {
				base.totalSiegeKills++;
			} else {
				handleBossDefeated(level, entity, uuid);
			}
			mobDisplayKeys.remove(uuid);
			retaliationFocus.remove(uuid);
			processedHurtTimestamps.remove(uuid);
			iterator.remove();
		}
	}

	/**
	 * Skips dead bosses, which stay in bossUuids until removeDeadMobs handles them as defeats, and
	 * promotes the next living one to bar boss. With none left, bossUuid becomes null.
	 */
	private class_1309 getBossEntity(class_3218 level) {
		if (bossUuid != null) {
			class_1297 entity = level.method_66347(bossUuid);
			if (entity instanceof class_1309 living && living.method_5805()) {
				return living;
			}
		}
		java.util.Iterator<UUID> iterator = bossUuids.iterator();
		while (iterator.hasNext()) {
			UUID uuid = iterator.next();
			class_1297 entity = level.method_66347(uuid);
			if (entity instanceof class_1309 living && living.method_5805()) {
				bossUuid = uuid;
				return living;
			}
		}
		bossUuid = null;
		return null;
	}

	/**
	 * Loot and the defeat message are given once per boss. Shared boss state is cleared only after
	 * the last boss dies; if another remains and the bar boss died, bossUuid is reset so
	 * getBossEntity promotes a survivor.
	 */
	private void handleBossDefeated(class_3218 level, class_1297 defeatedEntity, UUID defeatedUuid) {
		bossUuids.remove(defeatedUuid);
		base.totalBossKills++;
		rewardBossKills++;
		BossKind kind = activeBossKind == null ? BossKind.GIANT_ZOMBIE : activeBossKind;
		if (activeBossModifier == BossModifier.EXPLOSIVE) {
			spawnBossModifierTnt(level, defeatedEntity);
		}
		broadcastKey(level, "message.siegecore.boss.defeated", bossLabelComponent());
		rewardBossLoot(level, kind);
		if (bossUuids.isEmpty()) {
			bossBar.method_14094();
			bossUuid = null;
			bossName = null;
			bossNameKey = null;
			activeBossKind = null;
			activeBossModifier = null;
			bossModifierNameKey = null;
			bossModifierEffectTicker = 0;
		} else if (defeatedUuid != null && defeatedUuid.equals(bossUuid)) {
			bossUuid = null;
		}
	}

	/**
	 * Same pattern as regeneration: the ticker runs only while the core is damaged, and the pylon
	 * search happens once per interval, not every tick.
	 */
	private void updateRepairPylons(class_3218 level) {
		if (!config.defenseBlocksEnabled || config.repairPylonHealAmount <= 0 || base.coreHealth <= 0 || base.coreHealth >= maxCoreHealth()) return;
		repairPylonTicker++;
		if (repairPylonTicker < config.repairPylonIntervalTicks()) return;
		repairPylonTicker = 0;

		if (!hasNearbyRepairPylon(level)) return;
		int before = base.coreHealth;
		base.coreHealth = Math.min(maxCoreHealth(), base.coreHealth + config.repairPylonHealAmount);
		if (base.coreHealth > before) {
			statusText = "Repair Pylon +" + (base.coreHealth - before) + " HP";
		}
	}

	/**
	 * Scans a box of (2r+1) by 7 by (2r+1) blocks around the core, 567 blocks for radius 4,
	 * stopping at the first pylon.
	 */
	private boolean hasNearbyRepairPylon(class_3218 level) {
		class_2338 core = base.pos();
		int radius = Math.max(1, config.repairPylonRadius);
		for (int x = -radius; x <= radius; x++) {
			for (int y = -3; y <= 3; y++) {
				for (int z = -radius; z <= radius; z++) {
					net.minecraft.class_2338 pos = core.method_10069(x, y, z);
					net.minecraft.class_2680 state = level.method_8320(pos);
					if (state.method_26204() instanceof RepairPylonBlock) return true;
				}
			}
		}
		return false;
	}


	/**
	 * Each level gained adds bonus HP up to the new maximum; the message is sent only when the
	 * level actually rose.
	 */
	private void addCoreXp(class_3218 level, int amount) {
		if (!config.coreLevelingEnabled || amount <= 0) return;
		int beforeLevel = base.coreLevel;
		boolean leveled = base.addCoreXp(amount, config.coreLevelMax, config::coreXpRequiredForLevel);
		if (leveled && base.coreLevel > beforeLevel) {
			int bonusHp = (base.coreLevel - beforeLevel) * Math.max(0, config.coreLevelHpBonusPerLevel);
			if (bonusHp > 0) base.coreHealth = Math.min(maxCoreHealth(), base.coreHealth + bonusHp);
			broadcastKey(level, "message.siegecore.core_level.up", base.coreLevel, maxCoreHealth());
		}
	}

	/**
	 * Between waves the preview shows the next wave, during a wave the current one, always clamped
	 * to 1..totalWaves.
	 */
	public java.util.List<String> getWavePreviewLines() {
		int previewWave = mobs.isEmpty() ? Math.min(totalWaves, Math.max(1, currentWave + 1)) : Math.min(totalWaves, Math.max(1, currentWave));
		return previewLinesForWave(previewWave);
	}

	/**
	 * The predicted count leaves out event extras and the final-wave bonus, and the boss line
	 * shows the boss rush maximum when rush is possible, not a rolled value. Lines are "key|value"
	 * pairs for the client.
	 */
	private java.util.List<String> previewLinesForWave(int wave) {
		java.util.List<String> lines = new java.util.ArrayList<>();
		int predictedCount = Math.max(1, (int) Math.ceil(config.waveMobBaseCount + config.waveMobPerStageMultiplier * startingDifficulty + config.waveMobPerWaveBonus * Math.max(0, wave - 1)));
		boolean bossWave = isBossWave(wave);
		lines.add("preview.siegecore.enemies|" + predictedCount);
		if (bossWave) {
			int maxBosses = config.bossRushEventEnabled && (infinityMode ? startingDifficulty >= config.bossRushFromInfinityLevel : startingDifficulty >= config.bossRushFromStage) ? Math.max(1, config.bossRushMaxBosses) : 1;
			lines.add("preview.siegecore.bosses|" + maxBosses);
		}
		int chance = (int) Math.round(previewEventChance(wave) * 100.0D);
		lines.add("preview.siegecore.event_chance|" + chance);
		if (infinityMode && config.eventCombinationsEnabled && startingDifficulty >= config.eventCombinationFromInfinityLevel) {
			lines.add("preview.siegecore.combo_possible");
		}
		return lines;
	}

	/**
	 * Same chance formula as pickInvasionEvent, without the roll.
	 */
	private double previewEventChance(int wave) {
		if (!config.invasionEventsEnabled || wave < config.invasionEventFromWave) return 0.0D;
		boolean allowed = infinityMode ? startingDifficulty >= config.invasionEventFromInfinityLevel : startingDifficulty >= config.invasionEventFromStage;
		if (!allowed) return 0.0D;
		double chance = config.invasionEventChance;
		if (infinityMode) {
			chance += Math.max(0, startingDifficulty - config.invasionEventFromInfinityLevel) * config.invasionEventChancePerInfinityLevel;
		} else {
			chance += Math.max(0, startingDifficulty - config.invasionEventFromStage) * config.invasionEventChancePerStage;
		}
		return Math.max(0.0D, Math.min(config.invasionEventMaxChance, chance));
	}


	/**
	 * The boss bar is refreshed every tick, the HUD packet once every 20 ticks.
	 */
	private void updateHud(class_3218 level) {
		hudUpdateTicker++;
		updateBossFightBar(level);
		if (hudUpdateTicker < 20) return;
		hudUpdateTicker = 0;
		sendInvasionHud(level);
	}

	private void sendInvasionHud(class_3218 level) {
		java.util.List<String> mobLines = new java.util.ArrayList<>();
		for (Map.Entry<String, Integer> entry : getRemainingMobTypeKeyCounts(level).entrySet()) {
			mobLines.add(entry.getValue() + "|" + entry.getKey());
		}
		// Status precedence is blocked, then waiting (starting or cooldown), then boss, then
		// active; the countdown field is 0 while blocked or during a wave.
		boolean coreBlocked = isCoreAccessBlocked(level);
		String status = coreBlocked ? "ui.status.blocked"
				: isWaitingForWave() ? (isBeforeFirstWave() ? "ui.status.starting" : "ui.status.cooldown")
				: isBossFightActive(level) ? "ui.status.boss" : "ui.status.active";
		SiegeCoreNetworking.InvasionHudPayload payload = new SiegeCoreNetworking.InvasionHudPayload(
				true,
				base.id,
				true,
				isWaitingForWave(),
				isBeforeFirstWave(),
				startingDifficulty,
				currentWave,
				totalWaves,
				coreBlocked || !isWaitingForWave() ? 0 : getSecondsUntilNextWave(),
				Math.max(0, base.coreHealth),
				maxCoreHealth(),
				status,
				eventDisplayPayloadKey(),
				mobLines,
				getWavePreviewLines());
		for (class_3222 player : level.method_18456()) {
			if (base.isMember(player) && base.isHudEnabled(player)) {
				try {
					ServerPlayNetworking.send(player, payload);
				} catch (RuntimeException ignored) {
				}
			}
		}
	}

	private void hideInvasionHud(class_3218 level) {
		SiegeCoreNetworking.InvasionHudPayload payload = SiegeCoreNetworking.InvasionHudPayload.hidden(base.id);
		for (class_3222 player : level.method_18456()) {
			if (base.isMember(player)) {
				try {
					ServerPlayNetworking.send(player, payload);
				} catch (RuntimeException ignored) {
				}
			}
		}
	}

	/**
	 * Progress and title update each tick. Every 20 ticks method_14094 is called and each member
	 * with the HUD enabled is added again, so players who left the base or turned the HUD off drop
	 * off the bar.
	 */
	private void updateBossFightBar(class_3218 level) {
		class_1309 boss = getBossEntity(level);
		if (boss == null) {
			bossBar.method_14094();
			return;
		}

		// Example: 150 of 300 HP gives 0.5; the maximum is taken as at least 1 so the division
		// stays defined.
		float healthPercent = (float) Math.max(0.0D, Math.min(1.0D, boss.method_6032() / Math.max(1.0f, boss.method_6063())));
		bossBar.method_5408(healthPercent);
		class_2561 bossLabel = bossLabelComponent();
		bossBar.method_5413(class_2561.method_43469("bossbar.siegecore.boss.health", bossLabel, Math.max(0, (int) Math.ceil(boss.method_6032())), Math.max(1, (int) Math.ceil(boss.method_6063()))));

		if (hudUpdateTicker % 20 != 0) return;
		bossBar.method_14094();
		for (class_3222 player : level.method_18456()) {
			if (base.isMember(player) && base.isHudEnabled(player)) {
				bossBar.method_14088(player);
			}
		}
	}

	/**
	 * Resets the invasion fields before granting progression so later calls see the finished
	 * state; rewards use the level the invasion started at, not the raised one.
	 */
	private void win(class_3218 level) {
		finished = true;
		won = true;
		base.active = false;
		base.progress = 0;
		base.threatPoints = 0;
		base.invasionPending = false;
		base.pendingStartTicks = 0;
		base.resetActiveInvasionRuntime();
		// The core keeps at least 1 HP, within the maximum.
		base.coreHealth = Math.min(maxCoreHealth(), Math.max(1, base.coreHealth));
		base.totalInvasionWins++;

		// Infinity wins raise the level up to maxInfinityLevel and add core bonus HP; stage wins
		// grant the stage advancement and raise the stage up to 5 with the same bonus.
		if (infinityMode) {
			int oldLevel = base.infinityLevel;
			base.highestInfinityLevel = Math.max(base.highestInfinityLevel, oldLevel);
			base.highestInfinityWave = Math.max(base.highestInfinityWave, totalWaves);
			if (base.infinityLevel < config.maxInfinityLevel) {
				base.infinityLevel = config.clampInfinityLevel(base.infinityLevel + 1);
				base.coreMaxHealthBonus += config.coreMaxHealthIncreasePerStageWin;
				base.coreHealth = Math.min(maxCoreHealth(), base.coreHealth + config.coreMaxHealthIncreasePerStageWin);
				broadcastKey(level, "message.siegecore.infinity.won.level_up", oldLevel, base.infinityLevel, maxCoreHealth());
			} else {
				broadcastKey(level, "message.siegecore.infinity.won.max_level", base.infinityLevel);
			}
		} else {
			int oldDifficulty = base.difficulty;
			grantAdvancementToTeam(level, "stage_" + oldDifficulty);
			if (base.difficulty < 5) {
				base.difficulty = config.clampDifficulty(base.difficulty + 1);
				base.coreMaxHealthBonus += config.coreMaxHealthIncreasePerStageWin;
				base.coreHealth = Math.min(maxCoreHealth(), base.coreHealth + config.coreMaxHealthIncreasePerStageWin);
			}
			if (base.difficulty > oldDifficulty) {
				broadcastKey(level, "message.siegecore.invasion.won.stage_up", base.difficulty, maxCoreHealth());
			} else {
				broadcastKey(level, "message.siegecore.invasion.won.max_stage");
			}
		}

		addCoreXp(level, config.coreXpPerCompletedInvasion + (infinityMode ? startingDifficulty * config.coreXpPerInfinityLevel : 0));
		addCompletionRewardsToStash(level);
		rewardDefenders(level);
		bossBar.method_14094();
		hideInvasionHud(level);

		if (config.despawnEnemiesOnWin) {
			discardMobs(level);
		}
	}

	/**
	 * Counts a loss and broadcasts the reason. When the core fell by HP, health is pinned to 0,
	 * TNT is spawned around it and method_22352 is called on the core position.
	 */
	private void fail(class_3218 level, String reasonKey, boolean coreDestroyedByHp) {
		finished = true;
		won = false;
		base.active = false;
		base.progress = 0;
		base.threatPoints = 0;
		base.invasionPending = false;
		base.pendingStartTicks = 0;
		base.resetActiveInvasionRuntime();
		base.totalInvasionLosses++;

		broadcastKey(level, "message.siegecore.invasion.lost", class_2561.method_43471(reasonKey));

		bossBar.method_14094();
		hideInvasionHud(level);

		if (coreDestroyedByHp) {
			base.coreHealth = 0;
			spawnCoreDestructionTnt(level);
			level.method_22352(base.pos(), false);
		}

		if (config.despawnEnemiesOnFail) {
			discardMobs(level);
		}
	}

	/**
	 * Each TNT lands at a random angle and distance up to the radius around the core, 0.5 to 2.5
	 * blocks above it, with the configured fuse.
	 */
	private void spawnCoreDestructionTnt(class_3218 level) {
		class_2338 core = base.pos();
		for (int i = 0; i < config.coreDestructionTntCount; i++) {
			double angle = random.nextDouble() * Math.PI * 2.0D;
			double distance = random.nextDouble() * config.coreDestructionTntRadius;
			double x = core.method_10263() + 0.5D + Math.cos(angle) * distance;
			double z = core.method_10260() + 0.5D + Math.sin(angle) * distance;
			double y = core.method_10264() + 0.5D + (random.nextDouble() * 2.0D);
			class_1297 entity = VanillaEntityTypes.TNT.method_5883(level, net.minecraft.class_3730.field_16467);
			if (entity instanceof class_1541 tnt) {
				tnt.method_5808(x, y, z, 0.0f, 0.0f);
				tnt.method_6967(config.coreDestructionTntFuseTicks);
				level.method_8649(tnt);
			}
		}
	}

	private void spawnBossModifierTnt(class_3218 level, class_1297 defeatedEntity) {
		if (config.bossModifierExplosiveTntCount <= 0) return;
		class_2338 center = defeatedEntity == null ? base.pos() : defeatedEntity.method_24515();
		for (int i = 0; i < config.bossModifierExplosiveTntCount; i++) {
			double angle = random.nextDouble() * Math.PI * 2.0D;
			double distance = random.nextDouble() * config.bossModifierExplosiveTntRadius;
			double x = center.method_10263() + 0.5D + Math.cos(angle) * distance;
			double z = center.method_10260() + 0.5D + Math.sin(angle) * distance;
			double y = center.method_10264() + 0.5D + (random.nextDouble() * 1.5D);
			class_1297 entity = VanillaEntityTypes.TNT.method_5883(level, net.minecraft.class_3730.field_16467);
			if (entity instanceof class_1541 tnt) {
				tnt.method_5808(x, y, z, 0.0f, 0.0f);
				tnt.method_6967(config.bossModifierExplosiveTntFuseTicks);
				level.method_8649(tnt);
			}
		}
	}

	/**
	 * Removes every resolvable tracked mob from the level and empties all tracking state.
	 */
	private void discardMobs(class_3218 level) {
		for (UUID uuid : mobs) {
			class_1297 entity = level.method_66347(uuid);
			if (entity != null) {
				entity.method_31472();
			}
		}
		mobs.clear();
		mobDisplayKeys.clear();
		retaliationFocus.clear();
		processedHurtTimestamps.clear();
		bossUuids.clear();
		bossUuid = null;
	}

	/**
	 * Tokens depend on waves, boss kills, elite spawns, event waves and the core's remaining
	 * health share: 250 of 500 gives 0.5. Stash items are only stored when their id matches the
	 * lowercase pattern.
	 */
	private void addCompletionRewardsToStash(class_3218 level) {
		double corePercent = (double) base.coreHealth / Math.max(1, maxCoreHealth());
		int tokens = config.completionRewardTokens(base, totalWaves, rewardBossKills, rewardEliteSpawns, rewardEventWaves, corePercent);
		if (tokens > 0) {
			base.addPendingTokens(tokens);
		}
		if (config.rewardStashEnabled) {
			SiegeConfig.BossLootEntry[] loot = config.completionRewardLootForBase(base);
			int effectiveLevel = config.effectiveLevel(base);
			for (SiegeConfig.BossLootEntry entry : loot) {
				if (entry == null || entry.item == null || entry.item.isBlank()) continue;
				double chance = Math.max(0.0D, Math.min(1.0D, entry.chance));
				if (random.nextDouble() > chance) continue;
				int min = Math.max(1, entry.minCount);
				int max = Math.max(min, entry.maxCount);
				int amount = min + random.nextInt(max - min + 1);
				// Higher effective levels add one item per three levels above 1, so level 7 adds
				// 2.
				amount += Math.max(0, effectiveLevel - 1) / 3;
				if (entry.item.matches("[a-z0-9_:.\\-]+")) {
					base.addRewardItem(entry.item, amount);
				}
			}
		}
		if (tokens > 0 || base.hasPendingRewards()) {
			broadcastKey(level, "message.siegecore.rewards.stashed", Math.max(0L, base.pendingRewardTokens), base.rewardStash == null ? 0 : base.rewardStash.size());
		}
	}

	/**
	 * Goes to every member in this level at the time of the clear; members elsewhere get nothing.
	 */
	private void rewardWaveCleared(class_3218 level) {
		for (class_3222 player : level.method_18456()) {
			if (!base.isMember(player)) continue;
			if (config.waveRewardEmeralds > 0) {
				player.method_7270(new class_1799(class_1802.field_8687, config.waveRewardEmeralds));
			}
			if (config.waveRewardXp > 0) {
				player.method_7255(config.waveRewardXp);
			}
		}
	}

	/**
	 * Emeralds and XP scale linearly with the starting level; level 3 with 2 emeralds per level
	 * gives 6.
	 */
	private void rewardDefenders(class_3218 level) {
		if (!config.giveRewardEmeralds && config.rewardXpPerDifficulty <= 0) return;
		for (class_3222 player : level.method_18456()) {
			if (!base.isMember(player)) continue;

			if (config.giveRewardEmeralds) {
				player.method_7270(new class_1799(class_1802.field_8687, config.rewardEmeraldsPerDifficulty * startingDifficulty));
			}
			if (config.rewardXpPerDifficulty > 0) {
				player.method_7255(config.rewardXpPerDifficulty * startingDifficulty);
			}
		}
	}

	/**
	 * Each member rolls every entry independently, so two players can receive different loot;
	 * items are handed out with a give command, and only ids matching the pattern are used.
	 */
	private void rewardBossLoot(class_3218 level, BossKind kind) {
		SiegeConfig.BossLootEntry[] loot = config.lootForBoss(kind.name().toLowerCase(Locale.ROOT));
		for (class_3222 player : level.method_18456()) {
			if (!base.isMember(player)) continue;
			for (SiegeConfig.BossLootEntry entry : loot) {
				if (entry == null || entry.item == null || entry.item.isBlank()) continue;
				double chance = Math.max(0.0D, Math.min(1.0D, entry.chance));
				if (random.nextDouble() > chance) continue;
				int min = Math.max(1, entry.minCount);
				int max = Math.max(min, entry.maxCount);
				int amount = min + random.nextInt(max - min + 1);
				if (entry.item.matches("[a-z0-9_:.\\-]+")) {
					SiegeScoreboard.run(level.method_8503(), "give " + player.method_5820() + " " + entry.item + " " + amount);
				}
			}
		}
	}

	/**
	 * A blank or missing configured sound falls back to the goat horn sound.
	 */
	private void playBossSound(class_3218 level) {
		class_2338 pos = base.pos();
		int radius = Math.max(config.baseRadius, 48);
		String sound = (config.bossFightSound == null || config.bossFightSound.isBlank())
				? "minecraft:item.goat_horn.sound.0"
				: config.bossFightSound;
		SiegeScoreboard.run(level.method_8503(), "execute positioned " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " run playsound " + sound + " master @a[distance=.." + radius + "] " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " 1 0.8");
	}

	/**
	 * Grants the stage advancement by command to each member in this level.
	 */
	private void grantAdvancementToTeam(class_3218 level, String advancementId) {
		for (class_3222 player : level.method_18456()) {
			if (!base.isMember(player)) continue;
			SiegeScoreboard.run(level.method_8503(), "advancement grant " + player.method_5820() + " only siegecore:" + advancementId);
		}
	}

	/**
	 * Messages go only to base members in this level.
	 */
	private void broadcastKey(class_3218 level, String key, Object... args) {
		for (class_3222 player : level.method_18456()) {
			if (base.isMember(player)) {
				PlayerMessages.sendKey(player, key, args);
			}
		}
	}

	/**
	 * Types without their own key map to the unknown key.
	 */
	private String mobDisplayNameKey(class_1299<?> type) {
		if (type == VanillaEntityTypes.ZOMBIE) return "mob.siegecore.zombie";
		if (type == VanillaEntityTypes.HUSK) return "mob.siegecore.husk";
		if (type == VanillaEntityTypes.DROWNED) return "mob.siegecore.drowned";
		if (type == VanillaEntityTypes.SKELETON) return "mob.siegecore.skeleton";
		if (type == VanillaEntityTypes.STRAY) return "mob.siegecore.stray";
		if (type == VanillaEntityTypes.SPIDER) return "mob.siegecore.spider";
		if (type == VanillaEntityTypes.CAVE_SPIDER) return "mob.siegecore.cave_spider";
		if (type == VanillaEntityTypes.PILLAGER) return "mob.siegecore.pillager";
		if (type == VanillaEntityTypes.VINDICATOR) return "mob.siegecore.vindicator";
		if (type == VanillaEntityTypes.EVOKER) return "mob.siegecore.evoker";
		if (type == VanillaEntityTypes.RAVAGER) return "mob.siegecore.ravager";
		if (type == VanillaEntityTypes.PHANTOM) return "mob.siegecore.phantom";
		if (type == VanillaEntityTypes.WITHER_SKELETON) return "mob.siegecore.wither_skeleton";
		if (type == VanillaEntityTypes.WITCH) return "mob.siegecore.witch";
		if (type == VanillaEntityTypes.CREEPER) return "mob.siegecore.creeper";
		if (type == VanillaEntityTypes.ENDERMAN) return "mob.siegecore.enderman";
		return "mob.siegecore.unknown";
	}

	/**
	 * Built-in boss kinds; the lowercase name selects the loot table.
	 */
	private enum BossKind {
		GIANT_ZOMBIE,
		RAVAGER,
		WITHER_SKELETON
	}

	/**
	 * Picked uniformly when a modifier roll succeeds.
	 */
	private enum BossModifier {
		ENRAGED,
		SHIELDED,
		REGENERATING,
		SUMMONER,
		EXPLOSIVE
	}

	/**
	 * Elite variants; each maps to a vanilla type plus stat and gear changes.
	 */
	private enum EliteKind {
		ARMORED_ZOMBIE,
		BERSERKER_VINDICATOR,
		FLAME_SKELETON,
		STORM_PHANTOM,
		BRUTE_PILLAGER,
		PLAGUE_ZOMBIE
	}

	/**
	 * NONE marks a wave without an event; the other values, lowercased, are also used in mob tags
	 * and allowedEvents matching.
	 */
	private enum InvasionEvent {
		NONE,
		BLOOD_MOON,
		DARK_FOG,
		SKY_ATTACK,
		SIEGE_BREAKER,
		ARROW_RAIN,
		ELITE_SURGE,
		BOSS_RUSH
	}

	/**
	 * Immutable, so updateRetaliationFocus stores a new instance each tick with the reduced
	 * counter.
	 */
	private record RetaliationFocus(UUID targetUuid, int ticksLeft) {
	}

}
