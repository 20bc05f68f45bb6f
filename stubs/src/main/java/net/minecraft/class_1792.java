// Stand-in for Minecraft's Item (intermediary class_1792): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxStackSize;
    private final class_5321<class_1792> key;
    private final boolean blockDescription;

    public class_1792(class_1792.class_1793 properties) {
        this.maxStackSize = properties.maxStackSize;
        this.key = properties.key;
        this.blockDescription = properties.blockDescription;
    }

    /** Right-click with the item in hand; does nothing unless overridden. */
    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public int standinMaxStackSize() {
        return maxStackSize;
    }

    /** Registry id (from the item registry, else from the key in the properties). */
    public class_2960 standinId() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        if (id == null && key != null) {
            id = key.method_29177();
        }
        return id == null ? class_2960.method_60655("minecraft", "air") : id;
    }

    /** "item.<ns>.<path>", or "block.<ns>.<path>" for block items that asked for it. */
    public String standinDescriptionId() {
        class_2960 id = standinId();
        return (blockDescription ? "block." : "item.") + id.method_12836() + "." + id.method_12832();
    }

    /** Display name. */
    public class_2561 standinName() {
        return class_2561.method_43471(standinDescriptionId());
    }

    @Override
    public String toString() {
        return standinId().toString();
    }

    /** Item properties. */
    public static class class_1793 {
        int maxStackSize = 64;
        class_5321<class_1792> key;
        boolean blockDescription;

        public class_1793() {
        }

        /** Maximum stack size. */
        public class_1793 method_7889(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** The registry key the item will be registered under. */
        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }

        /** The item's name uses the block's translation key. */
        public class_1793 method_63685() {
            this.blockDescription = true;
            return this;
        }
    }

    /** Item.TooltipContext: what a tooltip is built in. */
    public interface class_9635 {
    }
}
