// Stand-in for Fabric Loader's ModInitializer ("main" entrypoint): a plain host stand-in, not the real loader.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
