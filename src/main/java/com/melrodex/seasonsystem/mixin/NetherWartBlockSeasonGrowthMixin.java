/*
 * Stops random-tick growth of class_2421 blocks in the overworld when
 * SeasonCropRules.canRandomTickGrow rejects them. Other dimensions return early and keep vanilla
 * behavior.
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
 * 下界疣：在 {@code randomTick} 入口按季节作物规则拦截。
 */
@Mixin(targets = "net.minecraft.class_2421")
public abstract class NetherWartBlockSeasonGrowthMixin {

    @Inject(method = "method_9514", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$blockNetherWartRandomTickBySeason(
        class_2680 state, class_3218 level, class_2338 pos, class_5819 random, CallbackInfo ci
    ) {
        if (!SeasonDimensions.isOverworld(level)) {
            return;
        }
        // A cancel at the head drops the entire random tick, so nothing that tick would have done
        // happens, not just the growth step.
        if (!SeasonCropRules.canRandomTickGrow(level, pos, state)) {
            ci.cancel();
        }
    }
}
