/*
 * Overrides three snow and freeze predicates of class_1959 for server-side overworld levels, so
 * vanilla weather does not decide snow or ice there. Each hook runs at the method head. When the
 * level is a class_3218 that SeasonDimensions counts as overworld, it sets the return value, which
 * also skips the original body. Any other level falls through to vanilla.
 */
package com.melrodex.seasonsystem.mixin;

import com.melrodex.seasonsystem.SeasonDimensions;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4538;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1959.class)
public abstract class BiomeSeasonServerMixin {
    /**
     * require = 0 lets the game start even if method_8696 is not found; the hook is then simply
     * absent.
     */
    @Inject(method = "method_8696", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$shouldSnowBySeason(class_4538 level, class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (level instanceof class_3218 serverLevel && SeasonDimensions.isOverworld(serverLevel)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_8705", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$shouldFreezeBySeason(class_4538 level, class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (level instanceof class_3218 serverLevel) {
            // Returning without a value leaves vanilla freezing rules in force for other
            // dimensions.
            if (!SeasonDimensions.isOverworld(serverLevel)) {
                return;
            }
            // 主世界服务端的结冰判定由季节系统决定
            cir.setReturnValue(seasonsystem$canFreezeWater(serverLevel, pos));
        }
    }

    /**
     * The overload with mustBeAtEdge gets the same answer as the plain one, because the flag is
     * ignored.
     */
    @Inject(method = "method_8685", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$shouldFreezeBySeasonWithWaterCheck(class_4538 level, class_2338 pos, boolean mustBeAtEdge, CallbackInfoReturnable<Boolean> cir) {
        if (level instanceof class_3218 serverLevel) {
            if (!SeasonDimensions.isOverworld(serverLevel)) {
                return;
            }
            // 主世界服务端的结冰判定由季节系统决定
            cir.setReturnValue(seasonsystem$canFreezeWater(serverLevel, pos));
        }
    }

    private static boolean seasonsystem$canFreezeWater(class_3218 level, class_2338 pos) {
        if (!SeasonDimensions.isOverworld(level)) return false;
        return false;
    }
}
