// Stand-in for Fabric API's HudElementRegistry: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * The HUD layers in draw order (first drawn first, so at the bottom). The game's own layers are
 * placeholders that only anchor positions; standinElements() lists the added elements to draw.
 */
@Environment(EnvType.CLIENT)
public final class HudElementRegistry {
    private record Layer(class_2960 id, HudElement element) {
    }

    private static final List<Layer> LAYERS = new ArrayList<>(List.of(new Layer(VanillaHudElements.CHAT, null)));

    private HudElementRegistry() {
    }

    /** Adds element (under id) just below the layer beforeThis, so that layer draws over it. */
    public static synchronized void attachElementBefore(class_2960 beforeThis, class_2960 identifier, HudElement element) {
        if (element == null) throw new NullPointerException("element");
        for (Layer layer : LAYERS) {
            if (layer.id().equals(identifier)) {
                throw new IllegalArgumentException("HUD element " + identifier + " is already registered");
            }
        }
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).id().equals(beforeThis)) {
                LAYERS.add(i, new Layer(identifier, element));
                return;
            }
        }
        throw new IllegalArgumentException("HUD element " + beforeThis + " does not exist");
    }

    /** The added HUD elements in draw order, for the host's screenshot. */
    public static synchronized List<HudElement> standinElements() {
        List<HudElement> elements = new ArrayList<>();
        for (Layer layer : LAYERS) {
            if (layer.element() != null) elements.add(layer.element());
        }
        return elements;
    }
}
