// Stand-in for Fabric API's ColorProviderRegistry: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2248;
import net.minecraft.class_322;

/** Colour providers per block, kept in a plain map; get() returns the last one registered. */
@Environment(EnvType.CLIENT)
public interface ColorProviderRegistry<T, Provider> {
    ColorProviderRegistry<class_2248, class_322> BLOCK = new MapRegistry<>();

    @SuppressWarnings("unchecked")
    void register(Provider provider, T... objects);

    Provider get(T object);

    /** Generic on purpose: one erased register method, no bridge methods for reflective callers. */
    final class MapRegistry<T, Provider> implements ColorProviderRegistry<T, Provider> {
        private final Map<T, Provider> providers = new IdentityHashMap<>();

        private MapRegistry() {
        }

        @Override
        @SafeVarargs
        public final synchronized void register(Provider provider, T... objects) {
            for (T object : objects) {
                providers.put(object, provider);
            }
        }

        @Override
        public synchronized Provider get(T object) {
            return providers.get(object);
        }
    }
}
