/*
 * Declares the mod's network packets and their byte layouts: four server-to-client payloads for
 * core-UI, invasion-HUD, toast and codex data, and one client-to-server payload that carries a UI
 * action string. registerPayloads must run before any of them is sent, and registerServerReceivers
 * passes incoming actions to SiegeManager on the server thread. Each record's codec writes its
 * fields in declaration order through shared string helpers that cap string length and list size,
 * and decode reads them back in the same order, so encode and decode must always change together.
 */
package com.melrodex.siegecore.network;

import com.melrodex.siegecore.siege.SiegeManager;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class SiegeCoreNetworking {
	public static final String ACTION_REFRESH = "refresh";
	public static final String ACTION_TOGGLE_HUD = "toggle_hud";
	public static final String ACTION_LEAVE_TEAM = "leave_team";
	public static final String ACTION_MIN_PLAYERS_UP = "min_players_up";
	public static final String ACTION_MIN_PLAYERS_DOWN = "min_players_down";
	/**
	 * The constants ending in a colon are prefixes rather than whole action names, so an action
	 * built from one carries extra text after the colon.
	 */
	public static final String ACTION_PROMOTE_PREFIX = "promote:";
	public static final String ACTION_DEMOTE_PREFIX = "demote:";
	public static final String ACTION_TOGGLE_INFINITY = "toggle_infinity";
	public static final String ACTION_CLAIM_REWARDS = "claim_rewards";
	public static final String ACTION_BUY_UPGRADE_PREFIX = "buy_upgrade:";
	public static final String ACTION_BUY_DEFENSE_PREFIX = "buy_defense:";

	private SiegeCoreNetworking() {
	}

	/**
	 * Each payload is registered under its TYPE for one direction only: the first four go from
	 * server to client, and CoreUiActionPayload goes from client to server.
	 */
	public static void registerPayloads() {
		PayloadTypeRegistry.playS2C().register(OpenCoreUiPayload.TYPE, OpenCoreUiPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(InvasionHudPayload.TYPE, InvasionHudPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(UpgradeToastPayload.TYPE, UpgradeToastPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenCodexPayload.TYPE, OpenCodexPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(CoreUiActionPayload.TYPE, CoreUiActionPayload.CODEC);
	}

	/**
	 * Packets arrive off the server thread, and execute() queues the handler onto it so that
	 * SiegeManager is only called from there. The acting player comes from the connection context,
	 * and only baseId and action come from the client.
	 */
	public static void registerServerReceivers(SiegeManager manager) {
		ServerPlayNetworking.registerGlobalReceiver(CoreUiActionPayload.TYPE, (payload, context) ->
				context.server().execute(() -> manager.handleCoreUiAction(context.player(), payload.baseId(), payload.action())));
	}

	private static String readString(class_9129 buf) {
		// 32767 is the maximum length accepted, so a longer incoming string makes the read fail
		// instead of being allocated.
		return buf.method_10800(32767);
	}

	/**
	 * The same 32767 limit applies when writing, so encode fails on a longer value instead of
	 * sending it.
	 */
	private static void writeString(class_9129 buf, String value) {
		// Null values are sent as empty strings.
		buf.method_10788(value == null ? "" : value, 32767);
	}

	private static List<String> readStringList(class_9129 buf) {
		// The count is clamped to 0..64 before allocating, so a negative count reads no strings
		// and a count of 500 reads only 64, which matches the writer's cap.
		int size = Math.max(0, Math.min(64, buf.method_10816()));
		List<String> values = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			values.add(readString(buf));
		}
		return values;
	}

	private static void writeStringList(class_9129 buf, List<String> values) {
		// A null list is sent as count 0 with no strings, so the receiver always gets a non-null
		// list.
		List<String> safeValues = values == null ? List.of() : values;
		// Longer lists are cut: 70 lines send a count of 64 followed by the first 64 strings, and
		// the other 6 are dropped.
		buf.method_10804(Math.min(64, safeValues.size()));
		for (int i = 0; i < safeValues.size() && i < 64; i++) {
			writeString(buf, safeValues.get(i));
		}
	}

	/**
	 * The component order of this record is the wire order that CODEC writes and reads, so adding
	 * or moving a component means editing both encode and decode at the same position.
	 */
	public record OpenCoreUiPayload(String baseId,
									String ownerName,
									boolean owner,
									boolean canManage,
									boolean canLeave,
									boolean hudEnabled,
									boolean active,
									boolean invasionPending,
									int difficulty,
									boolean infinityMode,
									int infinityLevel,
									int highestInfinityLevel,
									int highestInfinityWave,
									long totalSiegeKills,
									long totalBossKills,
									int totalInvasionWins,
									int totalInvasionLosses,
									int minPlayersToStart,
									int currentWave,
									int totalWaves,
									int secondsUntilNextEvent,
									int coreHealth,
									int coreMaxHealth,
									int threatPoints,
									int threatRequired,
									long siegeTokens,
									long pendingRewardTokens,
									int coreLevel,
									int coreXp,
									int coreXpRequired,
									String rewardSummary,
									List<String> rewardLines,
									List<String> upgradeLines,
									List<String> defenseShopLines,
									List<String> wavePreviewLines,
									String status,
									List<String> teamLines,
									List<String> mobLines) implements class_8710 {
		/**
		 * The channel id is siegecore:open_core_ui, and TYPE wraps it as the key under which CODEC
		 * is registered.
		 */
		public static final class_2960 ID = class_2960.method_60655("siegecore", "open_core_ui");
		public static final class_8710.class_9154<OpenCoreUiPayload> TYPE = new class_8710.class_9154<>(ID);
		public static final class_9139<class_9129, OpenCoreUiPayload> CODEC = new class_9139<>() {
			@Override
			public OpenCoreUiPayload decode(class_9129 buf) {
				// Java evaluates constructor arguments from left to right, so each read takes the
				// next field in component order. For example, the two strings come first, then six
				// booleans, then difficulty as an int.
				return new OpenCoreUiPayload(
						readString(buf),
						readString(buf),
						buf.readBoolean(),
						buf.readBoolean(),
						buf.readBoolean(),
						buf.readBoolean(),
						buf.readBoolean(),
						buf.readBoolean(),
						buf.readInt(),
						buf.readBoolean(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readLong(),
						buf.readLong(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readLong(),
						buf.readLong(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						readString(buf),
						readStringList(buf),
						readStringList(buf),
						readStringList(buf),
						readStringList(buf),
						readString(buf),
						readStringList(buf),
						readStringList(buf)
				);
			}

			@Override
			public void encode(class_9129 buf, OpenCoreUiPayload payload) {
				// Each write pairs with the read at the same position in decode (boolean, int,
				// long, string or list). Reordering one write, or changing its type, shifts every
				// field after it.
				writeString(buf, payload.baseId());
				writeString(buf, payload.ownerName());
				buf.method_52964(payload.owner());
				buf.method_52964(payload.canManage());
				buf.method_52964(payload.canLeave());
				buf.method_52964(payload.hudEnabled());
				buf.method_52964(payload.active());
				buf.method_52964(payload.invasionPending());
				buf.method_53002(payload.difficulty());
				buf.method_52964(payload.infinityMode());
				buf.method_53002(payload.infinityLevel());
				buf.method_53002(payload.highestInfinityLevel());
				buf.method_53002(payload.highestInfinityWave());
				buf.method_52974(payload.totalSiegeKills());
				buf.method_52974(payload.totalBossKills());
				buf.method_53002(payload.totalInvasionWins());
				buf.method_53002(payload.totalInvasionLosses());
				buf.method_53002(payload.minPlayersToStart());
				buf.method_53002(payload.currentWave());
				buf.method_53002(payload.totalWaves());
				buf.method_53002(payload.secondsUntilNextEvent());
				buf.method_53002(payload.coreHealth());
				buf.method_53002(payload.coreMaxHealth());
				buf.method_53002(payload.threatPoints());
				buf.method_53002(payload.threatRequired());
				buf.method_52974(payload.siegeTokens());
				buf.method_52974(payload.pendingRewardTokens());
				buf.method_53002(payload.coreLevel());
				buf.method_53002(payload.coreXp());
				buf.method_53002(payload.coreXpRequired());
				writeString(buf, payload.rewardSummary());
				writeStringList(buf, payload.rewardLines());
				writeStringList(buf, payload.upgradeLines());
				writeStringList(buf, payload.defenseShopLines());
				writeStringList(buf, payload.wavePreviewLines());
				writeString(buf, payload.status());
				writeStringList(buf, payload.teamLines());
				writeStringList(buf, payload.mobLines());
			}
		};

		/**
		 * Returns TYPE so the networking layer can match this payload to the codec registered
		 * under the same id; the other payloads do the same.
		 */
		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	/**
	 * visible set to false is the hide signal that hidden() builds, and the remaining fields
	 * describe one base's invasion state.
	 */
	public record InvasionHudPayload(boolean visible,
									String baseId,
									boolean active,
									boolean waiting,
									boolean beforeFirstWave,
									int difficulty,
									int currentWave,
									int totalWaves,
									int secondsUntilNextEvent,
									int coreHealth,
									int coreMaxHealth,
									String status,
									String eventKey,
									List<String> mobLines,
									List<String> wavePreviewLines) implements class_8710 {
		public static final class_2960 ID = class_2960.method_60655("siegecore", "invasion_hud");
		public static final class_8710.class_9154<InvasionHudPayload> TYPE = new class_8710.class_9154<>(ID);

		/**
		 * Only baseId carries over from the caller, with null becoming "". All counters are zero
		 * except coreMaxHealth, which is 1, and both lists are empty.
		 */
		public static InvasionHudPayload hidden(String baseId) {
			// Shared "hide" sentinel sent when the HUD turns off.
			return new InvasionHudPayload(false, baseId == null ? "" : baseId, false, false, false, 0, 0, 0, 0, 0, 1, "", "", List.of(), List.of());
		}

		public static final class_9139<class_9129, InvasionHudPayload> CODEC = new class_9139<>() {
			@Override
			public InvasionHudPayload decode(class_9129 buf) {
				// Mirrors encode: visible, baseId, three flags, six ints, status and eventKey,
				// then the two lists.
				return new InvasionHudPayload(
						buf.readBoolean(),
						readString(buf),
						buf.readBoolean(),
						buf.readBoolean(),
						buf.readBoolean(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						buf.readInt(),
						readString(buf),
						readString(buf),
						readStringList(buf),
						readStringList(buf)
				);
			}

			@Override
			public void encode(class_9129 buf, InvasionHudPayload payload) {
				buf.method_52964(payload.visible());
				writeString(buf, payload.baseId());
				buf.method_52964(payload.active());
				buf.method_52964(payload.waiting());
				buf.method_52964(payload.beforeFirstWave());
				buf.method_53002(payload.difficulty());
				buf.method_53002(payload.currentWave());
				buf.method_53002(payload.totalWaves());
				buf.method_53002(payload.secondsUntilNextEvent());
				buf.method_53002(payload.coreHealth());
				buf.method_53002(payload.coreMaxHealth());
				writeString(buf, payload.status());
				writeString(buf, payload.eventKey());
				writeStringList(buf, payload.mobLines());
				writeStringList(buf, payload.wavePreviewLines());
			}
		};

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	/**
	 * Both factories set error and titleKey together, and the arguments are carried as strings so
	 * that any argument type fits the shared list codec.
	 */
	public record UpgradeToastPayload(boolean error, String titleKey, String messageKey, List<String> messageArgs) implements class_8710 {
		public static final class_2960 ID = class_2960.method_60655("siegecore", "upgrade_toast");
		public static final class_8710.class_9154<UpgradeToastPayload> TYPE = new class_8710.class_9154<>(ID);

		/**
		 * For example, success("armor", 3, 120) gives the arguments ["upgrade:armor", "3", "120"].
		 */
		public static UpgradeToastPayload success(String upgradeId, int level, long remainingTokens) {
			// Message arguments travel as strings; the upgrade id is prefixed with "upgrade:".
			return new UpgradeToastPayload(false, "toast.siegecore.upgrade.purchased.title", "message.siegecore.upgrade.purchased", List.of(
					"upgrade:" + upgradeId,
					Integer.toString(level),
					Long.toString(remainingTokens)
			));
		}

		/**
		 * Each argument goes through String.valueOf, so a null element becomes "null" and a null
		 * array gives an empty list. For example, error(key, 5, 2L) gives ["5", "2"].
		 */
		public static UpgradeToastPayload error(String messageKey, Object... args) {
			List<String> values = new ArrayList<>();
			if (args != null) {
				for (Object arg : args) {
					values.add(String.valueOf(arg));
				}
			}
			return new UpgradeToastPayload(true, "toast.siegecore.upgrade.error.title", messageKey, values);
		}

		/**
		 * writeStringList truncates more than 64 arguments, so any argument past the 64th never
		 * reaches the client.
		 */
		public static final class_9139<class_9129, UpgradeToastPayload> CODEC = new class_9139<>() {
			@Override
			public UpgradeToastPayload decode(class_9129 buf) {
				return new UpgradeToastPayload(
						buf.readBoolean(),
						readString(buf),
						readString(buf),
						readStringList(buf)
				);
			}

			@Override
			public void encode(class_9129 buf, UpgradeToastPayload payload) {
				buf.method_52964(payload.error());
				writeString(buf, payload.titleKey());
				writeString(buf, payload.messageKey());
				writeStringList(buf, payload.messageArgs());
			}
		};

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	/**
	 * Carries a single page id string, and the codex item sends "overview".
	 */
	public record OpenCodexPayload(String pageId) implements class_8710 {
		public static final class_2960 ID = class_2960.method_60655("siegecore", "open_codex");
		public static final class_8710.class_9154<OpenCodexPayload> TYPE = new class_8710.class_9154<>(ID);
		public static final class_9139<class_9129, OpenCodexPayload> CODEC = new class_9139<>() {
			@Override
			public OpenCodexPayload decode(class_9129 buf) {
				return new OpenCodexPayload(readString(buf));
			}

			@Override
			public void encode(class_9129 buf, OpenCodexPayload payload) {
				writeString(buf, payload.pageId());
			}
		};

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	/**
	 * The only client-to-server payload, and registerServerReceivers hands baseId and action
	 * unchanged to SiegeManager.handleCoreUiAction.
	 */
	public record CoreUiActionPayload(String baseId, String action) implements class_8710 {
		public static final class_2960 ID = class_2960.method_60655("siegecore", "core_ui_action");
		public static final class_8710.class_9154<CoreUiActionPayload> TYPE = new class_8710.class_9154<>(ID);
		public static final class_9139<class_9129, CoreUiActionPayload> CODEC = new class_9139<>() {
			@Override
			public CoreUiActionPayload decode(class_9129 buf) {
				// baseId is read before action, matching the order in which encode writes them.
				return new CoreUiActionPayload(readString(buf), readString(buf));
			}

			@Override
			public void encode(class_9129 buf, CoreUiActionPayload payload) {
				writeString(buf, payload.baseId());
				writeString(buf, payload.action());
			}
		};

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}
}
