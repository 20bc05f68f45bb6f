/*
 * Registers the /siege command tree through the command registration callback, turning each
 * subcommand into a call on the shared SiegeManager. Handlers take the executing player from the
 * source before acting. The info and progress subcommands both route to info, which combines base
 * data and config into one translated status message. The admin branch is gated by its requires
 * check and saves the config and store. Handlers that reach their action return 1, while info
 * returns 0 when the player has no base.
 */
package com.melrodex.siegecore.command;

import com.melrodex.siegecore.config.SiegeConfig;
import com.melrodex.siegecore.data.BaseData;
import com.melrodex.siegecore.data.BaseStore;
import com.melrodex.siegecore.siege.SiegeManager;
import com.melrodex.siegecore.util.TextBars;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_11560;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class SiegeCommands {
	private SiegeCommands() {
	}

	/**
	 * The lambda captures manager, store and config, so every registration event builds its tree
	 * around the same instances.
	 */
	public static void register(SiegeManager manager, BaseStore store, SiegeConfig config) {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
			class_2170.method_9247("siege")
				.then(class_2170.method_9247("info").executes(ctx -> info(ctx.getSource(), manager, config)))
				.then(class_2170.method_9247("progress").executes(ctx -> info(ctx.getSource(), manager, config)))
				.then(class_2170.method_9247("top").executes(ctx -> {
					// Getting the player can throw CommandSyntaxException, which ends the command
					// before the manager is called; every player handler below follows this
					// pattern.
					class_3222 player = ctx.getSource().method_9207();
					manager.showTop(player);
					return 1;
				}))
				.then(class_2170.method_9247("setdifficulty")
					.then(class_2170.method_9244("level", IntegerArgumentType.integer(1, 5))
						.executes(ctx -> {
							class_3222 player = ctx.getSource().method_9207();
							int level = IntegerArgumentType.getInteger(ctx, "level");
							manager.setDifficulty(player, level);
							return 1;
						})
					)
				)
				.then(class_2170.method_9247("start").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					manager.startManually(player);
					return 1;
				}))
				.then(class_2170.method_9247("stop").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					manager.stopManually(player);
					return 1;
				}))
				.then(class_2170.method_9247("accept").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					manager.acceptInvite(player);
					return 1;
				}))
				.then(class_2170.method_9247("minplayers")
					.then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 20))
						.executes(ctx -> {
							class_3222 player = ctx.getSource().method_9207();
							// The manager takes a change rather than a target, so the current
							// minimum is subtracted first. For example, current 2 and target 5
							// pass +3; with no base, current counts as 1, so target 5 passes +4.
							int current = manager.findBaseFor(player).map(base -> base.minPlayersToStart).orElse(1);
							int target = IntegerArgumentType.getInteger(ctx, "count");
							manager.adjustMinPlayers(player, target - current);
							return 1;
						})
					)
				)
				.then(class_2170.method_9247("infinity")
					.then(class_2170.method_9247("on").executes(ctx -> {
						class_3222 player = ctx.getSource().method_9207();
						manager.setInfinityMode(player, true);
						return 1;
					}))
					.then(class_2170.method_9247("off").executes(ctx -> {
						class_3222 player = ctx.getSource().method_9207();
						manager.setInfinityMode(player, false);
						return 1;
					}))
				)
				.then(class_2170.method_9247("hud")
					.then(class_2170.method_9247("on").executes(ctx -> {
						class_3222 player = ctx.getSource().method_9207();
						manager.setHud(player, true);
						return 1;
					}))
					.then(class_2170.method_9247("off").executes(ctx -> {
						class_3222 player = ctx.getSource().method_9207();
						manager.setHud(player, false);
						return 1;
					}))
				)
				.then(class_2170.method_9247("team")
					.executes(ctx -> {
						class_3222 player = ctx.getSource().method_9207();
						manager.showTeam(player);
						return 1;
					})
					.then(class_2170.method_9247("add")
						.then(class_2170.method_9244("player", class_2186.method_9305())
							.executes(ctx -> {
								class_3222 owner = ctx.getSource().method_9207();
								// Resolves the named player argument to a single player, which is
								// passed with the owner to the team call; remove, promote and
								// demote follow the same pattern.
								class_3222 member = class_2186.method_9315(ctx, "player");
								manager.inviteMember(owner, member);
								return 1;
							})
						)
					)
					.then(class_2170.method_9247("remove")
						.then(class_2170.method_9244("player", class_2186.method_9305())
							.executes(ctx -> {
								class_3222 owner = ctx.getSource().method_9207();
								class_3222 member = class_2186.method_9315(ctx, "player");
								manager.removeMember(owner, member);
								return 1;
							})
						)
					)
					.then(class_2170.method_9247("promote")
						.then(class_2170.method_9244("player", class_2186.method_9305())
							.executes(ctx -> {
								class_3222 owner = ctx.getSource().method_9207();
								class_3222 member = class_2186.method_9315(ctx, "player");
								manager.promoteMember(owner, member);
								return 1;
							})
						)
					)
					.then(class_2170.method_9247("demote")
						.then(class_2170.method_9244("player", class_2186.method_9305())
							.executes(ctx -> {
								class_3222 owner = ctx.getSource().method_9207();
								class_3222 member = class_2186.method_9315(ctx, "player");
								manager.demoteMember(owner, member);
								return 1;
							})
						)
					)
				)
				.then(class_2170.method_9247("admin")
					// Only the console or a player on the server's op list may use the admin branch.
					.requires(source -> source.method_9228() == null || source.method_9228() instanceof class_3222 player
						&& source.method_9211().method_3760().method_14569(new class_11560(player.method_7334())))
					.then(class_2170.method_9247("reload").executes(ctx -> {
						// Despite its name, this branch writes the config and then the store, and
						// only afterwards sends the saved message to the caller.
						config.save();
						store.save();
						ctx.getSource().method_9226(() -> class_2561.method_43471("message.siegecore.admin.saved"), false);
						return 1;
					}))
				)
		));
	}

	/**
	 * Sends an error and returns 0 when the player has no base; otherwise it builds the info
	 * message and returns 1.
	 */
	private static int info(class_2168 source, SiegeManager manager, SiegeConfig config) throws CommandSyntaxException {
		class_3222 player = source.method_9207();
		Optional<BaseData> base = manager.findBaseFor(player);
		if (base.isEmpty()) {
			source.method_9213(class_2561.method_43470("[SiegeCore] ").method_10852(class_2561.method_43471("message.siegecore.no_base.place_core")));
			return 0;
		}
		BaseData data = base.get();
		// Builds a 20-wide text bar of threat points against the configured requirement.
		String progress = TextBars.progress(data.threatPoints, config.threatPointsRequired, 20);
		source.method_9226(() -> class_2561.method_43470("[SiegeCore] ")
			.method_10852(class_2561.method_43469("message.siegecore.info",
				data.ownerName,
				config.effectiveLevel(data),
				config.wavesForBase(data),
				String.format("%.1f", config.damageMultiplierForLevel(config.effectiveLevel(data), data.infinityMode && config.allowInfinityMode)),
				String.format("%.0f", data.threatPoints),
				config.threatPointsRequired,
				progress,
				data.invasionPending ? Math.max(1, data.pendingStartTicks / 20) : 0,
				data.coreHealth,
				data.effectiveMaxHealth(config.coreMaxHealth, config.coreArmorHpPerLevel, config.coreLevelBonusHp(data)),
				data.active,
				data.isHudEnabled(player))), false);
		return 1;
	}
}
