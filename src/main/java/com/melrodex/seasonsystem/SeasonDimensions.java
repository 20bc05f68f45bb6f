/*
 * Static helpers that check whether a level's key equals class_1937.field_25179, and that fetch
 * the level with that key from a level's server.
 */
package com.melrodex.seasonsystem;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class SeasonDimensions {
    private SeasonDimensions() {
    }

    public static boolean isOverworld(class_3218 level) {
        return level != null && class_1937.field_25179.equals(level.method_27983());
    }

    /**
     * Returns null only for a null fallback; otherwise the fallback is returned when the server or
     * the keyed level is missing.
     */
    public static class_3218 overworldOr(class_3218 fallback) {
        if (fallback == null) {
            return null;
        }

        MinecraftServer server = fallback.method_8503();
        class_3218 overworld = server == null ? null : server.method_3847(class_1937.field_25179);
        return overworld != null ? overworld : fallback;
    }
}
