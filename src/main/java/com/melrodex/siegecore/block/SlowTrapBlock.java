/*
 * Builds a low floor trap that slows siege mobs and wears out after a set number of uses. Once
 * placed on the server, the block schedules ticks that poll its own cell at an interval. Each
 * poll, each step by a living entity and each call to onSiegeMobAttack ends in trigger. trigger
 * checks that the entity is a siege mob and that defense blocks are enabled in SiegeConfig, then
 * applies slowness. It may then spend a charge through consumeCharge, which removes the block when
 * the count reaches zero.
 */
package com.melrodex.siegecore.block;

import com.melrodex.siegecore.SiegeCoreMod;
import com.melrodex.siegecore.config.SiegeConfig;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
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

public class SlowTrapBlock extends class_2248 implements SiegeDefenseBlock {
    public static final MapCodec<SlowTrapBlock> CODEC = method_54094(SlowTrapBlock::new);
    /**
     * A new trap holds 6 charges, and each trigger spends one, so the sixth trigger brings it to 0
     * and removes it.
     */
    public static final int MAX_CHARGES = 6;
    public static final class_2758 CHARGES = class_2758.method_11867("charges", 0, MAX_CHARGES);

    private static final int FIRST_ACTIVE_CHECK_TICKS = 10;
    /**
     * The outline is a full-width plate 2/16 of a block tall, while the collision shape is empty,
     * so entities pass into the cell.
     */
    private static final class_265 SHAPE = class_2248.method_9541(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D);

    public SlowTrapBlock(class_4970.class_2251 properties) {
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
        // Only the server schedules the first poll, and after that method_9588 keeps rescheduling
        // itself.
        if (!level.method_8608()) {
            level.method_64310(pos, this, FIRST_ACTIVE_CHECK_TICKS);
        }
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        SiegeConfig config = SiegeCoreMod.config();
        triggerNearbySiegeMob(level, pos, state);
        // The trap reschedules only while this block is still here, so the loop ends once a
        // trigger has removed it. With no config the delay is 10 ticks, otherwise the cooldown
        // clamped to at least 5.
        if (level.method_8320(pos).method_27852(this)) {
            int nextTickDelay = config == null ? FIRST_ACTIVE_CHECK_TICKS : Math.max(5, config.defenseTrapTriggerCooldownTicks);
            level.method_64310(pos, this, nextTickDelay);
        }
    }

    @Override
    public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
        super.method_9591(level, pos, state, entity);
        // Only a server level with a living entity reaches trigger, and this is the only path that
        // passes respectCooldown as true.
        if (level instanceof class_3218 serverLevel && entity instanceof class_1309 living) {
            trigger(serverLevel, pos, state, living, true);
        }
    }

    @Override
    public void onSiegeMobAttack(class_3218 level, class_2338 pos, class_2680 state, class_1308 mob, SiegeConfig config) {
        trigger(level, pos, state, mob, false);
    }

    private void triggerNearbySiegeMob(class_3218 level, class_2338 pos, class_2680 state) {
        // The unit cube is grown by 0.15 on each horizontal side and 0.25 vertically, so mobs at
        // the edge or just above the plate are found. Only the first match is triggered, so one
        // poll spends at most one charge.
        class_238 box = new class_238(pos).method_1009(0.15D, 0.25D, 0.15D);
        List<class_1308> mobs = level.method_8390(class_1308.class, box, SiegeDefenseBlock::isSiegeMob);
        if (!mobs.isEmpty()) {
            trigger(level, pos, state, mobs.get(0), false);
        }
    }

    private void trigger(class_3218 level, class_2338 pos, class_2680 state, class_1309 living, boolean respectCooldown) {
        if (!SiegeDefenseBlock.isSiegeMob(living)) {
            return;
        }

        SiegeConfig config = SiegeCoreMod.config();
        if (config == null || !config.defenseBlocksEnabled) {
            return;
        }

        if (respectCooldown) {
            // The trap fires only when the entity's field_6012 counter is a multiple of the
            // cooldown, clamped to at least 5. With a cooldown of 20, values 40 and 60 trigger,
            // while 41 to 59 return early.
            int cooldown = Math.max(5, config.defenseTrapTriggerCooldownTicks);
            if ((living.field_6012 % cooldown) != 0) {
                return;
            }
        }

        // Seconds become ticks with a floor of one second, so 3 gives 60 ticks and 0 or a negative
        // value gives 20. The amplifier is floored at 0.
        int duration = Math.max(1, config.slowTrapDurationSeconds) * 20;
        living.method_6092(new class_1293(
                class_1294.field_5909,
                duration,
                Math.max(0, config.slowTrapAmplifier),
                false,
                true,
                true
        ));

        if (config.defenseTrapsConsumeCharges) {
            consumeCharge(level, pos, state, 1);
        }
    }

    private static void consumeCharge(class_3218 level, class_2338 pos, class_2680 state, int amount) {
        // The block may already be gone or replaced, so charges come from the live state and not
        // from the passed one. A state without the property counts as 0.
        if (!level.method_8320(pos).method_27852(state.method_26204())) {
            return;
        }

        class_2680 currentState = level.method_8320(pos);
        int charges = currentState.method_28498(CHARGES) ? currentState.method_11654(CHARGES) : 0;
        int next = charges - Math.max(1, amount);
        // At zero or below the block is broken without drops; otherwise the lowered count is
        // written back with flags 3.
        if (next <= 0) {
            level.method_22352(pos, false);
            return;
        }

        level.method_8652(pos, currentState.method_11657(CHARGES, next), 3);
    }
}
