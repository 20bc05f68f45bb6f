// Stand-in for Minecraft's WeatherEffectRenderer (intermediary class_9976): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.Random;

/**
 * Nothing is drawn; each client tick it adds rain particles around the camera where the
 * precipitation at the ground is rain, as the game's renderer does.
 */
public class class_9976 {
    /** tickRainParticles(level, camera, ticks, particleStatus, radius): called once per client tick. */
    public void method_62319(class_638 level, class_4184 camera, int ticks, class_4066 particleStatus, int radius) {
        if (level == null || camera == null || !level.method_8419()) return;
        Random random = new Random(ticks * 312987231L);
        class_243 eye = camera.standinPosition();
        int camX = (int) Math.floor(eye.field_1352);
        int camY = (int) Math.floor(eye.field_1351);
        int camZ = (int) Math.floor(eye.field_1350);
        class_2338.class_2339 cursor = new class_2338(camX, camY, camZ).method_25503();
        int count = 100;
        for (int i = 0; i < count; i++) {
            int x = camX + random.nextInt(radius * 2 + 1) - radius;
            int z = camZ + random.nextInt(radius * 2 + 1) - radius;
            // The ground: the highest non-air block within radius above and below the camera.
            int groundY = Integer.MIN_VALUE;
            for (int y = camY + radius; y >= camY - radius; y--) {
                cursor.method_10103(x, y, z);
                if (!level.method_8320(cursor).method_26215()) {
                    groundY = y;
                    break;
                }
            }
            if (groundY == Integer.MIN_VALUE) continue;
            class_2338 above = new class_2338(x, groundY + 1, z);
            if (method_62317(level, above) != class_1959.class_1963.field_9382) continue;
            level.method_8406(class_2398.field_11242, x + random.nextDouble(), groundY + 1.1D, z + random.nextDouble(), 0.0D, 0.0D, 0.0D);
        }
    }

    /** Host-only: what getPrecipitationAt answers. */
    public class_1959.class_1963 standinPrecipitationAt(class_1937 level, class_2338 pos) {
        return method_62317(level, pos);
    }

    /** getPrecipitationAt(level, pos): the biome's precipitation at pos. */
    private class_1959.class_1963 method_62317(class_1937 level, class_2338 pos) {
        class_1959 biome = level.standinBiomeAt(pos);
        return biome == null ? class_1959.class_1963.field_9384 : biome.method_48162(pos);
    }
}
