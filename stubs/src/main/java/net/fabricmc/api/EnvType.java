// Stand-in for Fabric Loader's EnvType: a plain host stand-in, not the real loader.
package net.fabricmc.api;

/** The physical side a class or member belongs to. */
public enum EnvType {
    CLIENT
}
