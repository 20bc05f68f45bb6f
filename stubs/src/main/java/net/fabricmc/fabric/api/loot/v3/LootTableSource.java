// Stand-in for Fabric API's LootTableSource: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.loot.v3;

/** Where a loot table came from; the host's tables are VANILLA. */
public enum LootTableSource {
    VANILLA
}
