/*
 * Directional block that counts hits in DAMAGE, from 0 up to MAX_DAMAGE, and is removed on the hit
 * after that. method_9605 sets FACING from the placement context, and the rotate and mirror
 * overrides rewrite FACING so the block keeps its direction when a structure is transformed.
 */
package com.melrodex.siegecore.block;

import com.melrodex.siegecore.config.SiegeConfig;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1308;
import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_4970;

public class SiegeBarricadeBlock extends class_2248 implements SiegeDefenseBlock {
    public static final MapCodec<SiegeBarricadeBlock> CODEC = method_54094(SiegeBarricadeBlock::new);
    public static final int MAX_DAMAGE = 3;
    public static final class_2758 DAMAGE = class_2758.method_11867("damage", 0, MAX_DAMAGE);
    public static final class_2754<class_2350> FACING = class_2383.field_11177;

    public SiegeBarricadeBlock(class_4970.class_2251 properties) {
        super(properties);
        // Default state is undamaged, with FACING set to field_11043 until placement overrides it.
        method_9590(field_10647.method_11664().method_11657(DAMAGE, 0).method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(DAMAGE, FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564()
                .method_11657(DAMAGE, 0)
                .method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    public void onSiegeMobAttack(class_3218 level, class_2338 pos, class_2680 state, class_1308 mob, SiegeConfig config) {
        // Reads DAMAGE from the passed state. The trace goes 0 to 1, 2, then 3, and the fourth
        // call sees 3 ≥ MAX_DAMAGE and removes the block.
        int damage = state.method_28498(DAMAGE) ? state.method_11654(DAMAGE) : 0;
        if (damage >= MAX_DAMAGE) {
            level.method_22352(pos, false);
            return;
        }
        level.method_8652(pos, state.method_11657(DAMAGE, damage + 1), 3);
    }
}
