// Stand-in for Fabric Loader's FabricLoader: a plain host stand-in, not the real loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** &lt;run folder&gt;/config, created on first use. */
    Path getConfigDir();

    /** The mod with this id, from the fabric.mod.json files on the class path. */
    Optional<ModContainer> getModContainer(String id);
}
