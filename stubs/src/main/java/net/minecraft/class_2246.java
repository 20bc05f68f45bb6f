// Stand-in for Minecraft's Blocks (intermediary class_2246): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.function.Function;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", class_2248::new, props().standinAir());
    public static final class_2248 field_10340 = register("stone", class_2248::new, props());
    /**
     * grass_block is a plain block here, while the game builds it from its own grass block class.
     */
    public static final class_2248 field_10219 = register("grass_block", class_2248::new, props());
    public static final class_2248 field_10566 = register("dirt", class_2248::new, props());
    public static final class_2248 field_9987 = register("bedrock", class_2248::new, props());
    public static final class_2248 field_10382 = register("water", class_2404::new,
            props().standinNoCollision().standinReplaceable().standinFluid(class_3610.STANDIN_WATER));
    public static final class_2248 field_10164 = register("lava", class_2404::new,
            props().standinNoCollision().standinReplaceable().standinFluid(class_3610.STANDIN_LAVA));
    /**
     * Leaves are plain blocks in this stub, unlike the game, where every leaves block uses a
     * dedicated leaves class.
     */
    public static final class_2248 field_10503 = register("oak_leaves", class_2248::new, props());
    public static final class_2248 field_10479 = register("short_grass", class_2248::new, props().standinNoCollision().standinReplaceable());
    /**
     * Flowers are plain blocks here. In the game they are flower blocks that can only stay on
     * suitable ground.
     */
    public static final class_2248 field_10182 = register("dandelion", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_10449 = register("poppy", class_2248::new, props().standinNoCollision());
    // Looked up by field name (seasonal regrowth flowers, seasonal grass and leaf tints).
    public static final class_2248 field_10086 = register("blue_orchid", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_10226 = register("allium", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_10573 = register("azure_bluet", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_10270 = register("red_tulip", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_10048 = register("orange_tulip", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_10156 = register("white_tulip", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_10315 = register("pink_tulip", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_10554 = register("oxeye_daisy", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_9995 = register("cornflower", class_2248::new, props().standinNoCollision());
    public static final class_2248 field_10548 = register("lily_of_the_valley", class_2248::new, props().standinNoCollision());
    /**
     * tall_grass and large_fern are single plain blocks here, while the game makes them two blocks
     * tall, with an upper and a lower half in the state.
     */
    public static final class_2248 field_10214 = register("tall_grass", class_2248::new, props().standinNoCollision().standinReplaceable());
    public static final class_2248 field_10112 = register("fern", class_2248::new, props().standinNoCollision().standinReplaceable());
    public static final class_2248 field_10313 = register("large_fern", class_2248::new, props().standinNoCollision().standinReplaceable());
    /**
     * potted_fern is a plain block here rather than the game's flower pot block.
     */
    public static final class_2248 field_10128 = register("potted_fern", class_2248::new, props());
    public static final class_2248 field_9988 = register("spruce_leaves", class_2248::new, props());
    public static final class_2248 field_10539 = register("birch_leaves", class_2248::new, props());
    public static final class_2248 field_10335 = register("jungle_leaves", class_2248::new, props());
    public static final class_2248 field_10098 = register("acacia_leaves", class_2248::new, props());
    public static final class_2248 field_10035 = register("dark_oak_leaves", class_2248::new, props());
    public static final class_2248 field_37551 = register("mangrove_leaves", class_2248::new, props());
    public static final class_2248 field_42731 = register("cherry_leaves", class_2248::new, props());
    public static final class_2248 field_28673 = register("azalea_leaves", class_2248::new, props());
    public static final class_2248 field_28674 = register("flowering_azalea_leaves", class_2248::new, props());
    public static final class_2248 field_54714 = register("pale_oak_leaves", class_2248::new, props());
    public static final class_2248 field_10362 = register("farmland", class_2344::new, props().standinRandomTicks());
    public static final class_2248 field_10293 = register("wheat", class_2302::new, props().standinNoCollision().standinRandomTicks());
    public static final class_2248 field_10609 = register("carrots", class_2302::new, props().standinNoCollision().standinRandomTicks());
    public static final class_2248 field_10247 = register("potatoes", class_2302::new, props().standinNoCollision().standinRandomTicks());
    public static final class_2248 field_10341 = register("beetroots", class_2190::new, props().standinNoCollision().standinRandomTicks());
    public static final class_2248 field_10261 = register("pumpkin", class_2248::new, props());
    public static final class_2248 field_10545 = register("melon", class_2248::new, props());
    public static final class_2248 field_9984 = register("pumpkin_stem",
            p -> new class_2513(class_2960.method_60655("minecraft", "pumpkin"), p), props().standinNoCollision().standinRandomTicks());
    public static final class_2248 field_10168 = register("melon_stem",
            p -> new class_2513(class_2960.method_60655("minecraft", "melon"), p), props().standinNoCollision().standinRandomTicks());
    public static final class_2248 field_10114 = register("soul_sand", class_2248::new, props());
    public static final class_2248 field_9974 = register("nether_wart", class_2421::new, props().standinNoCollision().standinRandomTicks());
    public static final class_2248 field_10477 = register("snow", class_2488::new, props().standinRandomTicks());
    public static final class_2248 field_10491 = register("snow_block", class_2248::new, props());
    /**
     * Ice and frosted ice are plain blocks without random ticks here, so they never melt, unlike
     * the game's, which melt through random ticks.
     */
    public static final class_2248 field_10295 = register("ice", class_2248::new, props());
    public static final class_2248 field_10225 = register("packed_ice", class_2248::new, props());
    public static final class_2248 field_10110 = register("frosted_ice", class_2248::new, props());
    public static final class_2248 field_10418 = register("coal_ore", class_2248::new, props());
    public static final class_2248 field_29219 = register("deepslate_coal_ore", class_2248::new, props());
    public static final class_2248 field_10212 = register("iron_ore", class_2248::new, props());
    public static final class_2248 field_29027 = register("deepslate_iron_ore", class_2248::new, props());
    public static final class_2248 field_27120 = register("copper_ore", class_2248::new, props());
    public static final class_2248 field_29221 = register("deepslate_copper_ore", class_2248::new, props());
    public static final class_2248 field_10571 = register("gold_ore", class_2248::new, props());
    public static final class_2248 field_29026 = register("deepslate_gold_ore", class_2248::new, props());
    public static final class_2248 field_23077 = register("nether_gold_ore", class_2248::new, props());
    public static final class_2248 field_10080 = register("redstone_ore", class_2248::new, props());
    public static final class_2248 field_29030 = register("deepslate_redstone_ore", class_2248::new, props());
    public static final class_2248 field_10013 = register("emerald_ore", class_2248::new, props());
    public static final class_2248 field_29220 = register("deepslate_emerald_ore", class_2248::new, props());
    public static final class_2248 field_10090 = register("lapis_ore", class_2248::new, props());
    public static final class_2248 field_29028 = register("deepslate_lapis_ore", class_2248::new, props());
    public static final class_2248 field_10442 = register("diamond_ore", class_2248::new, props());
    public static final class_2248 field_29029 = register("deepslate_diamond_ore", class_2248::new, props());
    public static final class_2248 field_22109 = register("ancient_debris", class_2248::new, props());

    private class_2246() {
    }

    private static class_4970.class_2251 props() {
        return class_4970.class_2251.method_9637();
    }

    private static class_2248 register(String path, Function<class_4970.class_2251, class_2248> factory, class_4970.class_2251 properties) {
        class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, class_2960.method_60655("minecraft", path));
        return class_2378.method_39197(class_7923.field_41175, key, factory.apply(properties.method_63500(key)));
    }
}
