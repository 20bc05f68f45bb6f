/*
 * Keeps every base and the UUIDs of players who got the starter codex in one JSON file, read by
 * load and rewritten in full by save. add, remove and markStarterCodexReceived save at once, while
 * removeAt and changes made through all() or to a returned BaseData reach disk only on the next
 * save. Lookups scan the list in order and return the first match.
 */
package com.melrodex.siegecore.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melrodex.siegecore.SiegeCoreMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BaseStore {
    /**
     * Gson writes the two instance fields, so the file holds a bases array and a codexRecipients
     * array.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private List<BaseData> bases = new ArrayList<>();
    private List<String> codexRecipients = new ArrayList<>();

    /**
     * A missing file, a read error, malformed JSON, or empty content all yield an empty store; a
     * file that cannot be read or parsed is first moved aside, so the next save does not overwrite
     * its bases. The lists can still come back null, for example from an explicit null in the file.
     */
    public static BaseStore load() {
        Path path = path();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                BaseStore store = GSON.fromJson(reader, BaseStore.class);
                if (store != null) {
                    if (store.bases == null) {
                        store.bases = new ArrayList<>();
                    }
                    if (store.codexRecipients == null) {
                        store.codexRecipients = new ArrayList<>();
                    }
                    // Each non-null record is normalized so callers see filled collections and
                    // clamped counters.
                    for (BaseData base : store.bases) {
                        if (base != null) {
                            base.normalize();
                        }
                    }
                    return store;
                }
            } catch (IOException | RuntimeException e) {
                // The kept copy sits beside the file as bases.json.unreadable and replaces any
                // earlier copy of that name.
                Path kept = path.resolveSibling(path.getFileName() + ".unreadable");
                SiegeCoreMod.LOGGER.error("Could not read {}; it is kept as {} and no bases are loaded", path, kept, e);
                try {
                    Files.move(path, kept, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                }
            }
        }
        return new BaseStore();
    }

    public void save() {
        Path path = path();
        try {
            // The siegecore subdirectory may not exist yet. Write errors are logged.
            Files.createDirectories(path.getParent());
            // The file is truncated and rewritten, so the saved content is exactly the current
            // lists.
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            SiegeCoreMod.LOGGER.error("Could not save the bases to {}", path, e);
        }
    }

    /**
     * Returns the live list, not a copy; edits through it change the store but are not saved.
     */
    public List<BaseData> all() {
        return bases;
    }

    public void add(BaseData base) {
        base.normalize();
        // A base added at a position already taken in that dimension replaces the old one.
        removeAt(base.dimension, base.pos());
        bases.add(base);
        save();
    }

    public void remove(BaseData base) {
        bases.remove(base);
        save();
    }

    /**
     * Does not save; callers such as add save afterwards.
     */
    public void removeAt(String dimension, class_2338 pos) {
        bases.removeIf(base -> base.dimension.equals(dimension)
                && base.x == pos.method_10263()
                && base.y == pos.method_10264()
                && base.z == pos.method_10260());
    }

    public Optional<BaseData> findAt(class_3218 world, class_2338 pos) {
        String dim = world.method_27983().method_29177().toString();
        return bases.stream().filter(base -> base.dimension.equals(dim)
                && base.x == pos.method_10263()
                && base.y == pos.method_10264()
                && base.z == pos.method_10260()).findFirst();
    }

    public boolean hasReceivedStarterCodex(class_3222 player) {
        return codexRecipients.contains(player.method_5667().toString());
    }

    /**
     * Saves only when the player is newly recorded, so repeat calls do not rewrite the file.
     */
    public void markStarterCodexReceived(class_3222 player) {
        String uuid = player.method_5667().toString();
        if (!codexRecipients.contains(uuid)) {
            codexRecipients.add(uuid);
            save();
        }
    }

    public Optional<BaseData> findById(String id) {
        return bases.stream().filter(base -> base.id != null && base.id.equals(id)).findFirst();
    }

    public Optional<BaseData> findOwnedBy(class_3222 player) {
        String uuid = player.method_5667().toString();
        return bases.stream().filter(base -> base.ownerUuid != null && base.ownerUuid.equals(uuid)).findFirst();
    }

    public Optional<BaseData> findForPlayer(class_3222 player) {
        // isMember counts owners, so an owner finds their own base here too.
        return bases.stream().filter(base -> base.isMember(player)).findFirst();
    }

    public Optional<BaseData> findNearest(class_3218 world, class_2338 pos, double maxDistance) {
        // Squared distances are compared to avoid square roots; a maxDistance of 16 allows squared
        // distances up to 256.
        final double maxSq = maxDistance * maxDistance;
        return bases.stream()
                .filter(base -> base.isInDimension(world))
                .filter(base -> base.distanceSquaredTo(pos) <= maxSq)
                .min(Comparator.comparingDouble(base -> base.distanceSquaredTo(pos)));
    }

    private static Path path() {
        // Resolves to siegecore/bases.json inside the loader's config directory.
        return FabricLoader.getInstance().getConfigDir().resolve("siegecore/bases.json");
    }
}
