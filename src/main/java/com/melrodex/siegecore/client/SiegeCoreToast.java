/*
 * Holds a single upgrade notification in static state. showUpgradeToast resolves the payload's
 * title and message and stamps the current time, overwriting any toast already showing and
 * restarting its timer. render, called by the core screen and through extract, draws the toast in
 * the top-right corner with a fade in and out until 3.6 seconds have passed, then clears it.
 */
package com.melrodex.siegecore.client;

import com.melrodex.siegecore.network.SiegeCoreNetworking;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class SiegeCoreToast {
    /**
     * Total lifetime; the first and last FADE_MS fade in and out, leaving 2700 ms at full opacity.
     */
    private static final long DISPLAY_MS = 3600L;
    private static final long FADE_MS = 450L;

    private static String title = "";
    private static String message = "";
    private static boolean error = false;
    /**
     * Zero means no toast; render resets it to zero once the toast expires.
     */
    private static long shownAtMs = 0L;

    private SiegeCoreToast() {}

    public static void showUpgradeToast(SiegeCoreNetworking.UpgradeToastPayload payload) {
        // When either key is null or blank, the payload is ignored and any current toast stays
        // unchanged.
        if (payload == null || payload.titleKey() == null || payload.titleKey().isBlank() || payload.messageKey() == null || payload.messageKey().isBlank()) return;
        // Text is resolved once here rather than on every frame.
        title = class_2561.method_43471(payload.titleKey()).getString();
        message = class_2561.method_43469(payload.messageKey(), decodeArgs(payload)).getString();
        error = payload.error();
        shownAtMs = System.currentTimeMillis();
    }

    public static void extract(class_332 graphics, class_9779 deltaTracker) {
        render(graphics);
    }

    public static void render(class_332 graphics) {
        if (shownAtMs <= 0L) return;
        class_310 client = class_310.method_1551();
        // These early returns do not pause the timer: age comes from wall-clock time, so a toast
        // hidden this way keeps expiring.
        if (client == null || client.field_1724 == null || ClientGuiCompat.isHudHidden(client)) return;
        long age = System.currentTimeMillis() - shownAtMs;
        if (age >= DISPLAY_MS) {
            shownAtMs = 0L;
            return;
        }
        int alpha = alpha(age);
        // At age 0 the alpha is 0, so the very first frame draws nothing.
        if (alpha <= 0) return;

        int screenWidth = client.method_22683().method_4486();
        int titleWidth = client.field_1772.method_1727(title);
        int messageWidth = client.field_1772.method_1727(message);
        // Fits the longer text plus 34 pixels, clamped to 178..260, anchored 12 pixels from the
        // right edge and never closer than 4 to the left.
        int width = Math.max(178, Math.min(260, Math.max(titleWidth, messageWidth) + 34));
        int height = 42;
        int x = Math.max(4, screenWidth - width - 12);
        int y = 18;

        int panel = withAlpha(SiegeInvasionHud.panelColor(), alpha);
        // The header is 28 alpha steps more opaque than the panel, capped at 255.
        int header = withAlpha(SiegeInvasionHud.headerColor(), Math.min(255, alpha + 28));
        int outline = withAlpha(SiegeInvasionHud.outlineColor(), alpha);
        graphics.method_25294(x, y, x + width, y + height, panel);
        graphics.method_73198(x, y, width, height, outline);
        graphics.method_25294(x, y, x + width, y + 16, header);
        graphics.method_51433(client.field_1772, title, x + 9, y + 5, withAlpha(0xFFFFFF, alpha), true);
        int messageColor = error ? 0xFFFF9B9B : 0xFFFFD37A;
        graphics.method_51433(client.field_1772, trim(message, width - 18), x + 9, y + 24, withAlpha(messageColor, alpha), false);
    }

    /**
     * Arguments prefixed upgrade: or item: become translatable text under this mod's keys so they
     * localize on the client; other arguments pass through as strings, and nulls become empty.
     */
    private static Object[] decodeArgs(SiegeCoreNetworking.UpgradeToastPayload payload) {
        if (payload.messageArgs() == null || payload.messageArgs().isEmpty()) return new Object[0];
        Object[] values = new Object[payload.messageArgs().size()];
        for (int i = 0; i < payload.messageArgs().size(); i++) {
            String value = payload.messageArgs().get(i);
            if (value != null && value.startsWith("upgrade:")) values[i] = class_2561.method_43471("upgrade.siegecore." + value.substring("upgrade:".length()));
            else if (value != null && value.startsWith("item:")) values[i] = class_2561.method_43471("item.siegecore." + value.substring("item:".length()));
            else values[i] = value == null ? "" : value;
        }
        return values;
    }

    /**
     * Linear ramps: age 225 gives round(127.5) = 128 while fading in, and fade-out starts at 3150
     * ms, so age 3375 also gives 128.
     */
    private static int alpha(long age) {
        if (age < FADE_MS) return (int) Math.round(255.0D * (age / (double) FADE_MS));
        long fadeOutAt = DISPLAY_MS - FADE_MS;
        if (age > fadeOutAt) return (int) Math.round(255.0D * ((DISPLAY_MS - age) / (double) FADE_MS));
        return 255;
    }

    /**
     * Replaces the color's top byte with alpha clamped to 0..255.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
    }

    /**
     * Pixel-based truncation: adds characters while the prefix still fits maxWidth minus the
     * ellipsis width, then appends the ellipsis; it returns empty when there is no client.
     */
    private static String trim(String value, int maxWidth) {
        class_310 client = class_310.method_1551();
        if (client == null || value == null || value.isEmpty()) return "";
        if (client.field_1772.method_1727(value) <= maxWidth) return value;
        String dots = "...";
        int target = Math.max(0, maxWidth - client.field_1772.method_1727(dots));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (client.field_1772.method_1727(builder.toString() + c) > target) break;
            builder.append(c);
        }
        return builder.append(dots).toString();
    }
}
