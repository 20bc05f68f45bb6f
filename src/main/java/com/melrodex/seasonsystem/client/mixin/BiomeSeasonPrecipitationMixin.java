/*
 * Client-only mixin that overrides the target's weather decisions while the client's world is the
 * overworld and season data has synced. Precipitation type, the two temperature checks and the
 * snow check all follow whether the season is WINTER rather than biome data. Each handler injects
 * at HEAD and cancels through setReturnValue, so the target body does not run when the guards
 * pass. Sky exposure is found by scanning block states straight up from the position, with the
 * height limit read reflectively.
 */
package com.melrodex.seasonsystem.client.mixin;

import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.client.ClientSeasonData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_4538;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1959.class)
public abstract class BiomeSeasonPrecipitationMixin {

    @Inject(method = "method_48162", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$forceSeasonPrecipitation(class_2338 pos, CallbackInfoReturnable<class_1959.class_1963> cir) {
        if (!ClientSeasonData.synced()) return;
        if (!seasonsystem$isClientOverworld()) return;
        class_310 client = class_310.method_1551();
        class_1937 world = client.field_1687;
        // world is non-null here because seasonsystem$isClientOverworld has just checked it; the
        // target only receives a position, so the client's world is used.
        if (!seasonsystem$hasNoBlockAbove(world, pos)) {
            // Roofed areas must not receive outdoor precipitation particles.
            cir.setReturnValue(class_1959.class_1963.field_9384);
            return;
        }
        // Open-sky positions get field_9383 in WINTER and field_9382 in every other season.
        cir.setReturnValue(ClientSeasonData.season() == Season.WINTER
                ? class_1959.class_1963.field_9383
                : class_1959.class_1963.field_9382);
    }

    @Inject(method = "method_33599", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$coldEnoughBySeason(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (!ClientSeasonData.synced()) return;
        if (!seasonsystem$isClientOverworld()) return;
        // The cold and warm handlers return exact complements, so both can never be true for the
        // same season.
        cir.setReturnValue(ClientSeasonData.season() == Season.WINTER);
    }

    @Inject(method = "method_39927", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$warmEnoughBySeason(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (!ClientSeasonData.synced()) return;
        if (!seasonsystem$isClientOverworld()) return;
        cir.setReturnValue(ClientSeasonData.season() != Season.WINTER);
    }

    @Inject(method = "method_8696", at = @At("HEAD"), cancellable = true, require = 0)
    private void seasonsystem$shouldSnowBySeason(class_4538 world, class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (!ClientSeasonData.synced()) return;
        if (!seasonsystem$isClientOverworld()) return;
        // The short-circuit && means the column scan only runs in WINTER.
        cir.setReturnValue(ClientSeasonData.season() == Season.WINTER && seasonsystem$isTopSnowPosition(world, pos));
    }

    /**
     * Returns true only when hasNoBlockAbove passes and a second, top-down scan over the same
     * column finds no state whose method_26215 returns false.
     */
    private static boolean seasonsystem$isTopSnowPosition(class_4538 world, class_2338 pos) {
        if (world == null || pos == null) return false;
        if (!seasonsystem$hasNoBlockAbove(world, pos)) return false;

        // getMethod throws if the world class has no public getMaxBuildHeight, and the catch keeps
        // 320; a returned 320 becomes maxY 319, the highest y scanned.
        int maxY = 320;
        try {
            Object value = world.getClass().getMethod("getMaxBuildHeight").invoke(world);
            if (value instanceof Integer integer) {
                maxY = integer - 1;
            }
        } catch (Throwable ignored) {
            // Fall back to the default height.
        }

        class_2338.class_2339 above = pos.method_25503();
        // The bound y > pos y excludes the position itself; with pos at y 64 and maxY 319 it
        // checks 319 down to 65.
        for (int y = maxY; y > pos.method_10264(); y--) {
            above.method_10103(pos.method_10263(), y, pos.method_10260());
            try {
                // Any exception while reading a state counts as covered, so an unreadable column
                // never reports open sky.
                if (!world.method_8320(above).method_26215()) {
                    return false;
                }
            } catch (Throwable ignored) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bottom-up scan: any state above pos whose method_26215 returns false means covered; a pos at
     * or above maxY has nothing to check and returns true.
     */
    private static boolean seasonsystem$hasNoBlockAbove(class_4538 world, class_2338 pos) {
        if (world == null || pos == null) return false;

        int maxY = 320;
        try {
            Object value = world.getClass().getMethod("getMaxBuildHeight").invoke(world);
            if (value instanceof Integer integer) {
                maxY = integer - 1;
            }
        } catch (Throwable ignored) {
            // Fall back to the default height.
        }

        // One mutable copy of pos is moved to each y through method_10103, keeping x and z fixed.
        class_2338.class_2339 above = pos.method_25503();
        for (int y = pos.method_10264() + 1; y <= maxY; y++) {
            above.method_10103(pos.method_10263(), y, pos.method_10260());
            try {
                if (!world.method_8320(above).method_26215()) {
                    return false;
                }
            } catch (Throwable ignored) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the world from the client instance rather than from handler arguments, so the check
     * applies to whatever world the client has loaded.
     */
    private static boolean seasonsystem$isClientOverworld() {
        class_310 client = class_310.method_1551();
        class_1937 world = client.field_1687;
        return world != null && class_1937.field_25179.equals(world.method_27983());
    }
}
