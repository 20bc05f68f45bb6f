// Stand-in for Fabric Loader's Version: a plain host stand-in, not the real loader.
package net.fabricmc.loader.api;

public interface Version {
    /** The version string as written in fabric.mod.json. */
    String getFriendlyString();
}
