// Stand-in for Fabric API's VanillaHudElements: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/** Ids of the game's own HUD layers; the stand-in host draws none of them itself. */
@Environment(EnvType.CLIENT)
public final class VanillaHudElements {
    public static final class_2960 CHAT = class_2960.method_60655("minecraft", "chat");

    private VanillaHudElements() {
    }
}
