/*
 * Gives each player one siege codex on their first join and adds a chance-based codex pool to
 * village chest loot tables. The join callback calls giveStarterGuideBook, and the loot callback
 * passes each table id through isVillageChest before adding a pool. A player tag is the only
 * record that the book was handed out: hasTag reads it without leaving a change behind, and
 * hasGuideBook scans the inventory so that a player who already holds a codex is tagged without
 * getting a second one.
 */
package com.melrodex.siegecore.guide;

import com.melrodex.siegecore.registry.ModItems;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1799;
import net.minecraft.class_219;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_55;
import net.minecraft.class_77;

public final class SiegeGuideBookEvents implements ModInitializer {
    /**
     * Stored on the player as a tag; once it is present, every later join returns before giving
     * anything.
     */
    private static final String STARTER_GUIDE_TAG = "siegecore_received_guide_book";
    /**
     * Used as the new pool's chance condition, so 0.14 means about 14 of every 100 village chests
     * roll a codex.
     */
    private static final float VILLAGE_CHEST_CHANCE = 0.14F;

    @Override
    public void onInitialize() {
        // The join event fires on every connection, so the tag check inside giveStarterGuideBook
        // is what keeps the gift to one.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> giveStarterGuideBook(handler.method_32311()));
        LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) -> {
            String lootTableId = key.toString();
            if (!isVillageChest(lootTableId)) {
                return;
            }
            // The pool is added next to the table's existing pools, so the chest's normal loot
            // still generates.
            tableBuilder.pool(class_55.method_347()
                    .method_356(class_219.method_932(VILLAGE_CHEST_CHANCE))
                    .method_351(class_77.method_411(ModItems.SIEGE_CODEX))
                    .method_355());
        });
    }

    private static boolean isVillageChest(String lootTableId) {
        // Only vanilla village chest tables receive the guide book.
        return lootTableId.contains("minecraft:chests/village/");
    }

    private static void giveStarterGuideBook(class_3222 player) {
        if (hasTag(player, STARTER_GUIDE_TAG)) {
            return;
        }
        if (hasGuideBook(player)) {
            player.method_5780(STARTER_GUIDE_TAG);
            return;
        }

        class_1799 stack = new class_1799(ModItems.SIEGE_CODEX);
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
        // The tag is set after the stack is either inserted or dropped, so a full inventory still
        // counts as delivered.
        player.method_5780(STARTER_GUIDE_TAG);
        player.method_64398(class_2561.method_43471("message.siegecore.codex.received"));
    }

    private static boolean hasGuideBook(class_3222 player) {
        // Checks every inventory slot up to the inventory's reported size and stops at the first
        // codex.
        for (int slot = 0; slot < player.method_31548().method_5439(); ++slot) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(ModItems.SIEGE_CODEX)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasTag(class_3222 player, String tag) {
        // Probe by adding the tag: if it could be added it was missing, so remove it
        // again and leave the player unchanged.
        boolean added = player.method_5780(tag);
        if (added) {
            player.method_5738(tag);
            return false;
        }
        return true;
    }
}
