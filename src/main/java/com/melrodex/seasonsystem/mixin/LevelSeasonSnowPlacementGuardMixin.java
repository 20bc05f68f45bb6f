/*
 * Intercepts three block-writing methods of class_1937 on overworld server levels and refuses
 * writes of snow layers or ice that the season environment forbids. Each hook asks one shared
 * predicate. When the predicate denies, the method returns false at its head, so the write is
 * reported as not done and the world keeps its block. Non-server levels, other dimensions and null
 * arguments always pass.
 */
package com.melrodex.seasonsystem.mixin;

import com.melrodex.seasonsystem.SeasonDimensions;
import com.melrodex.seasonsystem.environment.SeasonEnvironmentManager;

import java.util.Locale;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 通用兜底：拦截 Level 的 method_30092 / method_8652 / method_8501
 * 对“雪层/冰”的写入入口，由季节模块统一裁决是否允许写入。
 */
@Mixin(class_1937.class)
public abstract class LevelSeasonSnowPlacementGuardMixin {

    /**
     * In this variant the flags and recursionLeft arguments are ignored, so the decision depends
     * only on position and new state.
     */
    @Inject(method = "method_30092", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$guardSetBlock4(class_2338 pos, class_2680 state, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        if (seasonsystem$denySeasonPhysicalPrecipitation(pos, state)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_8652", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$guardSetBlock3(class_2338 pos, class_2680 state, int flags, CallbackInfoReturnable<Boolean> cir) {
        if (seasonsystem$denySeasonPhysicalPrecipitation(pos, state)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_8501", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$guardSetBlockAndUpdate(class_2338 pos, class_2680 state, CallbackInfoReturnable<Boolean> cir) {
        if (seasonsystem$denySeasonPhysicalPrecipitation(pos, state)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * @return true 表示应取消本次写入（不允许生成/保留）
     */
    private boolean seasonsystem$denySeasonPhysicalPrecipitation(class_2338 pos, class_2680 newState) {
        if (pos == null || newState == null) {
            return false;
        }
        // The double cast lets the mixin treat itself as the target class, which it is at runtime.
        class_1937 level = (class_1937) (Object) this;
        if (!(level instanceof class_3218 serverLevel) || !SeasonDimensions.isOverworld(serverLevel)) {
            return false;
        }

        // Snow layers are decided here and never reach the ice branch; for example, an allowed
        // snow layer returns false, which means the write goes ahead.
        if (seasonsystem$isSnowLayer(newState)) {
            // 季节系统不允许放置雪层的位置取消写入。
            return !SeasonEnvironmentManager.canSeasonSnowPlaceAt(serverLevel, pos);
        }

        if (seasonsystem$isIce(newState)) {
            class_2680 current = serverLevel.method_8320(pos);
            // Ice is refused only when it replaces class_2246.field_10382. Ice on any other block,
            // and any other state, falls to the final false and is written normally.
            if (current.method_27852(class_2246.field_10382)) {
                return !SeasonEnvironmentManager.canSeasonFreezeWaterAt(serverLevel, pos);
            }
        }

        return false;
    }

    private static boolean seasonsystem$isSnowLayer(class_2680 state) {
        return SeasonEnvironmentManager.isSeasonSnowLayerBlock(state);
    }

    private static boolean seasonsystem$isIce(class_2680 state) {
        if (state == null || state.method_26215()) {
            return false;
        }
        String blockName = String.valueOf(state.method_26204()).toLowerCase(Locale.ROOT);
        return state.method_27852(class_2246.field_10295) || blockName.contains("frosted_ice");
    }
}
