/*
 * Routes three overridden hooks of the core block to the SiegeManager returned by
 * SiegeCoreMod.siegeManager(), and each hook does nothing when that manager is null. The
 * placement-state override can veto by returning null. The other two act only when the level's
 * method_8608 is false and the acting player is a class_3222.
 */
package com.melrodex.siegecore.block;

import com.melrodex.siegecore.SiegeCoreMod;
import com.melrodex.siegecore.siege.SiegeManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * The base core. Placing, placed and right-click go to the siege manager; breaking and healing are
 * handled by the callbacks in SiegeCoreMod.
 */
public class SiegeCoreBlock extends class_2248 {
    /**
     * Built from the one-argument constructor so that a block can be recreated from its
     * properties; method_53969 returns this codec.
     */
    public static final MapCodec<SiegeCoreBlock> CODEC = method_54094(SiegeCoreBlock::new);

    public SiegeCoreBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // A null state refuses the placement; the manager sends the reason to the player.
        SiegeManager manager = SiegeCoreMod.siegeManager();
        // A veto needs all three conditions at once. A null manager, or a context whose
        // method_8036 is not a class_3222, always gets the default state from method_9564. Unlike
        // the two hooks below, this check does not test method_8608.
        if (manager != null && context.method_8036() instanceof class_3222 player && !manager.canPlaceCore(player)) {
            return null;
        }
        return method_9564();
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        SiegeManager manager = SiegeCoreMod.siegeManager();
        // handleCorePlaced receives only the player and the position; the level, state and stack
        // are not passed on.
        if (!level.method_8608() && manager != null && placer instanceof class_3222 player) {
            manager.handleCorePlaced(player, pos);
        }
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hitResult) {
        SiegeManager manager = SiegeCoreMod.siegeManager();
        if (!level.method_8608() && manager != null && player instanceof class_3222 serverPlayer) {
            manager.handleCoreRightClick(serverPlayer, pos);
        }
        // class_1269.field_5812 is returned on every path, including when the manager is null, so
        // the result does not depend on whether handleCoreRightClick ran.
        return class_1269.field_5812;
    }
}
