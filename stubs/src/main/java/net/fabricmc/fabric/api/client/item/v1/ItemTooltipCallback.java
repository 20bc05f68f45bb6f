// Stand-in for Fabric API's ItemTooltipCallback: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** Fired by the host after it has built an item stack's tooltip lines; listeners may add lines. */
@Environment(EnvType.CLIENT)
@FunctionalInterface
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class, callbacks -> (stack, context, type, lines) -> {
        for (ItemTooltipCallback callback : callbacks) {
            callback.getTooltip(stack, context, type, lines);
        }
    });

    void getTooltip(class_1799 stack, class_1792.class_9635 tooltipContext, class_1836 tooltipType, List<class_2561> lines);
}
