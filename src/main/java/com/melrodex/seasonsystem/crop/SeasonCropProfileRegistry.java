/*
 * Loads crop season profiles from a JSON config file into two lookup tables, one keyed by item id
 * and one keyed by crop block id, and answers lookups against them. load parses each entry into a
 * SeasonCropProfile, fills block ids from the entry's explicit "blocks" list, then adds guessed
 * block ids derived from the item id. Block lookups fall back through the item table, a fixed
 * table of minecraft block ids and guessed item ids. Every method that touches the two maps
 * synchronizes on the class, so a lookup never sees a reload half done. If the config file is
 * missing, a default one is written first.
 */
package com.melrodex.seasonsystem.crop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrodex.seasonsystem.SeasonSystemMod;
import com.melrodex.seasonsystem.api.Season;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SeasonCropProfileRegistry {
    /**
     * Pretty printing applies only to the default file written on first load.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final Path CONFIG_PATH = Path.of("config", "seasonsystem-crops.json");

    /**
     * Insertion ordered so snapshots list profiles in the order the file declared them.
     */
    private static final Map<String, SeasonCropProfile> ITEM_PROFILES = new LinkedHashMap<>();
    private static final Map<String, SeasonCropProfile> BLOCK_PROFILES = new LinkedHashMap<>();

    private SeasonCropProfileRegistry() {
    }

    /**
     * The maps are cleared before parsing, so a file whose root is not an object leaves no
     * profiles at all. Any exception is only logged, and entries parsed before it stay loaded.
     */
    public static synchronized void load() {
        ITEM_PROFILES.clear();
        BLOCK_PROFILES.clear();

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (!Files.exists(CONFIG_PATH)) {
                Files.writeString(CONFIG_PATH, defaultJson());
            }

            JsonElement root = JsonParser.parseString(Files.readString(CONFIG_PATH));
            if (!root.isJsonObject()) {
                SeasonSystemMod.LOGGER.warn("{} must contain a JSON object. No crop profiles loaded.", CONFIG_PATH);
                return;
            }

            JsonObject object = root.getAsJsonObject();
            // Keys are normalized, so "Minecraft:Wheat_Seeds" and "minecraft:wheat_seeds" collide
            // and the later entry replaces the earlier one.
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String itemId = normalizeId(entry.getKey());
                if (itemId.isBlank()) {
                    continue;
                }

                if (!entry.getValue().isJsonObject()) {
                    SeasonSystemMod.LOGGER.warn("Ignoring crop profile '{}': value must be an object.", itemId);
                    continue;
                }

                JsonObject json = entry.getValue().getAsJsonObject();
                SeasonCropProfile profile = parseProfile(itemId, json);
                if (profile != null) {
                    ITEM_PROFILES.put(itemId, profile);

                    // Explicit block ids use put, so a later item listing the same block takes it
                    // over, even from an earlier explicit mapping.
                    for (String blockId : readIdSet(json, "blocks")) {
                        BLOCK_PROFILES.put(blockId, profile);
                    }

                    // Guessed ids use putIfAbsent, so they never displace any existing mapping.
                    // For "minecraft:wheat_seeds" the guesses are minecraft:wheat, wheat_crop,
                    // wheat_plant, wheat_stem and wheats.
                    for (String inferredBlockId : inferLikelyBlockIdsFromItemId(itemId)) {
                        BLOCK_PROFILES.putIfAbsent(inferredBlockId, profile);
                    }
                }
            }

            SeasonSystemMod.LOGGER.info(
                    "Loaded {} item crop profiles and {} block crop profiles from {}.",
                    ITEM_PROFILES.size(),
                    BLOCK_PROFILES.size(),
                    CONFIG_PATH
            );
        } catch (Throwable throwable) {
            SeasonSystemMod.LOGGER.warn("Could not load Season System crop profiles from {}.", CONFIG_PATH, throwable);
        }
    }

    public static synchronized void reload() {
        load();
    }

    /**
     * Returns a copy wrapped read-only, so callers keep a stable snapshot that later reloads do
     * not change.
     */
    public static synchronized Map<String, SeasonCropProfile> allProfiles() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(ITEM_PROFILES));
    }

    public static synchronized Map<String, SeasonCropProfile> allBlockProfiles() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(BLOCK_PROFILES));
    }

    public static synchronized boolean hasProfile(String itemId) {
        return ITEM_PROFILES.containsKey(normalizeId(itemId));
    }

    public static synchronized SeasonCropProfile getProfile(String itemId) {
        return ITEM_PROFILES.get(normalizeId(itemId));
    }

    /**
     * Lookup order matters because the first hit wins. The order is the block table, then the same
     * id as an item key, then the fixed minecraft table, then guessed item ids in their generated
     * order. Null or blank input returns null without searching.
     */
    public static synchronized SeasonCropProfile getProfileForCropBlockId(String blockId) {
        String normalized = normalizeId(blockId);
        if (normalized.isBlank()) {
            return null;
        }

        SeasonCropProfile exact = BLOCK_PROFILES.get(normalized);
        if (exact != null) {
            return exact;
        }

        SeasonCropProfile byRootKey = ITEM_PROFILES.get(normalized);
        if (byRootKey != null) {
            return byRootKey;
        }

        SeasonCropProfile vanilla = getVanillaCropProfile(normalized);
        if (vanilla != null) {
            return vanilla;
        }

        // For "mod:tomato_crop" the candidates tried are tomato_crop_seeds, tomato_crop_seed,
        // tomato_crop, tomato_seeds, tomato_seed and tomato, all in namespace mod.
        for (String candidateItemId : inferLikelyItemIdsFromBlockId(normalized)) {
            SeasonCropProfile profile = ITEM_PROFILES.get(candidateItemId);
            if (profile != null) {
                return profile;
            }
        }

        return null;
    }

    /**
     * Builds the lines through SeasonCropRules. An item with no profile yields an empty array
     * rather than null.
     */
    public static synchronized String[] getTooltipLines(String itemId) {
        SeasonCropProfile profile = getProfile(itemId);
        return profile == null ? new String[0] : SeasonCropRules.getCropTooltipLines(profile);
    }

    public static String normalizeItemId(String itemId) {
        return normalizeId(itemId);
    }

    /**
     * Trims and lowercases with Locale.ROOT, so the result does not vary with the system locale.
     * Null becomes the empty string, which callers treat as "skip".
     */
    public static String normalizeId(String id) {
        if (id == null) {
            return "";
        }

        return id.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Maps minecraft crop block ids to the item key their profile is stored under. It still reads
     * from the loaded item table, so it returns null if the config lacks that item.
     */
    private static SeasonCropProfile getVanillaCropProfile(String blockId) {
        return switch (blockId) {
            case "minecraft:wheat" -> ITEM_PROFILES.get("minecraft:wheat_seeds");
            case "minecraft:carrots" -> ITEM_PROFILES.get("minecraft:carrot");
            case "minecraft:potatoes" -> ITEM_PROFILES.get("minecraft:potato");
            case "minecraft:beetroots" -> ITEM_PROFILES.get("minecraft:beetroot_seeds");
            case "minecraft:pumpkin_stem", "minecraft:attached_pumpkin_stem" -> ITEM_PROFILES.get("minecraft:pumpkin_seeds");
            case "minecraft:melon_stem", "minecraft:attached_melon_stem" -> ITEM_PROFILES.get("minecraft:melon_seeds");
            case "minecraft:nether_wart" -> ITEM_PROFILES.get("minecraft:nether_wart");
            default -> null;
        };
    }

    /**
     * Accepts either a single string or an array. Non-primitive array elements and ids that
     * normalize to blank are dropped silently.
     */
    private static Set<String> readIdSet(JsonObject json, String key) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (!json.has(key)) {
            return ids;
        }

        JsonElement element = json.get(key);
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (item.isJsonPrimitive()) {
                    String normalized = normalizeId(item.getAsString());
                    if (!normalized.isBlank()) {
                        ids.add(normalized);
                    }
                }
            }
        } else if (element.isJsonPrimitive()) {
            String normalized = normalizeId(element.getAsString());
            if (!normalized.isBlank()) {
                ids.add(normalized);
            }
        }

        return ids;
    }

    private static Set<String> inferLikelyBlockIdsFromItemId(String itemId) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        String normalized = normalizeId(itemId);
        int sep = normalized.indexOf(':');
        // Rejects ids without a colon, or with nothing before or after it, by returning an empty
        // set.
        if (sep <= 0 || sep >= normalized.length() - 1) {
            return ids;
        }

        String namespace = normalized.substring(0, sep);
        String path = normalized.substring(sep + 1);

        String base = path;
        // Only one suffix is stripped, and "_seeds" is checked first, so "x_seeds" becomes "x"
        // rather than "x_seed".
        if (base.endsWith("_seeds")) {
            base = base.substring(0, base.length() - "_seeds".length());
        } else if (base.endsWith("_seed")) {
            base = base.substring(0, base.length() - "_seed".length());
        }

        ids.add(namespace + ":" + base);
        ids.add(namespace + ":" + base + "_crop");
        ids.add(namespace + ":" + base + "_plant");
        ids.add(namespace + ":" + base + "_stem");
        ids.add(namespace + ":" + base + "s");
        return ids;
    }

    private static Set<String> inferLikelyItemIdsFromBlockId(String blockId) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        String normalized = normalizeId(blockId);
        int sep = normalized.indexOf(':');
        if (sep <= 0 || sep >= normalized.length() - 1) {
            return ids;
        }

        String namespace = normalized.substring(0, sep);
        String path = normalized.substring(sep + 1);

        // Each suffix rule that matches adds another base alongside the full path. For
        // "minecraft:carrots" the bases are carrots and carrot, which eventually matches
        // minecraft:carrot.
        LinkedHashSet<String> bases = new LinkedHashSet<>();
        bases.add(path);

        if (path.endsWith("_crop")) {
            bases.add(path.substring(0, path.length() - "_crop".length()));
        }
        if (path.endsWith("_plant")) {
            bases.add(path.substring(0, path.length() - "_plant".length()));
        }
        if (path.endsWith("_stem")) {
            bases.add(path.substring(0, path.length() - "_stem".length()));
        }
        if (path.endsWith("s")) {
            bases.add(path.substring(0, path.length() - 1));
        }

        for (String base : bases) {
            ids.add(namespace + ":" + base + "_seeds");
            ids.add(namespace + ":" + base + "_seed");
            ids.add(namespace + ":" + base);
        }

        return ids;
    }

    /**
     * A missing or unreadable "best" defaults to SPRING, and an empty grow set falls back to just
     * the best season. A non-empty grow set is kept even when it lacks the best season.
     */
    private static SeasonCropProfile parseProfile(String itemId, JsonObject json) {
        Season best = readSeason(json, "best", Season.SPRING);
        Set<Season> grows = readSeasonSet(json, "grows");
        if (grows.isEmpty()) {
            grows = EnumSet.of(best);
        }

        // The file key "needs_moisture_in_summer" feeds the record's needsWaterInSummer. If
        // absent, it defaults to true whenever summer is the best season or a growing season.
        boolean needsMoistureInSummer = readBoolean(
                json,
                "needs_moisture_in_summer",
                best == Season.SUMMER || grows.contains(Season.SUMMER)
        );

        // An explicit winter_growth of true forces WINTER into the grow set. The add works because
        // both branches above produce a mutable EnumSet.
        boolean canGrowInWinter = readBoolean(json, "winter_growth", grows.contains(Season.WINTER));
        if (canGrowInWinter) {
            grows.add(Season.WINTER);
        }

        // If the constructor throws, the error is logged and null is returned, which load treats
        // as "skip this entry".
        try {
            return new SeasonCropProfile(best, grows, needsMoistureInSummer, canGrowInWinter);
        } catch (Throwable throwable) {
            SeasonSystemMod.LOGGER.warn("Ignoring invalid crop profile '{}'.", itemId, throwable);
            return null;
        }
    }

    private static Season readSeason(JsonObject json, String key, Season fallback) {
        if (!json.has(key)) {
            return fallback;
        }

        try {
            // A value that is not a string primitive throws inside getAsString and falls back the
            // same way as an unknown name.
            return parseSeason(json.get(key).getAsString(), fallback);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static Set<Season> readSeasonSet(JsonObject json, String key) {
        EnumSet<Season> seasons = EnumSet.noneOf(Season.class);
        if (!json.has(key)) {
            return seasons;
        }

        JsonElement element = json.get(key);
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (item.isJsonPrimitive()) {
                    // A null fallback here makes unknown season names drop out of the set instead
                    // of substituting a default.
                    Season season = parseSeason(item.getAsString(), null);
                    if (season != null) {
                        seasons.add(season);
                    }
                }
            }
        } else if (element.isJsonPrimitive()) {
            Season season = parseSeason(element.getAsString(), null);
            if (season != null) {
                seasons.add(season);
            }
        }

        return seasons;
    }

    private static Season parseSeason(String value, Season fallback) {
        if (value == null) {
            return fallback;
        }

        // Case-insensitive, and "fall" is accepted as an alias, so "Fall " parses as AUTUMN.
        String normalized = value.trim().toUpperCase(Locale.ROOT);
        if (normalized.equals("FALL")) {
            normalized = "AUTUMN";
        }
        try {
            return Season.valueOf(normalized);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * A missing key, or a value Gson cannot read as a boolean, yields the derived fallback passed
     * in by the caller.
     */
    private static boolean readBoolean(JsonObject json, String key, boolean fallback) {
        if (!json.has(key)) {
            return fallback;
        }

        try {
            return json.get(key).getAsBoolean();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Produces the seed config with nine entries, each carrying an explicit blocks list. A
     * trailing line separator ends the file.
     */
    private static String defaultJson() throws IOException {
        JsonObject root = new JsonObject();

        root.add("minecraft:wheat_seeds", profileJson(
                "spring",
                new String[]{"spring", "summer", "autumn"},
                true,
                false,
                new String[]{"minecraft:wheat"}
        ));
        root.add("minecraft:carrot", profileJson(
                "spring",
                new String[]{"spring", "summer", "autumn"},
                true,
                false,
                new String[]{"minecraft:carrots"}
        ));
        root.add("minecraft:potato", profileJson(
                "spring",
                new String[]{"spring", "summer", "autumn"},
                true,
                false,
                new String[]{"minecraft:potatoes"}
        ));
        root.add("minecraft:beetroot_seeds", profileJson(
                "spring",
                new String[]{"spring", "summer", "autumn"},
                true,
                false,
                new String[]{"minecraft:beetroots"}
        ));
        root.add("minecraft:pumpkin_seeds", profileJson(
                "autumn",
                new String[]{"spring", "summer", "autumn"},
                false,
                false,
                new String[]{"minecraft:pumpkin_stem", "minecraft:attached_pumpkin_stem"}
        ));
        root.add("minecraft:melon_seeds", profileJson(
                "summer",
                new String[]{"spring", "summer"},
                true,
                false,
                new String[]{"minecraft:melon_stem", "minecraft:attached_melon_stem"}
        ));
        root.add("expanded_foodsystem:tomato_seeds", profileJson(
                "summer",
                new String[]{"spring", "summer"},
                true,
                false,
                new String[]{"expanded_foodsystem:tomato_crop"}
        ));
        root.add("expanded_foodsystem:cabbage_seeds", profileJson(
                "spring",
                new String[]{"spring", "autumn"},
                false,
                false,
                new String[]{"expanded_foodsystem:cabbage_crop"}
        ));
        root.add("expanded_foodsystem:winter_berry_seeds", profileJson(
                "winter",
                new String[]{"winter"},
                false,
                true,
                new String[]{"expanded_foodsystem:winter_berry_crop"}
        ));

        return GSON.toJson(root) + System.lineSeparator();
    }

    /**
     * Writes keys under the same names that parseProfile reads, so the generated file round-trips
     * through load.
     */
    private static JsonObject profileJson(
            String best,
            String[] grows,
            boolean needsMoistureInSummer,
            boolean winterGrowth,
            String[] blocks
    ) {
        JsonObject object = new JsonObject();
        object.addProperty("best", best);

        JsonArray array = new JsonArray();
        for (String grow : grows) {
            array.add(grow);
        }
        object.add("grows", array);
        object.addProperty("needs_moisture_in_summer", needsMoistureInSummer);
        object.addProperty("winter_growth", winterGrowth);

        JsonArray blockArray = new JsonArray();
        for (String block : blocks) {
            blockArray.add(block);
        }
        object.add("blocks", blockArray);

        return object;
    }
}
