/*
 * Sets up the client side of the mod. It adds two HUD elements, each placed before the chat
 * element. It also registers four payload receivers, whose handlers open the core, upgrades or
 * codex screen, update invasion HUD data, or show an upgrade toast. Every handler runs its work
 * through the client's execute and goes through ScreenCompat when reading or changing the screen.
 */
package com.melrodex.siegecore.client;

import com.melrodex.siegecore.network.SiegeCoreNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_2960;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class SiegeCoreClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// Both elements are attached before VanillaHudElements.CHAT, so each is placed in the draw
		// order ahead of chat.
		HudElementRegistry.attachElementBefore(
				VanillaHudElements.CHAT,
				class_2960.method_60655("siegecore", "invasion_hud"),
				SiegeInvasionHud::extract
		);
		HudElementRegistry.attachElementBefore(
				VanillaHudElements.CHAT,
				class_2960.method_60655("siegecore", "upgrade_toast"),
				SiegeCoreToast::extract
		);
		ClientPlayNetworking.registerGlobalReceiver(SiegeCoreNetworking.OpenCoreUiPayload.TYPE, (payload, context) ->
				context.client().execute(() -> {
					class_437 current = ScreenCompat.currentScreen(context.client());
					// If the upgrades screen for the same base is already open, the client
					// rebuilds it around a fresh SiegeCoreScreen made from the new payload,
					// keeping the player on the upgrades view. Any other screen, or a different
					// base, opens the main core screen.
					if (current instanceof SiegeCoreUpgradesScreen upgradesScreen && upgradesScreen.isForBase(payload.baseId())) {
						ScreenCompat.setScreen(
								context.client(),
								new SiegeCoreUpgradesScreen(new SiegeCoreScreen(payload))
						);
						return;
					}

					ScreenCompat.setScreen(context.client(), new SiegeCoreScreen(payload));
				}));

		ClientPlayNetworking.registerGlobalReceiver(SiegeCoreNetworking.InvasionHudPayload.TYPE, (payload, context) ->
				context.client().execute(() -> SiegeInvasionHud.update(payload)));

		ClientPlayNetworking.registerGlobalReceiver(SiegeCoreNetworking.UpgradeToastPayload.TYPE, (payload, context) ->
				context.client().execute(() -> SiegeCoreToast.showUpgradeToast(payload)));

		// The codex screen opens at the page named by the payload and replaces whatever screen is
		// open.
		ClientPlayNetworking.registerGlobalReceiver(SiegeCoreNetworking.OpenCodexPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ScreenCompat.setScreen(
						context.client(),
						new SiegeCodexScreen(payload.pageId())
				)));
	}
}
