// Stand-in for Fabric Loader's ClientModInitializer ("client" entrypoint): a plain host stand-in, not the real loader.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
