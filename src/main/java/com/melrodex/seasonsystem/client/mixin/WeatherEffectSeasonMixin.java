/*
 * Client-only mixin on the weather renderer target that makes rendered precipitation follow the
 * synced season in the overworld. One handler replaces the per-position precipitation type, one
 * rewrites the rain and snow column lists after vanilla fills them, and one cancels method_62319
 * in WINTER. Positions with any covering state up to the height limit get field_9384, and a
 * covered camera empties both column lists. Outside the overworld or before season sync, each
 * handler returns early and vanilla behaviour stands.
 */
package com.melrodex.seasonsystem.client.mixin;

import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.client.ClientSeasonData;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_9976;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_9976.class)
public abstract class WeatherEffectSeasonMixin {
    /**
     * Mirrors the biome precipitation override, but takes the world from the target's argument
     * rather than from the client.
     */
    @Inject(method = "method_62317", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$forceWeatherRendererPrecipitation(class_1937 world, class_2338 pos, CallbackInfoReturnable<class_1959.class_1963> cir) {
        if (!ClientSeasonData.synced()) return;
        if (!seasonsystem$isOverworld(world)) return;
        if (!seasonsystem$canSeeSky(world, pos)) {
            cir.setReturnValue(class_1959.class_1963.field_9384);
            return;
        }
        cir.setReturnValue(ClientSeasonData.season() == Season.WINTER
                ? class_1959.class_1963.field_9383
                : class_1959.class_1963.field_9382);
    }

    /**
     * Season-aware final column list swap.
     *
     * <p>Moves all collected columns into the list that matches the current season, and clears
     * both lists when the camera has a block above it.
     */
    @Inject(method = "collectColumnInstances", at = @At("RETURN"), require = 0)
    private void seasonsystem$moveWeatherColumnsBySeason(
            class_1937 world,
            int ticks,
            float partialTick,
            class_243 cameraPosition,
            int radius,
            List rainColumnInstances,
            List snowColumnInstances,
            CallbackInfo ci
    ) {
        // Runs at RETURN, after vanilla has filled both lists, and edits them in place, since the
        // target has no return value to replace.
        if (!ClientSeasonData.synced()) return;
        if (!seasonsystem$isOverworld(world)) return;

        // Math.floor before the cast keeps negative coordinates in the right block: x -0.5 becomes
        // -1, whereas a plain (int) cast would give 0.
        class_2338 cameraBlock = new class_2338(
                (int) Math.floor(cameraPosition.field_1352),
                (int) Math.floor(cameraPosition.field_1351),
                (int) Math.floor(cameraPosition.field_1350)
        );
        // Only the camera's own column is tested, so under any roof all columns are dropped, even
        // those over open sky nearby.
        if (!seasonsystem$canSeeSky(world, cameraBlock)) {
            rainColumnInstances.clear();
            snowColumnInstances.clear();
            return;
        }

        if (ClientSeasonData.season() == Season.WINTER) {
            if (!rainColumnInstances.isEmpty()) {
                // addAll must come before clear, or the rain columns would be lost instead of
                // moved; for example, 12 rain and 0 snow columns become 0 rain and 12 snow.
                snowColumnInstances.addAll(rainColumnInstances);
                rainColumnInstances.clear();
            }
        } else if (!snowColumnInstances.isEmpty()) {
            rainColumnInstances.addAll(snowColumnInstances);
            snowColumnInstances.clear();
        }
    }

    /**
     * Cancels the vanilla rain particle handling in the overworld during winter.
     */
    @Inject(method = "method_62319", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$disableVanillaRainParticlesInWinter(CallbackInfo ci) {
        // The world is read before the sync check; seasonsystem$isOverworld returns false for a
        // null world.
        class_1937 world = class_310.method_1551().field_1687;
        if (!ClientSeasonData.synced()) return;
        if (!seasonsystem$isOverworld(world)) return;
        if (ClientSeasonData.season() == Season.WINTER) {
            ci.cancel();
        }
    }

    /**
     * Upward scan returning false for null input, for any state above pos whose method_26215
     * returns false, or for an exception while reading one; maxY defaults to 320 when reflection
     * fails.
     */
    private static boolean seasonsystem$canSeeSky(class_1937 world, class_2338 pos) {
        if (world == null || pos == null) return false;
        int maxY = 320;
        try {
            Object value = world.getClass().getMethod("getMaxBuildHeight").invoke(world);
            if (value instanceof Integer integer) maxY = integer - 1;
        } catch (Throwable ignored) {
        }
        class_2338.class_2339 above = pos.method_25503();
        for (int y = pos.method_10264() + 1; y <= maxY; y++) {
            above.method_10103(pos.method_10263(), y, pos.method_10260());
            try {
                if (!world.method_8320(above).method_26215()) return false;
            } catch (Throwable ignored) {
                return false;
            }
        }
        return true;
    }

    private static boolean seasonsystem$isOverworld(class_1937 world) {
        return world != null && class_1937.field_25179.equals(world.method_27983());
    }
}
