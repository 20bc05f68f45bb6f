package com.melrodex.siegecore.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/**
 * Looks for a newer release once at start-up. The file at the URL maps mod id to loader to the
 * newest version, e.g. {"siegecore": {"fabric": "1.2.0"}}. The system property "mki.updateUrl"
 * replaces the URL the mod passes.
 */
public final class MkiUpdateChecker {
    private static final Logger LOGGER = LogUtils.getLogger();

    private MkiUpdateChecker() {
    }

    public static void register(String modId, String displayName, String loader, String url) {
        String source = System.getProperty("mki.updateUrl", url);
        // Runs off the server thread; a daemon thread never holds up the shutdown.
        Thread thread = new Thread(() -> check(modId, displayName, loader, source), "MkiUpdateChecker-" + modId);
        thread.setDaemon(true);
        thread.start();
    }

    private static void check(String modId, String displayName, String loader, String url) {
        String latest;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                JsonObject mods = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonElement version = mods.getAsJsonObject(modId).get(loader);
                latest = version.getAsString();
            }
        } catch (Exception e) {
            LOGGER.warn("Update check for {} failed: {}", displayName, e.toString());
            return;
        }
        String installed = FabricLoader.getInstance().getModContainer(modId)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("0");
        if (compare(latest, installed) > 0) {
            LOGGER.info("A new version of {} is available: {} (installed: {})", displayName, latest, installed);
        }
    }

    // Compares the numeric parts one by one; "1.10" is newer than "1.9".
    private static int compare(String version, String other) {
        String[] left = version.split("[^0-9]+");
        String[] right = other.split("[^0-9]+");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long leftPart = i < left.length && !left[i].isEmpty() ? Long.parseLong(left[i]) : 0;
            long rightPart = i < right.length && !right[i].isEmpty() ? Long.parseLong(right[i]) : 0;
            if (leftPart != rightPart) return Long.compare(leftPart, rightPart);
        }
        return 0;
    }
}
