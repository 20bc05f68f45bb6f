/*
 * Aura block that gives a class_1293 effect to every siege-tracked class_1308 around it.
 * Server-side placement schedules a first check after FIRST_ACTIVE_CHECK_TICKS. Each method_9588
 * run applies the aura and reschedules while the block remains, using the configured interval with
 * a floor of 20. The aura costs nothing. DURABILITY drops by one only when onSiegeMobAttack is
 * called, and the block is removed when it reaches zero, so a fresh totem takes eight such calls.
 */
package com.melrodex.siegecore.block;

import com.melrodex.siegecore.SiegeCoreMod;
import com.melrodex.siegecore.config.SiegeConfig;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

public class FrostTotemBlock extends class_2248 implements SiegeDefenseBlock {
    public static final MapCodec<FrostTotemBlock> CODEC = method_54094(FrostTotemBlock::new);
    public static final int MAX_DURABILITY = 8;
    public static final class_2758 DURABILITY = class_2758.method_11867("durability", 0, MAX_DURABILITY);
    private static final int FIRST_ACTIVE_CHECK_TICKS = 20;

    public FrostTotemBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(DURABILITY, MAX_DURABILITY));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(DURABILITY);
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
        applyAura(level, pos);
        SiegeConfig config = SiegeCoreMod.config();
        if (level.method_8320(pos).method_27852(this)) {
            // A frostTotemIntervalTicks of 100 gives 100, while 10, or a null config, gives 20.
            int nextTickDelay = config == null ? FIRST_ACTIVE_CHECK_TICKS : Math.max(FIRST_ACTIVE_CHECK_TICKS, config.frostTotemIntervalTicks);
            level.method_64310(pos, this, nextTickDelay);
        }
    }

    @Override
    public void onSiegeMobAttack(class_3218 level, class_2338 pos, class_2680 state, class_1308 mob, SiegeConfig config) {
        consumeDurability(level, pos, state, 1);
    }

    private void applyAura(class_3218 level, class_2338 pos) {
        SiegeConfig config = SiegeCoreMod.config();
        if (config == null || !config.defenseBlocksEnabled) {
            return;
        }
        // Radius has a floor of 1.0. The box grows by the radius on x and z but by a fixed 2.0 on
        // y.
        double radius = Math.max(1.0, config.frostTotemRadius);
        class_238 box = new class_238(pos).method_1009(radius, 2.0, radius);
        List<class_1308> mobs = level.method_8390(class_1308.class, box, SiegeDefenseBlock::isSiegeMob);
        // Seconds are multiplied by 20 with a floor of 20: a setting of 3 gives 60, and 0 or a
        // negative value gives 20.
        int duration = Math.max(20, config.frostTotemDurationSeconds * 20);
        int amplifier = Math.max(0, config.frostTotemAmplifier);
        for (class_1308 mob : mobs) {
            mob.method_6092(new class_1293(class_1294.field_5909, duration, amplifier, false, true, true));
        }
    }

    private static void consumeDurability(class_3218 level, class_2338 pos, class_2680 state, int amount) {
        // Re-reads the block at pos and stops if it is no longer this block, so a stale state
        // cannot write DURABILITY onto another block.
        if (!level.method_8320(pos).method_27852(state.method_26204())) return;
        class_2680 currentState = level.method_8320(pos);
        int durability = currentState.method_28498(DURABILITY) ? currentState.method_11654(DURABILITY) : 0;
        int next = durability - Math.max(1, amount);
        if (next <= 0) {
            level.method_22352(pos, false);
        } else {
            level.method_8652(pos, currentState.method_11657(DURABILITY, next), 3);
        }
    }
}
