/*
 * Holds the saved state of one base: where its core sits, who owns, joins and manages it, its
 * difficulty and infinity settings, lifetime counters, core level and upgrades, pending rewards
 * and the state of a running invasion. create fills a new record from an owner and a position, and
 * normalize repairs a record by replacing null collections and clamping counters, so the other
 * methods can rely on non-null lists. Membership and manager checks compare UUID strings and count
 * the owner as both without listing them. Rewards build up through addPendingTokens and
 * addRewardItem until clearPendingRewards empties them.
 */
package com.melrodex.siegecore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntUnaryOperator;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BaseData {
    /**
     * Key of the form dimension:x:y:z, built by create or by normalize when missing; the store's
     * findById matches against it.
     */
    public String id;
    public String dimension;
    public int x;
    public int y;
    public int z;

    public String ownerUuid;
    public String ownerName;
    /**
     * The owner is never added here by addMember, since the membership checks already count the
     * owner.
     */
    public List<String> memberUuids = new ArrayList<>();
    public Map<String, String> memberNames = new HashMap<>();

    public List<String> managerUuids = new ArrayList<>();
    public Map<String, String> managerNames = new HashMap<>();
    /**
     * Opt-out list: a player absent from it has the HUD enabled.
     */
    public List<String> hudDisabledUuids = new ArrayList<>();

    public int difficulty = 1;
    public boolean infinityMode = false;
    public int infinityLevel = 1;
    public int highestInfinityLevel = 0;
    public int highestInfinityWave = 0;

    public long totalSiegeKills = 0L;
    public long totalBossKills = 0L;
    public int totalInvasionWins = 0;
    public int totalInvasionLosses = 0;

    public int coreLevel = 1;
    public int coreXp = 0;
    public long siegeTokens = 0L;
    public long pendingRewardTokens = 0L;
    public Map<String, Integer> rewardStash = new HashMap<>();
    public int upgradeCoreArmor = 0;
    public int upgradeThreatStabilizer = 0;
    public int upgradeRepairEfficiency = 0;
    public int upgradeAirDefense = 0;
    public int upgradeRewardBooster = 0;
    public int upgradeEmergencyShield = 0;
    public int upgradeCoreRegeneration = 0;
    public int upgradeWaveDelay = 0;
    public int upgradeEliteWard = 0;
    public int emergencyShieldCharges = 0;

    /**
     * In the shown code progress is read only by normalize, which rebuilds a negative or NaN
     * threatPoints as progress times ten.
     */
    public double progress;
    public double threatPoints = 0.0D;
    public boolean invasionPending;
    public int pendingStartTicks;
    /**
     * create overwrites this default with the max health it is given.
     */
    public int coreHealth = 250;
    public int coreMaxHealthBonus = 0;
    public int minPlayersToStart = 2;

    public boolean active = false;

    public int activeCurrentWave = 0;
    public int activeLastClearedWave = 0;
    public int activeTicksUntilNextWave = 0;
    /**
     * Starts true and resetActiveInvasionRuntime sets it back to true.
     */
    public boolean activeWaitingForWave = true;

    public long createdAtMillis = System.currentTimeMillis();

    public static BaseData create(class_3222 owner, class_2338 pos, int coreMaxHealth) {
        BaseData base = new BaseData();
        base.dimension = owner.method_51469().method_27983().method_29177().toString();
        base.x = pos.method_10263();
        base.y = pos.method_10264();
        base.z = pos.method_10260();
        base.ownerUuid = owner.method_5667().toString();
        base.ownerName = owner.method_5820();
        base.coreHealth = coreMaxHealth;
        base.difficulty = 1;
        // The id is built only after dimension and coordinates are set; a core at 10, 64, -3 in
        // dimension D gets the id D:10:64:-3.
        base.id = base.dimension + ":" + base.x + ":" + base.y + ":" + base.z;
        // Runs the same repair as a loaded record gets, so a fresh base meets the same rules.
        base.normalize();
        return base;
    }

    /**
     * Repairs the record in place; it runs after loading, in create and before each reward-stash
     * read or edit, replacing null collections and raising each counter to its floor.
     */
    public void normalize() {
        if (memberUuids == null) memberUuids = new ArrayList<>();
        if (memberNames == null) memberNames = new HashMap<>();
        if (managerUuids == null) managerUuids = new ArrayList<>();
        if (managerNames == null) managerNames = new HashMap<>();
        if (hudDisabledUuids == null) hudDisabledUuids = new ArrayList<>();
        if (rewardStash == null) rewardStash = new HashMap<>();
        // Difficulty is clamped to 1..5: a stored 7 becomes 5 and a 0 becomes 1.
        if (difficulty < 1 || difficulty > 5) difficulty = Math.max(1, Math.min(5, difficulty));
        infinityLevel = Math.max(1, infinityLevel);
        highestInfinityLevel = Math.max(0, highestInfinityLevel);
        highestInfinityWave = Math.max(0, highestInfinityWave);
        totalSiegeKills = Math.max(0L, totalSiegeKills);
        totalBossKills = Math.max(0L, totalBossKills);
        totalInvasionWins = Math.max(0, totalInvasionWins);
        totalInvasionLosses = Math.max(0, totalInvasionLosses);
        coreLevel = Math.max(1, coreLevel);
        coreXp = Math.max(0, coreXp);
        siegeTokens = Math.max(0L, siegeTokens);
        pendingRewardTokens = Math.max(0L, pendingRewardTokens);
        // Drops stash entries with a null or blank item id or a null, zero or negative count;
        // {a:3, "":2, b:0} keeps only a:3.
        rewardStash.entrySet().removeIf(entry -> entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null || entry.getValue() <= 0);
        upgradeCoreArmor = Math.max(0, upgradeCoreArmor);
        upgradeThreatStabilizer = Math.max(0, upgradeThreatStabilizer);
        upgradeRepairEfficiency = Math.max(0, upgradeRepairEfficiency);
        upgradeAirDefense = Math.max(0, upgradeAirDefense);
        upgradeRewardBooster = Math.max(0, upgradeRewardBooster);
        upgradeEmergencyShield = Math.max(0, upgradeEmergencyShield);
        upgradeCoreRegeneration = Math.max(0, upgradeCoreRegeneration);
        upgradeWaveDelay = Math.max(0, upgradeWaveDelay);
        upgradeEliteWard = Math.max(0, upgradeEliteWard);
        emergencyShieldCharges = Math.max(0, emergencyShieldCharges);
        // A progress of 0.4 gives 4.0 threat points; a negative progress gives 0.
        if (Double.isNaN(threatPoints) || threatPoints < 0.0D) threatPoints = Math.max(0.0D, progress * 10.0D);
        if (pendingStartTicks < 0) pendingStartTicks = 0;
        activeCurrentWave = Math.max(0, activeCurrentWave);
        // activeCurrentWave is clamped first, so the cleared wave is bounded by a non-negative
        // value; current 3 with last cleared 5 becomes 3.
        activeLastClearedWave = Math.max(0, Math.min(activeLastClearedWave, activeCurrentWave));
        activeTicksUntilNextWave = Math.max(0, activeTicksUntilNextWave);
        coreMaxHealthBonus = Math.max(0, coreMaxHealthBonus);
        // Zero or negative falls back to the field default of 2.
        if (minPlayersToStart <= 0) minPlayersToStart = 2;
        // The id is rebuilt only when it is missing and the dimension is known; a record without a
        // dimension keeps a null id, which findById skips.
        if (id == null && dimension != null) id = dimension + ":" + x + ":" + y + ":" + z;
    }

    /**
     * Clears only the wave counters; active, progress and threat points are left as they are.
     */
    public void resetActiveInvasionRuntime() {
        activeCurrentWave = 0;
        activeLastClearedWave = 0;
        activeTicksUntilNextWave = 0;
        activeWaitingForWave = true;
    }

    public class_2338 pos() {
        return new class_2338(x, y, z);
    }

    public boolean isInDimension(class_3218 world) {
        return world.method_27983().method_29177().toString().equals(dimension);
    }

    /**
     * Relies on ownerUuid being set, which create always does.
     */
    public boolean isOwner(class_3222 player) {
        return ownerUuid.equals(player.method_5667().toString());
    }

    public boolean isMember(class_3222 player) {
        String uuid = player.method_5667().toString();
        return ownerUuid.equals(uuid) || memberUuids.contains(uuid);
    }

    public boolean isManager(class_3222 player) {
        String uuid = player.method_5667().toString();
        return ownerUuid.equals(uuid) || managerUuids.contains(uuid);
    }

    /**
     * Same result as isManager; the owner can manage without being in managerUuids.
     */
    public boolean canManage(class_3222 player) {
        return isManager(player);
    }

    public boolean isMemberUuid(String uuid) {
        return ownerUuid.equals(uuid) || memberUuids.contains(uuid);
    }

    public boolean isManagerUuid(String uuid) {
        return ownerUuid.equals(uuid) || managerUuids.contains(uuid);
    }

    /**
     * The name is written even for the owner or an existing member, so it refreshes the stored
     * display name.
     */
    public void addMember(class_3222 player) {
        String uuid = player.method_5667().toString();
        if (!memberUuids.contains(uuid) && !ownerUuid.equals(uuid)) {
            memberUuids.add(uuid);
        }
        memberNames.put(uuid, player.method_5820());
    }

    /**
     * Unlike the player overload, this records no name.
     */
    public void addMember(UUID uuid) {
        String value = uuid.toString();
        if (!memberUuids.contains(value) && !ownerUuid.equals(value)) {
            memberUuids.add(value);
        }
    }

    /**
     * Also strips manager rights and the HUD opt-out, so a rejoining player starts as a plain
     * member; the owner's ownership is not touched.
     */
    public void removeMember(UUID uuid) {
        String value = uuid.toString();
        memberUuids.remove(value);
        memberNames.remove(value);
        managerUuids.remove(value);
        managerNames.remove(value);
        hudDisabledUuids.remove(value);
    }

    public void promoteManager(class_3222 player) {
        String uuid = player.method_5667().toString();
        promoteManagerUuid(uuid, player.method_5820());
    }

    public void promoteManagerUuid(String uuid, String name) {
        // Only existing members other than the owner can be promoted, so addMember must come
        // before promotion.
        if (uuid == null || ownerUuid.equals(uuid) || !memberUuids.contains(uuid)) return;
        if (!managerUuids.contains(uuid)) managerUuids.add(uuid);
        // A null or blank name keeps any name stored earlier.
        if (name != null && !name.isBlank()) managerNames.put(uuid, name);
    }

    public void demoteManager(class_3222 player) {
        demoteManagerUuid(player.method_5667().toString());
    }

    /**
     * No membership check, so demoting a non-manager changes nothing.
     */
    public void demoteManagerUuid(String uuid) {
        managerUuids.remove(uuid);
        managerNames.remove(uuid);
    }

    public int effectiveMaxHealth(int configMaxHealth) {
        // Defaults to 50 health per core armor level and no level bonus.
        return effectiveMaxHealth(configMaxHealth, 50);
    }

    public int effectiveMaxHealth(int configMaxHealth, int coreArmorHpPerLevel) {
        return effectiveMaxHealth(configMaxHealth, coreArmorHpPerLevel, 0);
    }

    public int effectiveMaxHealth(int configMaxHealth, int coreArmorHpPerLevel, int coreLevelBonusHp) {
        // Negative per-level and level bonus inputs count as 0 and the total is at least 1; config
        // 250, bonus 0, armor 2 at 50 each and level bonus 30 give 250 + 100 + 30 = 380.
        return Math.max(1, configMaxHealth + coreMaxHealthBonus + Math.max(0, upgradeCoreArmor) * Math.max(0, coreArmorHpPerLevel) + Math.max(0, coreLevelBonusHp));
    }

    public boolean addCoreXp(int amount, int maxLevel, IntUnaryOperator requiredForLevel) {
        // Nothing is added once the core has reached maxLevel, so no XP builds up at the cap.
        if (amount <= 0 || coreLevel >= Math.max(1, maxLevel)) return false;
        coreXp += amount;
        boolean leveled = false;
        // Can gain several levels in one call; level 1, XP 80, gain 50, with 100 needed for level
        // 1 and 200 for level 2, ends at level 2 with 30 XP and returns true.
        while (coreLevel < Math.max(1, maxLevel)) {
            // A requirement below 1 counts as 1, so each level costs XP.
            int required = Math.max(1, requiredForLevel.applyAsInt(coreLevel));
            if (coreXp < required) break;
            coreXp -= required;
            coreLevel++;
            leveled = true;
        }
        return leveled;
    }

    /**
     * Unknown or null ids report level 0.
     */
    public int upgradeLevel(String id) {
        if ("core_armor".equals(id)) return upgradeCoreArmor;
        if ("threat_stabilizer".equals(id)) return upgradeThreatStabilizer;
        if ("repair_efficiency".equals(id)) return upgradeRepairEfficiency;
        if ("air_defense".equals(id)) return upgradeAirDefense;
        if ("reward_booster".equals(id)) return upgradeRewardBooster;
        if ("emergency_shield".equals(id)) return upgradeEmergencyShield;
        if ("core_regeneration".equals(id)) return upgradeCoreRegeneration;
        if ("wave_delay".equals(id)) return upgradeWaveDelay;
        if ("elite_ward".equals(id)) return upgradeEliteWard;
        return 0;
    }

    public void setUpgradeLevel(String id, int level) {
        // Negative levels are stored as 0; an unknown id changes nothing.
        level = Math.max(0, level);
        if ("core_armor".equals(id)) upgradeCoreArmor = level;
        else if ("threat_stabilizer".equals(id)) upgradeThreatStabilizer = level;
        else if ("repair_efficiency".equals(id)) upgradeRepairEfficiency = level;
        else if ("air_defense".equals(id)) upgradeAirDefense = level;
        else if ("reward_booster".equals(id)) upgradeRewardBooster = level;
        else if ("emergency_shield".equals(id)) upgradeEmergencyShield = level;
        else if ("core_regeneration".equals(id)) upgradeCoreRegeneration = level;
        else if ("wave_delay".equals(id)) upgradeWaveDelay = level;
        else if ("elite_ward".equals(id)) upgradeEliteWard = level;
    }

    public boolean isHudEnabled(class_3222 player) {
        return !hudDisabledUuids.contains(player.method_5667().toString());
    }

    public void setHudEnabled(class_3222 player, boolean enabled) {
        String uuid = player.method_5667().toString();
        // Adding checks for an existing entry, so the opt-out list holds each UUID at most once.
        if (enabled) hudDisabledUuids.remove(uuid);
        else if (!hudDisabledUuids.contains(uuid)) hudDisabledUuids.add(uuid);
    }

    public boolean hasPendingRewards() {
        return pendingRewardTokens > 0L || (rewardStash != null && !rewardStash.isEmpty());
    }

    public void addPendingTokens(long amount) {
        // Zero or negative amounts are ignored.
        if (amount <= 0L) return;
        pendingRewardTokens = Math.max(0L, pendingRewardTokens + amount);
    }

    public void addRewardItem(String itemId, int amount) {
        if (itemId == null || itemId.isBlank() || amount <= 0) return;
        // normalize guarantees the stash map exists before merging.
        normalize();
        // Adds to any existing count: 3 stored plus 2 gives 5.
        rewardStash.merge(itemId, amount, Integer::sum);
    }

    /**
     * Counts distinct item ids, not items: 12 tokens with 5 stone and 1 sword reads "12 tokens, 2
     * item types".
     */
    public String rewardSummary() {
        normalize();
        int itemTypes = rewardStash == null ? 0 : rewardStash.size();
        return pendingRewardTokens + " tokens, " + itemTypes + " item types";
    }

    /**
     * Clears only pending rewards; siegeTokens is unchanged.
     */
    public void clearPendingRewards() {
        pendingRewardTokens = 0L;
        if (rewardStash != null) rewardStash.clear();
    }

    public double distanceSquaredTo(class_2338 other) {
        // Measures from the centre of the core block to the other position's corner; a core at
        // 0,0,0 and a position at 1,0,0 give dx = -0.5 and a result of 0.25.
        double dx = (x + 0.5D) - other.method_10263();
        double dy = (y + 0.5D) - other.method_10264();
        double dz = (z + 0.5D) - other.method_10260();
        return dx * dx + dy * dy + dz * dz;
    }
}
