// Stand-in for Fabric API's HudElement: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
@FunctionalInterface
public interface HudElement {
    void render(class_332 context, class_9779 tickCounter);
}
