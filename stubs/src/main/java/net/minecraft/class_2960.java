// Stand-in for Minecraft's ResourceLocation (intermediary class_2960): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.Objects;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * No characters are checked here; Minecraft's fromNamespaceAndPath throws for a namespace or
     * path holding characters it does not allow.
     */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** Parses "ns:path"; a bare path gets the "minecraft" namespace. */
    public static class_2960 standinParse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", text) : new class_2960(text.substring(0, colon), text.substring(colon + 1));
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
