// Stand-in for Fabric Loader's implementation of FabricLoader: a plain host stand-in, not the real loader.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

/** The game folder is the working directory; mods come from every fabric.mod.json on the class path. */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Map<String, ModContainer> mods;

    private FabricLoaderImpl() {
    }

    public Path getGameDir() {
        return Paths.get("").toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("could not create the config folder " + dir, e);
        }
        return dir;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    private synchronized Map<String, ModContainer> mods() {
        if (mods != null) return mods;
        Map<String, ModContainer> found = new LinkedHashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = FabricLoaderImpl.class.getClassLoader();
        try {
            // Only fabric.mod.json files on the class path are read here, unlike Fabric Loader,
            // which also finds mods in the mods folder of the game directory.
            Enumeration<URL> files = loader.getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    String modId = json.get("id").getAsString();
                    String version = json.has("version") ? json.get("version").getAsString() : "0";
                    Container container = new Container(modId, version);
                    found.putIfAbsent(modId, container);
                    // An id in "provides" finds the providing mod, as with the real loader.
                    if (json.has("provides")) {
                        for (JsonElement provided : json.getAsJsonArray("provides")) {
                            found.putIfAbsent(provided.getAsString(), container);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("could not read fabric.mod.json from the class path", e);
        }
        mods = found;
        return mods;
    }

    private record Container(String id, String version) implements ModContainer, ModMetadata, Version {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }
    }
}
