// Stand-in for Minecraft's BuiltInRegistries (intermediary class_7923): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_7923 {
    public static final class_2370<class_2248> field_41175 = new class_2370<>(class_7924.field_41254);
    public static final class_2370<class_1792> field_41178 = new class_2370<>(class_7924.field_41197);
    public static final class_2370<class_1299<?>> field_41177 = new class_2370<>(class_7924.field_41266);

    private static boolean standinBootstrapped;

    static {
        // A block item registered in the item registry becomes its block's item (asItem).
        field_41178.standinOnRegister((id, item) -> {
            if (item instanceof class_1747 blockItem && blockItem.method_7711() != null) {
                blockItem.method_7711().standinSetItem(item);
            }
        });
    }

    private class_7923() {
    }

    /** Loads the vanilla blocks, items and entity types into the registries (once). */
    public static synchronized void standinBootstrap() {
        if (standinBootstrapped) {
            return;
        }
        standinBootstrapped = true;
        for (String name : new String[] {"net.minecraft.class_2246", "net.minecraft.class_1802", "net.minecraft.class_1299"}) {
            try {
                Class.forName(name, true, class_7923.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing vanilla class " + name, e);
            }
        }
    }
}
