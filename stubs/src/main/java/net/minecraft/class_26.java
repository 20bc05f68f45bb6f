// Stand-in for Minecraft's DimensionDataStorage (intermediary class_26): a plain host stand-in, not the real game.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Folder of the data files: <runDir>/world/data. */
    private final Path dataDir;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();
    private final Map<String, class_10741<?>> types = new LinkedHashMap<>();

    public class_26(Path dataDir) {
        this.dataDir = dataDir;
    }

    public Path standinFile(String id) {
        // This stub stores files as pretty-printed JSON named id.json, while Minecraft writes
        // compressed NBT to id.dat, so a file saved by one is not read by the other.
        return dataDir.resolve(id + ".json");
    }

    /** The data of this type: loaded before, read from its file, or newly made. */
    public <T extends class_18> T method_17924(class_10741<T> type) {
        class_18 existing = loaded.get(type.standinId());
        if (existing != null) {
            @SuppressWarnings("unchecked")
            T typed = (T) existing;
            return typed;
        }
        T data = standinRead(type);
        if (data == null) {
            data = type.standinConstructor().get();
        }
        loaded.put(type.standinId(), data);
        types.put(type.standinId(), type);
        return data;
    }

    private <T extends class_18> T standinRead(class_10741<T> type) {
        Path file = standinFile(type.standinId());
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            // No data fixing runs on load here, unlike Minecraft, which upgrades older saved data
            // through its data fixer before decoding.
            return type.standinCodec().parse(JsonOps.INSTANCE, json).result().orElse(null);
        } catch (IOException | RuntimeException e) {
            System.err.println("[standin] could not read saved data " + file + ": " + e);
            return null;
        }
    }

    /** Writes every changed data object to its file through its codec. */
    public void standinSaveAll() {
        for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
            if (entry.getValue().standinIsDirty()) {
                standinSave(entry.getKey(), types.get(entry.getKey()), entry.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends class_18> void standinSave(String id, class_10741<T> type, class_18 data) {
        JsonElement json = type.standinCodec().encodeStart(JsonOps.INSTANCE, (T) data).result()
                .orElseThrow(() -> new IllegalStateException("Could not encode saved data " + id));
        Path file = standinFile(id);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
            data.standinSetDirty(false);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write saved data " + file, e);
        }
    }
}
