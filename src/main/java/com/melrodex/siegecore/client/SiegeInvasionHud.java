/*
 * Holds client-side state for an invasion panel and draws it each frame from the last payload
 * received. update stores a visible payload with a timestamp or clears it. extract reads that
 * shared static state and drops the payload once it is more than 3500 ms old. It then lays out a
 * panel whose width, line height and line limits follow sizeMode, with colors from colorMode and a
 * position shifted by the clamped offsets. Helpers parse pipe-separated mob and preview lines,
 * translate keys through tr and trim text to a size-dependent limit.
 */
package com.melrodex.siegecore.client;

import com.melrodex.siegecore.network.SiegeCoreNetworking;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class SiegeInvasionHud {

	/**
	 * Last visible payload, or null when there is nothing to draw; both update and extract write
	 * it.
	 */
	private static SiegeCoreNetworking.InvasionHudPayload data;
	/**
	 * Time of the last visible update, which extract compares against its 3500 ms limit.
	 */
	private static long lastUpdateMs = 0;
	/**
	 * Stays 0, 1 or 2, matching the small, medium and large keys; 1 is the reset default.
	 */
	private static int sizeMode = 1;
	/**
	 * Stays 0, 1 or 2, selecting the red, green or blue keys and the matching panel, header and
	 * outline colors.
	 */
	private static int colorMode = 0;
	private static int offsetX = 0;
	private static int offsetY = 0;

	private SiegeInvasionHud() {
	}

	public static int sizeMode() {
		return sizeMode;
	}

	public static int colorMode() {
		return colorMode;
	}

	public static int offsetX() {
		return offsetX;
	}

	public static int offsetY() {
		return offsetY;
	}

	/**
	 * Wraps 2 back to 0, so three calls return to the starting size.
	 */
	public static void cycleSize() {
		sizeMode = (sizeMode + 1) % 3;
	}

	public static void cycleColor() {
		colorMode = (colorMode + 1) % 3;
	}

	/**
	 * Offsets accumulate and are clamped to ±240 horizontally and ±180 vertically; e.g. offsetX
	 * 230 moved by 20 stays at 240.
	 */
	public static void move(int dx, int dy) {
		offsetX = Math.max(-240, Math.min(240, offsetX + dx));
		offsetY = Math.max(-180, Math.min(180, offsetY + dy));
	}

	public static void resetLayout() {
		sizeMode = 1;
		colorMode = 0;
		offsetX = 0;
		offsetY = 0;
	}

	public static String sizeTranslationKey() {
		if (sizeMode == 0) return "screen.siegecore.hud.size.small";
		if (sizeMode == 2) return "screen.siegecore.hud.size.large";
		return "screen.siegecore.hud.size.medium";
	}

	public static String colorTranslationKey() {
		if (colorMode == 1) return "screen.siegecore.hud.color.green";
		if (colorMode == 2) return "screen.siegecore.hud.color.blue";
		return "screen.siegecore.hud.color.red";
	}

	/**
	 * A null or invisible payload clears the panel at once instead of waiting for the timeout in
	 * extract.
	 */
	public static void update(SiegeCoreNetworking.InvasionHudPayload payload) {
		if (payload == null || !payload.visible()) {
			data = null;
			lastUpdateMs = 0;
			return;
		}
		data = payload;
		lastUpdateMs = System.currentTimeMillis();
	}

	public static void extract(class_332 graphics, class_9779 deltaTracker) {
		// Reading data once into a local keeps the whole frame on one payload even if update
		// replaces the field meanwhile.
		SiegeCoreNetworking.InvasionHudPayload payload = data;
		if (payload == null || !payload.visible()) return;
		// When no visible update has arrived for over 3500 ms, the payload is dropped, so the
		// panel disappears once updates stop.
		if (System.currentTimeMillis() - lastUpdateMs > 3500) {
			data = null;
			return;
		}

		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1724 == null || ClientGuiCompat.isHudHidden(mc)) return;

		int screenWidth = mc.method_22683().method_4486();
		int screenHeight = mc.method_22683().method_4502();

		// Line caps by size: 5, 7 or 9 enemy lines and 3, 4 or 4 preview lines.
		List<String> enemies = limited(payload.mobLines(), sizeMode == 0 ? 5 : sizeMode == 1 ? 7 : 9);
		List<String> preview = limited(payload.wavePreviewLines(), sizeMode == 0 ? 3 : 4);
		int w = sizeMode == 0 ? 140 : sizeMode == 1 ? 156 : 176;
		int lineHeight = sizeMode == 0 ? 10 : 11;
		// Height trace: sizeMode 1 with 3 enemy lines gives contentLines 3 and h = 104 + 3 * 11 =
		// 137. With no enemies and 2 preview lines, contentLines is also 3, counting the preview
		// heading.
		int contentLines = enemies.isEmpty() ? Math.max(1, preview.size() + 1) : Math.max(1, enemies.size());
		int h = (sizeMode == 0 ? 92 : 104) + contentLines * lineHeight;
		// The panel starts against the right edge with a 4-pixel margin, and the offset is then
		// clamped to keep it 4 pixels inside both edges. For example, screenWidth 480 and w 156
		// give x 320, and offsetX -100 moves it to 220.
		int x = screenWidth - w - 4;
		x = Math.max(4, Math.min(screenWidth - w - 4, x + offsetX));
		// Vertically the panel starts centered and is clamped the same way after adding offsetY.
		int y = (screenHeight - h) / 2;
		y = Math.max(4, Math.min(screenHeight - h - 4, y + offsetY));

		graphics.method_25294(x, y, x + w, y + h, panelColor());
		graphics.method_73198(x, y, w, h, outlineColor());
		graphics.method_25294(x, y, x + w, y + 18, headerColor());

		graphics.method_51433(mc.field_1772, tr("hud.siegecore.title"), x + 8, y + 6, 0xFFFFFFFF, true);

		// Rows begin 24 pixels down, below the 18-pixel header strip.
		int lineY = y + 24;
		graphics.method_51433(mc.field_1772, tr("hud.siegecore.stage", payload.difficulty()), x + 8, lineY, 0xFFFFFFFF, false);
		// The wave text shares the stage row, shifted right by 58 or 68 depending on size.
		graphics.method_51433(mc.field_1772, waveText(payload), x + (sizeMode == 0 ? 58 : 68), lineY, 0xFFFFFFFF, false);
		lineY += lineHeight;

		// A positive countdown replaces the status line; otherwise the status key is shown.
		if (payload.secondsUntilNextEvent() > 0) {
			String timerKey = payload.beforeFirstWave() ? "hud.siegecore.starts_in" : "hud.siegecore.next_wave_in";
			graphics.method_51433(mc.field_1772, tr(timerKey, payload.secondsUntilNextEvent()), x + 8, lineY, 0xFFFFD37A, false);
			lineY += lineHeight;
		} else {
			graphics.method_51433(mc.field_1772, tr(statusKey(payload.status())), x + 8, lineY, 0xFFBFE1FF, false);
			lineY += lineHeight;
		}

		// The event row is skipped for a null or blank key and for the none key.
		if (payload.eventKey() != null && !payload.eventKey().isBlank() && !payload.eventKey().equals("event.siegecore.none")) {
			graphics.method_51433(mc.field_1772, trim(tr("hud.siegecore.event", eventName(payload.eventKey())), sizeMode == 0 ? 22 : sizeMode == 1 ? 26 : 30), x + 8, lineY, 0xFFFF9A9A, true);
			lineY += lineHeight;
		}

		drawProgress(graphics, x + 8, lineY + 1, w - 16, 8, payload.coreHealth(), Math.max(1, payload.coreMaxHealth()), 0xFFB63A3A, 0xFF3A1515);
		// The bar is 8 pixels tall, so the 13-pixel step clears it before the health text.
		lineY += 13;
		graphics.method_51433(mc.field_1772, tr("hud.siegecore.core", payload.coreHealth(), payload.coreMaxHealth()), x + 8, lineY, 0xFFFFFFFF, false);
		lineY += 14;
		// The total sums every mob line, not just the capped list drawn below.
		graphics.method_51433(mc.field_1772, tr("hud.siegecore.enemies", totalEnemies(payload.mobLines())), x + 8, lineY, 0xFFFFFFFF, true);
		lineY += lineHeight;

		// Without enemy lines, the panel shows the preview heading and lines, or the no-enemies
		// message, and stops there.
		if (enemies.isEmpty()) {
			if (!preview.isEmpty()) {
				graphics.method_51433(mc.field_1772, tr("hud.siegecore.wave_preview"), x + 8, lineY, 0xFFFFD37A, true);
				lineY += lineHeight;
				for (String line : preview) {
					graphics.method_51433(mc.field_1772, trim(formatPreviewLine(line), sizeMode == 0 ? 20 : sizeMode == 1 ? 24 : 28), x + 12, lineY, 0xFFDDDDDD, false);
					lineY += lineHeight;
				}
			} else {
				graphics.method_51433(mc.field_1772, tr("hud.siegecore.no_enemies"), x + 8, lineY, 0xFFAAAAAA, false);
			}
			return;
		}

		for (String enemy : enemies) {
			graphics.method_51433(mc.field_1772, trim(formatMobLine(enemy), sizeMode == 0 ? 20 : sizeMode == 1 ? 24 : 28), x + 12, lineY, 0xFFDDDDDD, false);
			lineY += lineHeight;
		}
	}

	/**
	 * A wave of 0 or below shows the waiting text, and the total is shown as at least 1. For
	 * example, currentWave 2 with totalWaves 5 shows wave 2 of 5.
	 */
	private static String waveText(SiegeCoreNetworking.InvasionHudPayload payload) {
		int current = Math.max(0, payload.currentWave());
		if (current <= 0) {
			return tr("hud.siegecore.wave_waiting", Math.max(1, payload.totalWaves()));
		}
		return tr("hud.siegecore.wave", current, Math.max(1, payload.totalWaves()));
	}

	/**
	 * Maps "ui.status.x" to "screen.siegecore.status.x", falls back to active when blank and uses
	 * any other value as the key itself.
	 */
	private static String statusKey(String status) {
		if (status == null || status.isBlank()) return "screen.siegecore.status.active";
		if (status.startsWith("ui.status.")) return "screen.siegecore.status." + status.substring("ui.status.".length());
		return status;
	}

	/**
	 * Each line is "count|name" and only the leading count is summed. For example, "3|a" and "2|b"
	 * give 5, while "x|c" adds nothing.
	 */
	private static int totalEnemies(List<String> lines) {
		int total = 0;
		for (String line : lines) {
			String[] parts = line.split("\\|", 2);
			if (parts.length > 0) {
				try {
					total += Integer.parseInt(parts[0]);
				} catch (NumberFormatException ignored) {
				}
			}
		}
		return total;
	}

	/**
	 * For example, "4|literal:Foo" becomes enemy_line with 4 and Foo; lines with no pipe or a
	 * non-numeric count are shown raw.
	 */
	private static String formatMobLine(String line) {
		if (line == null || line.isBlank()) return "";
		String[] parts = line.split("\\|", 2);
		if (parts.length != 2) return line;
		try {
			int amount = Integer.parseInt(parts[0]);
			return tr("hud.siegecore.enemy_line", amount, displayNameFromKey(parts[1]));
		} catch (NumberFormatException ignored) {
			return line;
		}
	}

	private static String eventName(String key) {
		if (key != null && key.startsWith("literal:")) return key.substring("literal:".length());
		return tr(key);
	}

	/**
	 * The first field is a translation key and up to three more are its arguments; the split limit
	 * of 4 keeps any extra pipes inside the last argument.
	 */
	private static String formatPreviewLine(String line) {
		if (line == null || line.isBlank()) return "";
		String[] parts = line.split("\\|", 4);
		if (parts.length == 1) return tr(parts[0]);
		if (parts.length == 2) return tr(parts[0], parts[1]);
		if (parts.length == 3) return tr(parts[0], parts[1], parts[2]);
		return tr(parts[0], parts[1], parts[2], parts[3]);
	}

	private static String displayNameFromKey(String key) {
		if (key != null && key.startsWith("literal:")) return key.substring("literal:".length());
		return tr(key);
	}

	/**
	 * Fill width is proportional and clamped to 0..width. For example, width 140, value 50 and max
	 * 200 give 35 pixels; a negative value fills nothing, and a value above max fills the whole
	 * bar.
	 */
	private static void drawProgress(class_332 graphics, int x, int y, int width, int height, int value, int max, int fillColor, int backgroundColor) {
		int safeMax = Math.max(1, max);
		int filled = Math.max(0, Math.min(width, (int) Math.round(width * (Math.max(0, value) / (double) safeMax))));
		graphics.method_25294(x, y, x + width, y + height, backgroundColor);
		if (filled > 0) {
			graphics.method_25294(x, y, x + filled, y + height, fillColor);
		}
		graphics.method_73198(x, y, width, height, 0xFF777777);
	}

	/**
	 * Copies up to max entries, replacing null entries with "", and returns an empty immutable
	 * list for null or empty input.
	 */
	private static List<String> limited(List<String> input, int max) {
		if (input == null || input.isEmpty()) return List.of();
		List<String> result = new ArrayList<>();
		for (String line : input) {
			if (result.size() >= max) break;
			result.add(line == null ? "" : line);
		}
		return result;
	}

	public static int panelColor() {
		if (colorMode == 1) return 0xD517271B;
		if (colorMode == 2) return 0xD5161D2B;
		return 0xD5271B1B;
	}

	public static int headerColor() {
		if (colorMode == 1) return 0xE02F7845;
		if (colorMode == 2) return 0xE0304B8B;
		return 0xE0783030;
	}

	public static int outlineColor() {
		if (colorMode == 1) return 0xCC9FFFB7;
		if (colorMode == 2) return 0xCC9FC6FF;
		return 0xCCFF9F9F;
	}

	private static String tr(String key, Object... args) {
		return class_2561.method_43469(key, args).getString();
	}

	/**
	 * Strings over max become their first max-3 characters plus "...". For example, 30 characters
	 * with max 24 become 21 plus "...", which is 24.
	 */
	private static String trim(String value, int max) {
		if (value == null) return "";
		return value.length() <= max ? value : value.substring(0, Math.max(0, max - 3)) + "...";
	}
}
