/*
 * Block whose only behaviour here is wear. Each onSiegeMobAttack call lowers DURABILITY by one and
 * removes the block once the result would be zero or less, so starting from MAX_DURABILITY 6 it
 * survives five calls and is removed on the sixth.
 */
package com.melrodex.siegecore.block;

import com.melrodex.siegecore.config.SiegeConfig;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1308;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_4970;

public class RepairPylonBlock extends class_2248 implements SiegeDefenseBlock {
    public static final MapCodec<RepairPylonBlock> CODEC = method_54094(RepairPylonBlock::new);
    public static final int MAX_DURABILITY = 6;
    public static final class_2758 DURABILITY = class_2758.method_11867("durability", 0, MAX_DURABILITY);

    public RepairPylonBlock(class_4970.class_2251 properties) {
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
    public void onSiegeMobAttack(class_3218 level, class_2338 pos, class_2680 state, class_1308 mob, SiegeConfig config) {
        // Acts on the current world state and only while this block is still at pos; the state
        // argument is not read.
        if (!level.method_8320(pos).method_27852(this)) return;
        class_2680 currentState = level.method_8320(pos);
        // A state without DURABILITY counts as 0, which makes next negative and removes the block
        // at once.
        int durability = currentState.method_28498(DURABILITY) ? currentState.method_11654(DURABILITY) : 0;
        int next = durability - 1;
        if (next <= 0) {
            level.method_22352(pos, false);
        } else {
            level.method_8652(pos, currentState.method_11657(DURABILITY, next), 3);
        }
    }
}
