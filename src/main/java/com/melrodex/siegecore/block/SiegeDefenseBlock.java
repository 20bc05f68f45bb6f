/*
 * Contract for blocks that react to siege mobs, plus a shared static set of tracked entity UUIDs.
 * markSiegeMob adds an entity's method_5667 value only for class_1308 instances. isSiegeMob checks
 * the same set and is the filter the flame trap and frost totem pass to their entity queries. The
 * set is concurrent and shared by every implementation.
 */
package com.melrodex.siegecore.block;

import com.melrodex.siegecore.config.SiegeConfig;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public interface SiegeDefenseBlock {
    String SIEGE_MOB_TAG = "siegecore_mob";
    Set<UUID> ACTIVE_SIEGE_MOBS = ConcurrentHashMap.newKeySet();

    void onSiegeMobAttack(class_3218 level, class_2338 pos, class_2680 state, class_1308 mob, SiegeConfig config);

    static void markSiegeMob(class_1297 entity) {
        // Other entity types are never added, so isSiegeMob cannot match them.
        if (entity instanceof class_1308) {
            ACTIVE_SIEGE_MOBS.add(entity.method_5667());
        }
    }

    static boolean isSiegeMob(class_1297 entity) {
        return entity instanceof class_1308 && ACTIVE_SIEGE_MOBS.contains(entity.method_5667());
    }
}
