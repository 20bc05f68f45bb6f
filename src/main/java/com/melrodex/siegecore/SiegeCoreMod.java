/*
 * Sets up the mod when it initializes. It loads SiegeConfig and BaseStore, builds one SiegeManager
 * over them, and keeps all three in static fields that the getters below expose to other code,
 * such as the defense blocks. After registering items, blocks, payloads, receivers, commands and
 * an update check, it wires Fabric server events to the manager: use and break of the SIEGE_CORE
 * block, threat from block breaks and kills, per-tick work, and a one-time codex handed out on
 * join. BaseStore is saved when the server stops.
 */
package com.melrodex.siegecore;

import com.melrodex.siegecore.command.SiegeCommands;
import com.melrodex.siegecore.config.SiegeConfig;
import com.melrodex.siegecore.data.BaseStore;
import com.melrodex.siegecore.network.SiegeCoreNetworking;
import com.melrodex.siegecore.registry.ModBlocks;
import com.melrodex.siegecore.registry.ModItems;
import com.melrodex.siegecore.siege.SiegeManager;
import com.melrodex.siegecore.update.MkiUpdateChecker;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Proxy;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.slf4j.Logger;

public final class SiegeCoreMod implements ModInitializer {
    public static final String MOD_ID = "siegecore";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These stay null until onInitialize runs, which is why the defense blocks guard
     * SiegeCoreMod.config() against null.
     */
    private static SiegeConfig config;
    private static BaseStore baseStore;
    private static SiegeManager siegeManager;

    @Override
    public void onInitialize() {
        // Config and store must exist before the manager is built, because the manager, the
        // receivers and the commands all receive these instances.
        config = SiegeConfig.load();
        baseStore = BaseStore.load();
        siegeManager = new SiegeManager(config, baseStore);

        ModItems.initialize();
        ModBlocks.initialize();
        SiegeCoreNetworking.registerPayloads();
        // Receivers get the already-built manager, so this call must stay after its construction.
        SiegeCoreNetworking.registerServerReceivers(siegeManager);
        SiegeCommands.register(siegeManager, baseStore, config);
        MkiUpdateChecker.register("siegecore", "Siege Core", "fabric", "https://updates.example/mc_mod_version.json");

        // Returns class_1269.field_5811 when method_8608 holds, when the clicked block is not
        // SIEGE_CORE, or when the player is not a class_3222. Otherwise the stack in the used hand
        // goes to handleCoreHeal, and its boolean picks field_5812 or field_5811.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            if (level.method_8608()) return class_1269.field_5811;
            class_2680 state = level.method_8320(hitResult.method_17777());
            if (!state.method_27852(ModBlocks.SIEGE_CORE)) return class_1269.field_5811;
            if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            class_1799 stack = player.method_5998(hand);
            return siegeManager.handleCoreHeal(serverPlayer, hitResult.method_17777(), stack)
                    ? class_1269.field_5812
                    : class_1269.field_5811;
        });

        // Returning false from the BEFORE callback cancels the break, so a SIEGE_CORE block is
        // only broken when handleCoreBreakAttempt allows it. Any other block, or a breaker that is
        // not a class_3222, is always allowed.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            if (!state.method_27852(ModBlocks.SIEGE_CORE)) return true;
            if (!(player instanceof class_3222 serverPlayer)) return true;
            return siegeManager.handleCoreBreakAttempt(serverPlayer, pos);
        });

        // Fires after every completed break, whatever the block, so addThreatFromOreBreak must
        // decide itself whether the broken state counts.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (!(player instanceof class_3222 serverPlayer)) return;
            siegeManager.addThreatFromOreBreak(serverPlayer, state, pos);
        });

        // Registered through a proxy so the handler receives the raw callback arguments
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(
                (ServerEntityCombatEvents.AfterKilledOtherEntity) Proxy.newProxyInstance(
                        ServerEntityCombatEvents.AfterKilledOtherEntity.class.getClassLoader(),
                        new Class<?>[]{ServerEntityCombatEvents.AfterKilledOtherEntity.class},
                        (proxy, method, args) -> {
                            // The whole argument array of the call is forwarded, and null is
                            // returned because the callback returns nothing.
                            handleKilledOtherEntityCompat(args);
                            return null;
                        }
                )
        );

        // The class_3222 from the connection handler is passed on, and giveStarterCodex itself
        // skips players BaseStore already records.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> giveStarterCodex(handler.method_32311()));

        ServerTickEvents.END_SERVER_TICK.register(server -> siegeManager.tick(server));
        // This is the only place in this class where BaseStore is saved.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> baseStore.save());

        LOGGER.info("Siege Core initialisiert: {} Basen geladen", baseStore.all().size());
    }

    /**
     * Tries method_7394 on the player's inventory first, and if that reports false it passes the
     * same stack to method_7328 instead. The player is marked in BaseStore either way, so each
     * player gets one codex.
     */
    private static void giveStarterCodex(class_3222 player) {
        if (baseStore.hasReceivedStarterCodex(player)) return;
        class_1799 stack = new class_1799(ModItems.SIEGE_CODEX);
        boolean inserted = player.method_31548().method_7394(stack);
        if (!inserted) {
            player.method_7328(stack, false);
        }
        // Marking after the item is handed out makes every later join return early at
        // hasReceivedStarterCodex.
        baseStore.markStarterCodexReceived(player);
        player.method_64398(class_2561.method_43471("message.siegecore.codex.received"));
    }

    // The first entity argument is treated as the killer, the last one as the killed entity
    private static void handleKilledOtherEntityCompat(Object[] args) {
        // Fewer than two arguments cannot hold both a killer and a victim.
        if (args == null || args.length < 2) return;
        class_1297 attacker = null;
        class_1297 killed = null;
        // For arguments (level, playerEntity, zombieEntity), attacker is set at the first match to
        // playerEntity and killed ends as zombieEntity. With a single class_1297 argument both
        // point to it, and the killed == attacker check below drops the call.
        for (Object arg : args) {
            if (arg instanceof class_1297 entity) {
                if (attacker == null) attacker = entity;
                killed = entity;
            }
        }
        // Only kills whose first entity is a class_3222 add threat.
        if (!(attacker instanceof class_3222 player) || killed == null || killed == attacker) return;
        siegeManager.addThreatFromMonsterKill(player, killed);
    }

    /**
     * Like the other two getters, this returns null if called before onInitialize.
     */
    public static SiegeManager siegeManager() {
        return siegeManager;
    }

    public static SiegeConfig config() {
        return config;
    }

    public static BaseStore baseStore() {
        return baseStore;
    }
}
