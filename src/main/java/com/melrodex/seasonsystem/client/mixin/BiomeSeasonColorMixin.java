/*
 * Client-only mixin that replaces the results of the target's method_8711 and method_8698 with a
 * fixed colour chosen from the current Season. It does this only in the overworld, after season
 * data has synced, and while the config tint flag is on. Both handlers run at the head of the
 * target and short-circuit it through setReturnValue, so the vanilla colour code does not run.
 * When any condition fails they return without touching cir, and the original code runs.
 */
package com.melrodex.seasonsystem.client.mixin;

import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.client.ClientSeasonData;
import com.melrodex.seasonsystem.config.SeasonSystemConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1959.class)
public abstract class BiomeSeasonColorMixin {
    /**
     * require = 0 lets loading continue even if this injection target is not found; the tint is
     * then absent without error.
     */
    @Inject(method = "method_8711", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$grassColorBySeason(double x, double z, CallbackInfoReturnable<Integer> cir) {
        // The x and z arguments are ignored, so every position in the loaded overworld gets the
        // same colour for a given season.
        if (!seasonsystem$shouldTint()) return;
        cir.setReturnValue(seasonsystem$grassColor(ClientSeasonData.season()));
    }
    @Inject(method = "method_8698", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$foliageColorBySeason(CallbackInfoReturnable<Integer> cir) {
        if (!seasonsystem$shouldTint()) return;
        cir.setReturnValue(seasonsystem$foliageColor(ClientSeasonData.season()));
    }

    /**
     * Checks run cheapest first; a null client world (field_1687) makes the final check return
     * false.
     */
    private static boolean seasonsystem$shouldTint() {
        if (!ClientSeasonData.synced()) return false;
        if (!SeasonSystemConfig.get().seasonColorTintEnabled) return false;
        class_310 client = class_310.method_1551();
        class_1937 world = client.field_1687;
        return world != null && class_1937.field_25179.equals(world.method_27983());
    }

    /**
     * The switch expression has no default, so the compiler demands a case for every Season
     * constant.
     */
    private static int seasonsystem$grassColor(Season season) {
        return switch (season) {
            case SPRING -> 0x55D85A; // Calm green
            case SUMMER -> 0x7FAF32; // Stronger summer green
            case AUTUMN -> 0xB89436; // Compact scene-like autumn tone
            case WINTER -> 0xB7C8BC; // Muted winter tone
        };
    }

    private static int seasonsystem$foliageColor(Season season) {
        return switch (season) {
            case SPRING -> 0x4FD15B; // Clear leaves in spring
            case SUMMER -> 0x2E9F45; // Dark full summer leaves
            case AUTUMN -> 0xD26A24; // Darker than orange, lighter than red
            case WINTER -> 0xA7BAC8; // Frosty grey-blue winter leaves
        };
    }
}
