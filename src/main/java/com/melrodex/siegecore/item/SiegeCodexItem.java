/*
 * Defines the siege codex item: when a player uses it on the server, it sends that player an
 * OpenCodexPayload naming the "overview" page.
 */
package com.melrodex.siegecore.item;

import com.melrodex.siegecore.network.SiegeCoreNetworking;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class SiegeCodexItem extends class_1792 {
	public SiegeCodexItem(class_1792.class_1793 properties) {
		super(properties);
	}

	@Override
	public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
		// The use callback runs on both the client and the server, and only the server side,
		// holding a server player, sends the packet, so one use sends exactly one payload.
		if (!level.method_8608() && player instanceof class_3222 serverPlayer) {
			ServerPlayNetworking.send(serverPlayer, new SiegeCoreNetworking.OpenCodexPayload("overview"));
		}
		return class_1269.field_5812;
	}
}
