/*
 * Guards the chunk-level block write methods of class_2818 so that snow layers and ice appear only
 * where the season environment allows them. Both hooks feed one check, which applies only when the
 * chunk's level, field_12858, is an overworld class_3218. A rejected write is cancelled by
 * returning the state already stored at the position, so the chunk stays unchanged.
 */
package com.melrodex.seasonsystem.mixin;

import com.melrodex.seasonsystem.SeasonDimensions;
import com.melrodex.seasonsystem.environment.SeasonEnvironmentManager;

import java.util.Locale;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 在 LevelChunk 的方块写入入口（method_12010 / setBlockState）拦截非法雪层与冰的放置。
 */
@Mixin(class_2818.class)
public abstract class LevelChunkSeasonSnowGuardMixin {
    /**
     * The shadowed level this chunk belongs to, read on every guarded write to decide whether any
     * rule applies.
     */
    @Shadow
    @Final
    class_1937 field_12858;

    @Inject(method = "method_12010", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$guardChunkSetBlockState(class_2338 pos, class_2680 state, int flags, CallbackInfoReturnable<class_2680> cir) {
        seasonsystem$guardChunkPlacement(pos, state, cir);
    }

    /**
     * Targets the two-argument overload by its full descriptor; require = 0 drops the hook
     * silently where no such method exists.
     */
    @Inject(method = "setBlockState(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Lnet/minecraft/world/level/block/state/BlockState;", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$guardChunkSetBlockStateNoMoved(class_2338 pos, class_2680 state, CallbackInfoReturnable<class_2680> cir) {
        seasonsystem$guardChunkPlacement(pos, state, cir);
    }

    private void seasonsystem$guardChunkPlacement(class_2338 pos, class_2680 state, CallbackInfoReturnable<class_2680> cir) {
        if (pos == null || state == null) {
            return;
        }
        if (!(field_12858 instanceof class_3218 serverLevel) || !SeasonDimensions.isOverworld(serverLevel)) {
            return;
        }
        // Snow is judged only by canSeasonSnowPlaceAt for this position. A rejected write reads
        // the current state, so the caller gets back what is actually there.
        if (seasonsystem$isSnowLayer(state) && !SeasonEnvironmentManager.canSeasonSnowPlaceAt(serverLevel, pos)) {
            cir.setReturnValue(serverLevel.method_8320(pos));
            return;
        }
        // 水面上的冰只有在季节系统允许结冰时才写入。
        if (seasonsystem$isIce(state)) {
            class_2680 current = serverLevel.method_8320(pos);
            // Ice is blocked only when it would replace class_2246.field_10382; ice written over
            // any other block passes.
            if (current.method_27852(class_2246.field_10382) && !SeasonEnvironmentManager.canSeasonFreezeWaterAt(serverLevel, pos)) {
                cir.setReturnValue(current);
            }
        }
    }

    private static boolean seasonsystem$isSnowLayer(class_2680 state) {
        return SeasonEnvironmentManager.isSeasonSnowLayerBlock(state);
    }

    private static boolean seasonsystem$isIce(class_2680 state) {
        if (state == null || state.method_26215()) {
            return false;
        }
        // Besides class_2246.field_10295, any block whose lowercased text contains "frosted_ice"
        // counts as ice, for example one printed as "Frosted_Ice".
        String blockName = String.valueOf(state.method_26204()).toLowerCase(Locale.ROOT);
        return state.method_27852(class_2246.field_10295) || blockName.contains("frosted_ice");
    }
}
