/*
 * Cancels the precipitation handling of class_3218 in the overworld, so that only the season
 * system adds snow or ice there. Three head hooks cover method_52370 and two tickPrecipitation
 * overloads. Each casts the mixin to the level it is applied to and cancels only when
 * SeasonDimensions reports the overworld, leaving other dimensions on vanilla behavior.
 */
package com.melrodex.seasonsystem.mixin;

import com.melrodex.seasonsystem.SeasonDimensions;

import net.minecraft.class_2338;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 主世界中由季节系统接管“降水/积雪”，因此直接取消原版的降水处理逻辑。
 */
@Mixin(class_3218.class)
public abstract class ServerLevelSeasonPrecipitationMixin {

    @Inject(method = "method_52370", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$cancelVanillaPrecipitation(class_2338 pos, CallbackInfo ci) {
        class_3218 level = (class_3218) (Object) this;
        if (SeasonDimensions.isOverworld(level)) {
            ci.cancel();
        }
    }

    /**
     * The overloads with and without randomTickSpeed are named by descriptor; require = 0 lets an
     * absent one be skipped without failing startup.
     */
    @Inject(method = "tickPrecipitation(Lnet/minecraft/world/level/chunk/LevelChunk;I)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$cancelVanillaChunkPrecipitation(class_2818 chunk, int randomTickSpeed, CallbackInfo ci) {
        class_3218 level = (class_3218) (Object) this;
        if (SeasonDimensions.isOverworld(level)) {
            ci.cancel();
        }
    }

    @Inject(method = "tickPrecipitation(Lnet/minecraft/world/level/chunk/LevelChunk;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$cancelVanillaChunkPrecipitationNoSpeed(class_2818 chunk, CallbackInfo ci) {
        class_3218 level = (class_3218) (Object) this;
        if (SeasonDimensions.isOverworld(level)) {
            ci.cancel();
        }
    }
}
