/*
 * Makes snow layers fail their survival check on overworld server levels when a roof is found
 * above them, so covered snow is treated as unable to stay. Two hooks apply the same logic to
 * different level parameter types. They can only force false: with no roof, or when the level is
 * not a class_3218, the original check runs and decides.
 */
package com.melrodex.seasonsystem.mixin;

import com.melrodex.seasonsystem.SeasonDimensions;
import com.melrodex.seasonsystem.environment.SeasonEnvironmentManager;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2488;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4538;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 拦截雪层的 {@code canSurvive}：
 * 在主世界里，若 {@link SeasonEnvironmentManager#hasSeasonRoofAbove} 判定上方已封顶，则直接返回 false。
 */
@Mixin(class_2488.class)
public abstract class SnowLayerSeasonSurvivalMixin {

    @Inject(method = "method_9558", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$denyCoveredSnowSurvivalLevelReader(
        class_2680 state,
        class_4538 level,
        class_2338 pos,
        CallbackInfoReturnable<Boolean> cir
    ) {
        if (level instanceof class_3218 serverLevel && SeasonDimensions.isOverworld(serverLevel)) {
            // pos is the snow block's own position, passed unchanged to the roof check.
            if (SeasonEnvironmentManager.hasSeasonRoofAbove(serverLevel, pos)) {
                cir.setReturnValue(false);
            }
        }
    }

    /**
     * This overload takes a class_1922; any such level that is not a class_3218 skips the season
     * rule entirely.
     */
    @Inject(method = "canSurvive(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$denyCoveredSnowSurvivalBlockGetter(
        class_2680 state,
        class_1922 level,
        class_2338 pos,
        CallbackInfoReturnable<Boolean> cir
    ) {
        if (level instanceof class_3218 serverLevel && SeasonDimensions.isOverworld(serverLevel)) {
            if (SeasonEnvironmentManager.hasSeasonRoofAbove(serverLevel, pos)) {
                cir.setReturnValue(false);
            }
        }
    }
}
