/*
 * Client-side setup for the season system: it loads the HUD settings, then registers the
 * server-to-client season sync, the crop tooltip and color helpers, a per-tick handler and a HUD
 * element. Sync packets are copied into ClientSeasonData on the client thread, and the HUD, the
 * calendar screen and the winter snow all read from there. Until the first packet arrives they
 * show a waiting message or do nothing. The tick handler opens the calendar screen when the K key
 * goes down and, in winter rain, spawns snow particles only where the column above is open. Each
 * registration is wrapped in its own try/catch, so one failure is logged and the rest still run.
 */
package com.melrodex.seasonsystem.client;

import com.melrodex.seasonsystem.SeasonSystemMod;
import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.calendar.SeasonCalendarState;
import com.melrodex.seasonsystem.config.SeasonSystemConfig;
import com.melrodex.seasonsystem.network.SeasonSyncPayload;
import com.melrodex.siegecore.client.ScreenCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2398;
import net.minecraft.class_2960;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class SeasonSystemClient implements ClientModInitializer {
    /**
     * One generator shared by all snow ticks; it is only used from the end-of-tick callback.
     */
    private static final Random SNOW_RANDOM = new Random();
    /**
     * Key state from the previous tick, so the calendar opens once per press instead of on every
     * tick the key is held.
     */
    private static boolean calendarKeyWasDown = false;

    @Override
    public void onInitializeClient() {
        // Loaded first because the HUD and the calendar screen read SeasonHudConfig fields
        // directly.
        SeasonHudConfig.load();

        // Network registration runs before the HUD and the key handler, but each step catches its
        // own failures, so the order only affects log output.
        registerSeasonSyncReceiverSafely();
        SeasonCropTooltipClient.registerSafely();
        SeasonColorManagerClient.registerSafely();

        registerCalendarKeySafely();
        registerHudSafely();
    }

    private static void registerSeasonSyncReceiverSafely() {
        try {
            // A failure here only logs a warning and falls through, since the log message treats
            // an already-registered type as expected; the receiver below is still attempted.
            PayloadTypeRegistry.playS2C().register(SeasonSyncPayload.ID, SeasonSyncPayload.CODEC);
            SeasonSystemMod.LOGGER.info("Season client payload type registered.");
        } catch (Throwable throwable) {
            SeasonSystemMod.LOGGER.warn("Season client payload type was already registered or could not be registered here. Continuing with receiver registration.");
        }

        try {
            // The handler runs off the client thread, so the update is passed to
            // context.client().execute and ClientSeasonData is written on the main client thread.
            ClientPlayNetworking.registerGlobalReceiver(SeasonSyncPayload.ID, (payload, context) ->
                    context.client().execute(() -> ClientSeasonData.set(
                            payload.season(),
                            payload.seasonDay(),
                            payload.year(),
                            payload.totalDays(),
                            payload.temperatureC()
                    )));
            SeasonSystemMod.LOGGER.info("Season client sync receiver registered.");
        } catch (Throwable throwable) {
            // If this fails, ClientSeasonData is never set, and the HUD stays on its waiting text.
            SeasonSystemMod.LOGGER.error("Could not register Season System client sync receiver. Client will keep default calendar data until networking is adjusted for this Fabric build.", throwable);
        }
    }

    private static void registerCalendarKeySafely() {
        try {
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                // Returns early when method_22683 is null, so neither key polling nor snow runs on
                // that tick.
                if (client.method_22683() == null) return;
                long window = client.method_22683().method_4490();
                // Polls the physical K key through GLFW each tick rather than through a key
                // binding, so it cannot be rebound in the controls menu.
                boolean keyDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_K) == GLFW.GLFW_PRESS;

                // Opens the screen only on the up-to-down edge and only when no other screen is
                // showing, so typing K in chat or another menu does not replace it.
                if (keyDown && !calendarKeyWasDown && ScreenCompat.currentScreen(client) == null) {
                    ScreenCompat.setScreen(client, new CalendarScreen());
                }
                // Updated whatever happened above, so holding K while a screen is open still
                // counts as held when that screen closes.
                calendarKeyWasDown = keyDown;
                // Snow piggybacks on the same tick callback, so if this registration fails, winter
                // snow is also lost.
                tickClientWinterSnow(client);
            });
            SeasonSystemMod.LOGGER.info("Season calendar key handler registered.");
        } catch (Throwable throwable) {
            SeasonSystemMod.LOGGER.error("Could not register Season System calendar key handler.", throwable);
        }
    }

    private static void registerHudSafely() {
        try {
            // Attached before the vanilla chat element, so chat text draws over the panel where
            // they overlap.
            HudElementRegistry.attachElementBefore(
                    VanillaHudElements.CHAT,
                    class_2960.method_60655("seasonsystem", "calendar_hud"),
                    SeasonSystemClient::renderHud
            );
            SeasonSystemMod.LOGGER.info("Season HUD registered.");
        } catch (Throwable throwable) {
            SeasonSystemMod.LOGGER.error("Could not register Season System HUD. Calendar sync and commands can still work.", throwable);
        }
    }


    /**
     * Clears the client-side rain/thunder level values when the player's head
     * has no open sky above it.
     */
    private static void suppressIndoorPrecipitationVisuals(net.minecraft.class_310 client) {
        if (client == null || client.field_1687 == null || client.field_1724 == null || !ClientSeasonData.synced()) return;

        net.minecraft.class_2338 eyePos = new net.minecraft.class_2338(
                (int) Math.floor(client.field_1724.method_23317()),
                (int) Math.floor(client.field_1724.method_23318() + 1.6D),
                (int) Math.floor(client.field_1724.method_23321())
        );

        if (seasonsystem$canSeeSky(client, eyePos)) return;

        seasonsystem$setClientWeatherLevel(client.field_1687, 0.0F);
    }

    private static void seasonsystem$setClientWeatherLevel(Object level, float value) {
        if (level == null) return;

        seasonsystem$invokeFloatSetter(level, "setRainLevel", value);
        seasonsystem$invokeFloatSetter(level, "setThunderLevel", value);

        seasonsystem$setFloatFieldDeep(level, "rainLevel", value);
        seasonsystem$setFloatFieldDeep(level, "oRainLevel", value);
        seasonsystem$setFloatFieldDeep(level, "oldRainLevel", value);
        seasonsystem$setFloatFieldDeep(level, "thunderLevel", value);
        seasonsystem$setFloatFieldDeep(level, "oThunderLevel", value);
        seasonsystem$setFloatFieldDeep(level, "oldThunderLevel", value);
    }

    private static void seasonsystem$invokeFloatSetter(Object target, String methodName, float value) {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(methodName, float.class);
                method.setAccessible(true);
                method.invoke(target, value);
                return;
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }
    }

    private static void seasonsystem$setFloatFieldDeep(Object target, String fieldName, float value) {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                if (field.getType() == float.class) {
                    field.setFloat(target, value);
                }
                return;
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }
    }

    private static void tickClientWinterSnow(net.minecraft.class_310 client) {
        // Needs a world, a player and at least one sync, because the season is unknown before the
        // first packet.
        if (client.field_1687 == null || client.field_1724 == null || !ClientSeasonData.synced()) return;
        if (ClientSeasonData.season() != Season.WINTER) return;

        SeasonSystemConfig config = SeasonSystemConfig.get();
        if (!config.winterClientSnowEnabled) return;

        boolean raining;
        try {
            raining = client.field_1687.method_8419();
        } catch (Throwable ignored) {
            // If the rain query fails, assume precipitation.
            raining = true;
        }
        // With the rain query failing, raining stays true (see above), so snow still spawns while
        // the season is winter and the config allows it.
        if (!raining) return;

        double playerX = client.field_1724.method_23317();
        double playerY = client.field_1724.method_23318();
        double playerZ = client.field_1724.method_23321();

        // The eye position is taken 1.6 blocks above the feet; if anything sits above that cell,
        // no particles spawn this tick, even ones that would land outdoors.
        net.minecraft.class_2338 playerEyePos = new net.minecraft.class_2338(
                (int) Math.floor(playerX),
                (int) Math.floor(playerY + 1.6D),
                (int) Math.floor(playerZ)
        );

        // Only spawn snow when the player's head has open sky above it.
        if (!seasonsystem$canSeeSky(client, playerEyePos)) return;

        // Both values come straight from config with no clamp; zero or negative particles spawns
        // nothing, and radius 0 spawns every particle in the player's own column.
        int particles = config.winterClientSnowParticlesPerTick;
        int radius = config.winterClientSnowRadius;

        // Spawn between torso and head height; sky-column checks skip roofed cells.
        for (int i = 0; i < particles; i++) {
            // Offsets span [-radius, radius) on X and Z; with radius 8, a draw of 0.25 gives (0.5
            // - 1) × 8 = -4 blocks.
            double x = playerX + (SNOW_RANDOM.nextDouble() * 2.0D - 1.0D) * radius;
            // Heights run from 0.75 to 4.75 blocks above the feet.
            double y = playerY + 0.75D + SNOW_RANDOM.nextDouble() * 4.0D;
            double z = playerZ + (SNOW_RANDOM.nextDouble() * 2.0D - 1.0D) * radius;

            net.minecraft.class_2338 particlePos = new net.minecraft.class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            // Each spawn point gets its own column check, so particles under overhangs or roofs
            // inside the radius are skipped.
            if (seasonsystem$canSeeSky(client, particlePos)) {
                // Horizontal drift stays within ±0.006 per tick, and the fall speed is between
                // 0.075 and 0.12 per tick downward, so flakes drift slowly and mostly straight
                // down.
                double velocityX = (SNOW_RANDOM.nextDouble() - 0.5D) * 0.012D;
                double velocityY = -0.075D - SNOW_RANDOM.nextDouble() * 0.045D;
                double velocityZ = (SNOW_RANDOM.nextDouble() - 0.5D) * 0.012D;

                try {
                    client.field_1687.method_8406(class_2398.field_28013, x, y, z, velocityX, velocityY, velocityZ);
                } catch (Throwable ignored) {
                    // Silent fallback: winter snow particles must never crash the client.
                    return;
                }
            }
        }
    }

    /**
     * Checks every block from just above pos up to the top limit; the position counts as open only
     * if every cell passes the method_26215 check, and any error is treated as covered.
     */
    private static boolean seasonsystem$canSeeSky(net.minecraft.class_310 client, net.minecraft.class_2338 pos) {
        if (client == null || client.field_1687 == null || pos == null) return false;
        // Falls back to 320 when getMaxBuildHeight cannot be called reflectively or returns
        // something other than an Integer; a returned value of 320 becomes a limit of 319.
        int maxY = 320;
        try {
            Object value = client.field_1687.getClass().getMethod("getMaxBuildHeight").invoke(client.field_1687);
            if (value instanceof Integer integer) maxY = integer - 1;
        } catch (Throwable ignored) {
        }

        // One mutable position is reused for the whole column, so no new object is created per
        // block.
        net.minecraft.class_2338.class_2339 mutable = pos.method_25503();
        // If pos is already at or above maxY, the loop runs zero times and the result is true.
        for (int y = pos.method_10264() + 1; y <= maxY; y++) {
            mutable.method_10103(pos.method_10263(), y, pos.method_10260());
            try {
                var state = client.field_1687.method_8320(mutable);
                if (!state.method_26215()) return false;
            } catch (Throwable ignored) {
                return false;
            }
        }
        return true;
    }

    private static void renderHud(net.minecraft.class_332 graphics, net.minecraft.class_9779 tickCounter) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (!SeasonHudConfig.visible || mc.field_1687 == null || mc.field_1724 == null) return;

        int x = SeasonHudConfig.x;
        int y = SeasonHudConfig.y;
        int width = 142;
        // Unsynced, the panel holds only two text lines; once synced, it is 14 pixels taller to
        // fit the date line and the progress bar.
        int height = ClientSeasonData.synced() ? 42 : 28;

        // Shadow + panel. Semi-transparent so the environment remains visible.
        graphics.method_25294(x + 2, y + 2, x + width + 2, y + height + 2, 0x66000000);
        graphics.method_25294(x, y, x + width, y + height, 0xCC111317);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xCC20242C);
        // Before sync, the strip uses whatever season ClientSeasonData holds by default.
        graphics.method_25294(x + 2, y + 2, x + 5, y + height - 2, seasonAccentColor(ClientSeasonData.season()));

        if (!ClientSeasonData.synced()) {
            graphics.method_51433(mc.field_1772, "Season Calendar", x + 10, y + 5, 0xFFFFFFFF, true);
            graphics.method_51433(mc.field_1772, "Waiting for server sync...", x + 10, y + 16, 0xFFFFD36A, true);
            return;
        }

        String title = ClientSeasonData.season().icon() + " " + ClientSeasonData.season().displayName();
        String temperature = ClientSeasonData.temperatureC() + "°C";
        String date = "Day " + ClientSeasonData.seasonDay() + " / " + SeasonCalendarState.DAYS_PER_SEASON + "   Year " + ClientSeasonData.year();

        graphics.method_51433(mc.field_1772, title, x + 10, y + 5, 0xFFFFFFFF, true);
        // Right-aligned: the measured text width is subtracted from the panel's right edge minus
        // 10; a 24-pixel-wide "-3°C" starts at x + 108.
        graphics.method_51433(mc.field_1772, temperature, x + width - 10 - mc.field_1772.method_1727(temperature), y + 5, temperatureColor(ClientSeasonData.temperatureC()), true);
        graphics.method_51433(mc.field_1772, date, x + 10, y + 17, 0xFFD6D6D6, true);

        // Progress bar = visual day counter inside the current 28-day season.
        int barX = x + 10;
        int barY = y + 31;
        int barW = width - 20;
        // With barW 122, day 14 fills round(0.5 × 122) = 61 pixels. The clamp keeps at least 1
        // pixel on day 0 and stops at full width past day 28.
        int fillW = Math.max(1, Math.min(barW, (int) Math.round((ClientSeasonData.seasonDay() / (double) SeasonCalendarState.DAYS_PER_SEASON) * barW)));
        graphics.method_25294(barX, barY, barX + barW, barY + 5, 0xAA0B0D10);
        // The fill reuses the accent color, drawn over the dark track, with a one-pixel shadow
        // line under the track.
        graphics.method_25294(barX, barY, barX + fillW, barY + 5, seasonAccentColor(ClientSeasonData.season()));
        graphics.method_25294(barX, barY + 5, barX + barW, barY + 6, 0x66000000);
    }


    private static int seasonAccentColor(Season season) {
        // A switch expression with no default compiles only when it covers every constant, so
        // adding a Season without a case here breaks the build.
        return switch (season) {
            case SPRING -> 0xFF78D66B;
            case SUMMER -> 0xFFFFD15C;
            case AUTUMN -> 0xFFD9823B;
            case WINTER -> 0xFF8FD8FF;
        };
    }

    private static int temperatureColor(int temperatureC) {
        // Both ends are inclusive: 0 °C and below gets the icy blue (the same value as the winter
        // accent), 28 °C and above gets orange, and 1 to 27 gets white.
        if (temperatureC <= 0) return 0xFF8FD8FF;
        if (temperatureC >= 28) return 0xFFFFA45C;
        return 0xFFFFFFFF;
    }

    private static void centeredText(net.minecraft.class_332 graphics, net.minecraft.class_310 mc, String text, int centerX, int y, int color) {
        // Halving with integer division rounds down, so a 51-pixel string starts 25 pixels left of
        // centerX.
        int x = centerX - mc.field_1772.method_1727(text) / 2;
        graphics.method_51433(mc.field_1772, text, x, y, color, true);
    }

    @Environment(EnvType.CLIENT)
    private static class CalendarScreen extends net.minecraft.class_437 {
        /**
         * The title text passed here is not drawn by this class; render draws its own centered
         * heading.
         */
        protected CalendarScreen() {
            super(net.minecraft.class_2561.method_43470("Season Calendar"));
        }

        @Override
        protected void method_25426() {
            // All buttons are placed relative to the screen center, so they move with the window
            // size because this method re-runs when the screen is laid out again.
            int cx = this.field_22789 / 2;
            int cy = this.field_22790 / 2;

            // HUD position and visibility controls.
            this.method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("↑"), button -> SeasonHudConfig.move(0, -4)).method_46434(cx - 12, cy + 74, 24, 20).method_46431());
            this.method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("←"), button -> SeasonHudConfig.move(-4, 0)).method_46434(cx - 66, cy + 98, 42, 20).method_46431());
            this.method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("↺"), button -> SeasonHudConfig.reset()).method_46434(cx - 20, cy + 98, 40, 20).method_46431());
            this.method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("→"), button -> SeasonHudConfig.move(4, 0)).method_46434(cx + 24, cy + 98, 42, 20).method_46431());
            this.method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("↓"), button -> SeasonHudConfig.move(0, 4)).method_46434(cx - 12, cy + 122, 24, 20).method_46431());
            // The label is chosen once when the button is built, so the handler rewrites it after
            // toggling to keep it in step with SeasonHudConfig.visible.
            this.method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470(SeasonHudConfig.visible ? "Hide HUD" : "Show HUD"), button -> {
                SeasonHudConfig.toggleVisible();
                button.method_25355(net.minecraft.class_2561.method_43470(SeasonHudConfig.visible ? "Hide HUD" : "Show HUD"));
            }).method_46434(cx - 110, cy + 154, 100, 20).method_46431());
            this.method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("Done"), button -> this.method_25419()).method_46434(cx + 10, cy + 154, 100, 20).method_46431());
        }

        @Override
        public void method_25394(net.minecraft.class_332 graphics, int mouseX, int mouseY, float delta) {
            // The superclass is rendered first, so the panel and text below are drawn on top of
            // anything it paints.
            super.method_25394(graphics, mouseX, mouseY, delta);
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            int cx = this.field_22789 / 2;
            // The text baseline sits 96 pixels above center, and the panel starts 16 pixels
            // higher, at height / 2 - 112.
            int y = this.field_22790 / 2 - 96;
            int panelW = 282;
            int panelH = 136;
            int panelX = cx - panelW / 2;
            int panelY = y - 16;
            // This screen has no synced check, so before the first packet it shows the default
            // values held by ClientSeasonData.
            int accent = seasonAccentColor(ClientSeasonData.season());

            // Semi-transparent panel with contrasting shadow and season-colored top stripe.
            graphics.method_25294(panelX + 4, panelY + 4, panelX + panelW + 4, panelY + panelH + 4, 0x77000000);
            graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xEE0F1218);
            graphics.method_25294(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + panelH - 1, 0xEE202634);
            graphics.method_25294(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + 7, accent);

            centeredText(graphics, mc, "Season Calendar", cx, y - 2, 0xFFFFFFFF);
            centeredText(graphics, mc, ClientSeasonData.season().icon() + " " + ClientSeasonData.season().displayName() + "  •  " + ClientSeasonData.temperatureC() + "°C", cx, y + 18, temperatureColor(ClientSeasonData.temperatureC()));

            // Compact season progress inside the current season itself.
            int barX = panelX + 24;
            int barY = y + 40;
            int barW = panelW - 48;
            // Same clamp as the HUD, but over a 234-pixel bar: day 7 fills round(0.25 × 234) =
            // round(58.5) = 59 pixels.
            int fillW = Math.max(1, Math.min(barW, (int) Math.round((ClientSeasonData.seasonDay() / (double) SeasonCalendarState.DAYS_PER_SEASON) * barW)));
            graphics.method_25294(barX, barY, barX + barW, barY + 8, 0xAA0A0C10);
            graphics.method_25294(barX, barY, barX + fillW, barY + 8, accent);
            graphics.method_25294(barX, barY + 8, barX + barW, barY + 9, 0x77000000);

            centeredText(graphics, mc, "Day " + ClientSeasonData.seasonDay() + " / " + SeasonCalendarState.DAYS_PER_SEASON + "   •   Year " + ClientSeasonData.year(), cx, y + 55, 0xFFD6D6D6);
            centeredText(graphics, mc, "Total Days: " + ClientSeasonData.totalDays(), cx, y + 69, 0xFFAEB7C6);
            // Reads the live config on every frame, so the coordinates update as the arrow buttons
            // are pressed.
            centeredText(graphics, mc, "HUD: X " + SeasonHudConfig.x + " / Y " + SeasonHudConfig.y + (SeasonHudConfig.visible ? "" : "  •  Hidden"), cx, y + 88, 0xFFA0FFA0);
        }
    }
}
