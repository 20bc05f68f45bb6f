/*
 * Builds a low floor trap that damages siege mobs, can slow them too, and breaks after a few uses.
 * On the server it polls its own cell through scheduled ticks. Steps by living entities and
 * onSiegeMobAttack calls join that path at trigger. trigger checks the siege-mob test and
 * SiegeConfig, then applies configured damage and optional slowness. It may spend a charge through
 * consumeCharge, which deletes the block once the charges run out.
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

public class SpikeTrapBlock extends class_2248 implements SiegeDefenseBlock {
    public static final MapCodec<SpikeTrapBlock> CODEC = method_54094(SpikeTrapBlock::new);
    /**
     * Four charges at one per trigger means the fourth trigger removes the trap.
     */
    public static final int MAX_CHARGES = 4;
    public static final class_2758 CHARGES = class_2758.method_11867("charges", 0, MAX_CHARGES);

    private static final int FIRST_ACTIVE_CHECK_TICKS = 10;
    /**
     * The outline is a thin 2/16-tall plate with empty collision, so mobs move into the cell
     * instead of standing on a solid top.
     */
    private static final class_265 SHAPE = class_2248.method_9541(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D);

    public SpikeTrapBlock(class_4970.class_2251 properties) {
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
        if (!level.method_8608()) {
            level.method_64310(pos, this, FIRST_ACTIVE_CHECK_TICKS);
        }
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        SiegeConfig config = SiegeCoreMod.config();
        triggerNearbySiegeMob(level, pos, state);
        // The poll continues only while this block occupies the position, so removal stops it. The
        // delay is 10 ticks without config, otherwise the cooldown clamped to at least 5.
        if (level.method_8320(pos).method_27852(this)) {
            int nextTickDelay = config == null ? FIRST_ACTIVE_CHECK_TICKS : Math.max(5, config.defenseTrapTriggerCooldownTicks);
            level.method_64310(pos, this, nextTickDelay);
        }
    }

    @Override
    public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
        super.method_9591(level, pos, state, entity);
        // Stepping is the only path that passes respectCooldown as true; polls and attack
        // callbacks ignore the cooldown.
        if (level instanceof class_3218 serverLevel && entity instanceof class_1309 living) {
            trigger(serverLevel, pos, state, living, true);
        }
    }

    @Override
    public void onSiegeMobAttack(class_3218 level, class_2338 pos, class_2680 state, class_1308 mob, SiegeConfig config) {
        trigger(level, pos, state, mob, false);
    }

    private void triggerNearbySiegeMob(class_3218 level, class_2338 pos, class_2680 state) {
        // The search box is the cell widened by 0.15 on each side and 0.25 up and down. Only the
        // first siege mob found is hit per poll.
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
            // The trap hits only when the entity's field_6012 counter divides evenly by the
            // cooldown, which is at least 5. With 20, a value of 80 passes and 81 returns early.
            int cooldown = Math.max(5, config.defenseTrapTriggerCooldownTicks);
            if ((living.field_6012 % cooldown) != 0) {
                return;
            }
        }

        // Negative configured damage clamps to 0, and zero skips the hit entirely. The damage
        // source comes from the level's damage sources.
        float damage = (float) Math.max(0.0D, config.spikeTrapDamage);
        if (damage > 0.0F) {
            living.method_64397(level, level.method_48963().method_48826(), damage);
        }

        // Unlike in the slow trap, slowness here is optional: 0 seconds gives 0 ticks and no
        // effect, while 2 seconds gives 40 ticks.
        int slowTicks = Math.max(0, config.spikeTrapSlowSeconds) * 20;
        if (slowTicks > 0) {
            living.method_6092(new class_1293(
                    class_1294.field_5909,
                    slowTicks,
                    Math.max(0, config.spikeTrapSlowAmplifier),
                    false,
                    true,
                    true
            ));
        }

        if (config.defenseTrapsConsumeCharges) {
            consumeCharge(level, pos, state, 1);
        }
    }

    private static void consumeCharge(class_3218 level, class_2338 pos, class_2680 state, int amount) {
        // The trap re-reads the live state because the block may have changed since the trigger
        // began. A state lacking CHARGES counts as 0 charges.
        if (!level.method_8320(pos).method_27852(state.method_26204())) {
            return;
        }

        class_2680 currentState = level.method_8320(pos);
        int charges = currentState.method_28498(CHARGES) ? currentState.method_11654(CHARGES) : 0;
        int next = charges - Math.max(1, amount);
        // At zero or below the block is broken without drops; otherwise the reduced count is
        // stored with flags 3.
        if (next <= 0) {
            level.method_22352(pos, false);
            return;
        }

        level.method_8652(pos, currentState.method_11657(CHARGES, next), 3);
    }
}
