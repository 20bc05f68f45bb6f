// Stand-in for Fabric Loader's ModMetadata: a plain host stand-in, not the real loader.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}
