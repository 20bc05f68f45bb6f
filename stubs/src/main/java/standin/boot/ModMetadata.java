// Stand-in for the part of Fabric Loader that reads fabric.mod.json: a plain host stand-in, not the real loader.
package standin.boot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One fabric.mod.json found on the class path (schemaVersion 1). */
public final class ModMetadata {
    /** A mixin config named in "mixins"; environment is "*", "client" or "server". */
    public record MixinConfigRef(String config, String environment) {
    }

    private final URL source;
    private final String id;
    private final String version;
    private final List<String> provides;
    private final Map<String, List<String>> entrypoints;
    private final List<MixinConfigRef> mixinConfigs;

    private ModMetadata(URL source, JsonObject json) {
        this.source = source;
        // Any id string is taken here, whereas Fabric Loader also checks the id against its
        // allowed pattern of lowercase characters.
        this.id = requireString(json, "id", source);
        // A missing version becomes "0" in this stub, whereas Fabric Loader rejects a
        // schemaVersion 1 file that lacks the mandatory version.
        this.version = json.has("version") ? json.get("version").getAsString() : "0";
        this.provides = new ArrayList<>();
        if (json.has("provides")) {
            for (JsonElement e : json.getAsJsonArray("provides")) {
                provides.add(e.getAsString());
            }
        }
        this.entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                for (JsonElement entry : e.getValue().getAsJsonArray()) {
                    // An entry is "class" or {"adapter": "default", "value": "class"}.
                    if (entry.isJsonObject()) {
                        JsonObject o = entry.getAsJsonObject();
                        String adapter = o.has("adapter") ? o.get("adapter").getAsString() : "default";
                        // Only the default adapter is accepted here; Fabric Loader also runs
                        // entrypoints through language adapters that other mods register, where
                        // this stub throws.
                        if (!"default".equals(adapter)) {
                            throw new IllegalStateException(source + ": language adapter '" + adapter
                                    + "' is not supported by the stand-in launcher");
                        }
                        classes.add(o.get("value").getAsString());
                    } else {
                        classes.add(entry.getAsString());
                    }
                }
                entrypoints.put(e.getKey(), Collections.unmodifiableList(classes));
            }
        }
        this.mixinConfigs = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement e : json.getAsJsonArray("mixins")) {
                if (e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject();
                    String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                    mixinConfigs.add(new MixinConfigRef(o.get("config").getAsString(), env));
                } else {
                    mixinConfigs.add(new MixinConfigRef(e.getAsString(), "*"));
                }
            }
        }
        int schema = json.has("schemaVersion") ? json.get("schemaVersion").getAsInt() : 0;
        // Any schemaVersion other than 1, a missing one included, is rejected here, whereas Fabric
        // Loader also reads the older schema 0 layout.
        if (schema != 1) {
            throw new IllegalStateException(source + ": schemaVersion " + schema + " (the stand-in reads 1)");
        }
    }

    private static String requireString(JsonObject json, String key, URL source) {
        if (!json.has(key)) {
            throw new IllegalStateException(source + ": no \"" + key + "\"");
        }
        return json.get(key).getAsString();
    }

    /** Every fabric.mod.json that the loader sees, in class path order. */
    public static List<ModMetadata> readAll(ClassLoader loader) throws IOException {
        List<ModMetadata> mods = new ArrayList<>();
        Enumeration<URL> urls = loader.getResources("fabric.mod.json");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(new ModMetadata(url, JsonParser.parseReader(reader).getAsJsonObject()));
            }
        }
        return Collections.unmodifiableList(mods);
    }

    public URL source() {
        return source;
    }

    public String id() {
        return id;
    }

    /** The mod's own id followed by every id in "provides" (each one has its own assets/<id>/ folder). */
    public List<String> allIds() {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        ids.addAll(provides);
        return ids;
    }

    /** Class names of one entrypoint key ("main", "client", "server", ...), empty if absent. */
    public List<String> entrypoints(String key) {
        return entrypoints.getOrDefault(key, List.of());
    }

    public List<MixinConfigRef> mixinConfigs() {
        return Collections.unmodifiableList(mixinConfigs);
    }

    @Override
    public String toString() {
        return id + " " + version;
    }
}
