/*
 * Flat block, 2/16 high, that damages nearby siege-tracked class_1308 entities and spends one of
 * its CHARGES each time it finds any. Placing it on the server calls method_64310 with
 * FIRST_ACTIVE_CHECK_TICKS. Each method_9588 run triggers and then reschedules itself while the
 * block is still present, so the check repeats until the block is gone. onSiegeMobAttack runs the
 * same trigger, and the block is removed once its charges run out.
 */
package com.melrodex.siegecore.block;

import com.melrodex.siegecore.SiegeCoreMod;
import com.melrodex.siegecore.config.SiegeConfig;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.class_1308;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

public class FlameTrapBlock extends class_2248 implements SiegeDefenseBlock {
    public static final MapCodec<FlameTrapBlock> CODEC = method_54094(FlameTrapBlock::new);
    public static final int MAX_CHARGES = 3;
    /**
     * Ranges 0..3; the constructor makes full charges the default, so new traps start at 3.
     */
    public static final class_2758 CHARGES = class_2758.method_11867("charges", 0, MAX_CHARGES);
    private static final int FIRST_ACTIVE_CHECK_TICKS = 10;
    private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 2.0, 16.0);

    public FlameTrapBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(CHARGES, MAX_CHARGES));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(CHARGES);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean movedByPiston) {
        super.method_9615(state, level, pos, oldState, movedByPiston);
        // Scheduling only happens when method_8608 is false; otherwise the tick loop never starts.
        if (!level.method_8608()) {
            level.method_64310(pos, this, FIRST_ACTIVE_CHECK_TICKS);
        }
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        SiegeConfig config = SiegeCoreMod.config();
        triggerNearbySiegeMobs(level, pos, state);
        // The trigger may have just removed the block by spending its last charge, and
        // rescheduling only while it is still present ends the loop.
        if (level.method_8320(pos).method_27852(this)) {
            // A flameTrapCooldownTicks of 40 gives 40, while 5, or a null config, gives 10.
            int nextTickDelay = config == null ? FIRST_ACTIVE_CHECK_TICKS : Math.max(FIRST_ACTIVE_CHECK_TICKS, config.flameTrapCooldownTicks);
            level.method_64310(pos, this, nextTickDelay);
        }
    }

    @Override
    public void onSiegeMobAttack(class_3218 level, class_2338 pos, class_2680 state, class_1308 mob, SiegeConfig config) {
        triggerNearbySiegeMobs(level, pos, state);
    }

    private void triggerNearbySiegeMobs(class_3218 level, class_2338 pos, class_2680 state) {
        SiegeConfig config = SiegeCoreMod.config();
        if (config == null || !config.defenseBlocksEnabled) {
            return;
        }
        // Radius has a floor of 0.5. With flameTrapRadius 3 the box is pos's cell grown by 3 on x
        // and z and by 0.8 on y.
        double radius = Math.max(0.5, config.flameTrapRadius);
        class_238 box = new class_238(pos).method_1009(radius, 0.8, radius);
        List<class_1308> mobs = level.method_8390(class_1308.class, box, SiegeDefenseBlock::isSiegeMob);
        // No charge is spent when no tracked entity is in range.
        if (mobs.isEmpty()) {
            return;
        }
        // A negative flameTrapDamage clamps to 0. Then nobody is hurt, but a charge is still
        // spent.
        float damage = (float) Math.max(0.0, config.flameTrapDamage);
        for (class_1308 mob : mobs) {
            if (damage > 0.0f) {
                mob.method_64397(level, level.method_48963().method_48826(), damage);
            }
        }
        // One charge per trigger, however many entities were hit.
        consumeCharge(level, pos, state, 1);
    }

    private static void consumeCharge(class_3218 level, class_2338 pos, class_2680 state, int amount) {
        // Works from the current world state rather than the passed one, and stops if the block at
        // pos is no longer this block.
        if (!level.method_8320(pos).method_27852(state.method_26204())) return;
        class_2680 currentState = level.method_8320(pos);
        int charges = currentState.method_28498(CHARGES) ? currentState.method_11654(CHARGES) : 0;
        // An amount below 1 still spends 1. From 3 charges, triggers leave 2, then 1, then reach 0
        // and remove the block.
        int next = charges - Math.max(1, amount);
        if (next <= 0) {
            level.method_22352(pos, false);
        } else {
            level.method_8652(pos, currentState.method_11657(CHARGES, next), 3);
        }
    }
}
