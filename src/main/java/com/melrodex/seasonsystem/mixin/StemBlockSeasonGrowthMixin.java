/*
 * Stops random-tick growth of class_2513 blocks in the overworld whenever
 * SeasonCropRules.canRandomTickGrow rejects them. Non-overworld levels return first and grow as in
 * vanilla.
 */
package com.melrodex.seasonsystem.mixin;

import com.melrodex.seasonsystem.SeasonDimensions;
import com.melrodex.seasonsystem.crop.SeasonCropRules;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 南瓜梗 / 西瓜梗（StemBlock#method_9514）：在 randomTick 入口拦截。
 */
@Mixin(targets = "net.minecraft.class_2513")
public abstract class StemBlockSeasonGrowthMixin {

    @Inject(method = "method_9514", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$blockStemRandomTickBySeason(
        class_2680 state, class_3218 level, class_2338 pos, class_5819 random, CallbackInfo ci
    ) {
        if (!SeasonDimensions.isOverworld(level)) {
            return;
        }
        // Cancelling at the head skips the whole random tick, so every effect of that tick is
        // lost, not only the growth step.
        if (!SeasonCropRules.canRandomTickGrow(level, pos, state)) {
            ci.cancel();
        }
    }
}
