/*
 * Keeps the HUD position and visibility in public static fields and persists them to a properties
 * file under config. load applies defaults, then reads the file, or writes a fresh one holding the
 * defaults, and finally parses the fields. move, reset and toggleVisible change the fields and
 * save at once, rewriting the whole file.
 */
package com.melrodex.seasonsystem.client;

import com.melrodex.seasonsystem.SeasonSystemMod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SeasonHudConfig {
    private static final Path CONFIG_PATH = Path.of("config", "seasonsystem-client.properties");

    public static int x = 8;
    public static int y = 8;
    public static boolean visible = true;

    private SeasonHudConfig() {
    }

    public static void load() {
        Properties properties = new Properties();
        // The defaults are set first, so keys missing from the file, or a file that cannot be
        // read, still resolve to 8, 8 and visible.
        properties.setProperty("hud_x", "8");
        properties.setProperty("hud_y", "8");
        properties.setProperty("hud_visible", "true");

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.exists(CONFIG_PATH)) {
                try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
                    properties.load(reader);
                }
            } else {
                try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_PATH)) {
                    properties.store(writer, "Season System client config");
                }
            }
        } catch (IOException exception) {
            SeasonSystemMod.LOGGER.warn("Could not load Season System client config. Using defaults.", exception);
        }

        x = readInt(properties, "hud_x", 8, -10000, 10000);
        y = readInt(properties, "hud_y", 8, -10000, 10000);
        // Any value other than true, ignoring case, hides the HUD; for example, yes gives false.
        visible = Boolean.parseBoolean(properties.getProperty("hud_visible", "true").trim());
    }

    public static void save() {
        Properties properties = new Properties();
        properties.setProperty("hud_x", Integer.toString(x));
        properties.setProperty("hud_y", Integer.toString(y));
        properties.setProperty("hud_visible", Boolean.toString(visible));

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_PATH)) {
                properties.store(writer, "Season System client config");
            }
        } catch (IOException exception) {
            SeasonSystemMod.LOGGER.warn("Could not save Season System client config.", exception);
        }
    }

    public static void move(int dx, int dy) {
        // move does not clamp, so the saved position can fall outside the -10000..10000 range that
        // load enforces on the next start.
        x += dx;
        y += dy;
        save();
    }

    public static void reset() {
        x = 8;
        y = 8;
        save();
    }

    public static void toggleVisible() {
        visible = !visible;
        save();
    }

    /**
     * Parses the value and clamps it to min..max, so 20000 becomes 10000; a value that is not a
     * number returns the fallback.
     */
    private static int readInt(Properties properties, String key, int fallback, int min, int max) {
        try {
            int value = Integer.parseInt(properties.getProperty(key, Integer.toString(fallback)).trim());
            return Math.max(min, Math.min(max, value));
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
