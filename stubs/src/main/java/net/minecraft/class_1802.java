// Stand-in for Minecraft's Items (intermediary class_1802): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_1802 {
    /**
     * Every entry here is a plain item, unlike the game, where block entries such as cobblestone
     * are block items and the bow or crossbow have their own item classes; none sets the block
     * description flag either, so cobblestone is named item.minecraft.cobblestone instead of the
     * game's block.minecraft.cobblestone.
     */
    public static final class_1792 field_8162 = register("air", 64);
    public static final class_1792 field_20412 = register("cobblestone", 64);
    public static final class_1792 field_8081 = register("packed_ice", 64);
    public static final class_1792 field_8102 = register("bow", 1);
    public static final class_1792 field_8118 = register("oak_planks", 64);
    public static final class_1792 field_8183 = register("blaze_powder", 64);
    public static final class_1792 field_8267 = register("leather_helmet", 1);
    public static final class_1792 field_8371 = register("iron_sword", 1);
    public static final class_1792 field_8396 = register("iron_leggings", 1);
    public static final class_1792 field_8399 = register("crossbow", 1);
    public static final class_1792 field_8475 = register("iron_axe", 1);
    public static final class_1792 field_8477 = register("diamond", 64);
    public static final class_1792 field_8523 = register("iron_chestplate", 1);
    public static final class_1792 field_8529 = register("book", 64);
    public static final class_1792 field_8556 = register("diamond_axe", 1);
    public static final class_1792 field_8557 = register("clock", 64);
    public static final class_1792 field_8575 = register("player_head", 64);
    public static final class_1792 field_8577 = register("leather_chestplate", 1);
    public static final class_1792 field_8603 = register("diamond_block", 64);
    public static final class_1792 field_8620 = register("iron_ingot", 64);
    public static final class_1792 field_8660 = register("iron_boots", 1);
    public static final class_1792 field_8687 = register("emerald", 64);
    public static final class_1792 field_8695 = register("gold_ingot", 64);
    public static final class_1792 field_8725 = register("redstone", 64);
    public static final class_1792 field_8743 = register("iron_helmet", 1);
    public static final class_1792 field_8759 = register("lapis_lazuli", 64);
    public static final class_1792 field_8773 = register("iron_block", 64);
    public static final class_1792 field_8793 = register("redstone_block", 64);
    public static final class_1792 field_8802 = register("diamond_sword", 1);
    public static final class_1792 field_8805 = register("diamond_helmet", 1);

    static {
        // Further vanilla items the mods name by id (crops, loot, rewards).
        for (String path : new String[] {"wheat_seeds", "wheat", "carrot", "potato", "beetroot_seeds", "beetroot",
                "pumpkin_seeds", "melon_seeds", "nether_wart", "sweet_berries", "golden_apple", "enchanted_golden_apple",
                "experience_bottle", "emerald_block", "netherite_scrap", "saddle", "wither_skeleton_skull",
                "totem_of_undying", "arrow", "bread", "snowball", "stick", "coal", "gold_block", "tnt"}) {
            standinGetOrCreate(class_2960.method_60655("minecraft", path));
        }
    }

    private class_1802() {
    }

    private static class_1792 register(String path, int maxStack) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", path));
        return class_2378.method_39197(class_7923.field_41178, key,
                new class_1792(new class_1792.class_1793().method_7889(maxStack).method_63686(key)));
    }

    /**
     * The registered item under id. A "minecraft:" id not listed here gets a plain item on first use,
     * standing in for the full vanilla item list; other unknown ids give null.
     */
    public static synchronized class_1792 standinGetOrCreate(class_2960 id) {
        class_1792 item = class_7923.field_41178.method_63535(id);
        if (item != null || !"minecraft".equals(id.method_12836())) {
            return item;
        }
        return register(id.method_12832(), 64);
    }
}
