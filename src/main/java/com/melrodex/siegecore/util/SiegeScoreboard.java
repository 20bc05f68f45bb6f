/*
 * Builds localized sidebar lines from a running siege or from a pending start and draws them by
 * sending scoreboard and team commands to the server. Each line has a fixed entry name and a
 * matching team sc_line_i. The text travels in that team's prefix, and a score counting down from
 * 15 orders the lines from the top. The static visible flag is set by render and read by clear, so
 * clear only hides the sidebar after something was drawn.
 */
package com.melrodex.siegecore.util;

import com.melrodex.siegecore.config.SiegeConfig;
import com.melrodex.siegecore.data.BaseData;
import com.melrodex.siegecore.siege.ActiveSiege;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class SiegeScoreboard {
	private static final String OBJECTIVE = "siegecore";
	private static final String TEAM_PREFIX = "sc_line_";
	/**
	 * Fifteen distinct entry names, one per line. Index i is always paired with team sc_line_i,
	 * which caps the sidebar at fifteen lines.
	 */
	private static final String[] ENTRIES = {
			"§0", "§1", "§2", "§3", "§4",
			"§5", "§6", "§7", "§8", "§9",
			"§a", "§b", "§c", "§d", "§e"
	};
	private static boolean visible = false;

	private SiegeScoreboard() {
	}

	public static void update(MinecraftServer server, class_3218 level, BaseData base, ActiveSiege siege, SiegeConfig config) {
		List<String> lines = new ArrayList<>();
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.title"));
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.stage", base.difficulty));

		if (siege.isWaitingForWave()) {
			// Clamped to the total, so after wave 5 of 5 the line still reads 5/5 rather than 6/5.
			int nextWave = Math.min(siege.getTotalWaves(), siege.getCurrentWave() + 1);
			lines.add(siege.isBeforeFirstWave()
					? SiegeTexts.raw(config.serverLanguage, "scoreboard.starts", nextWave, siege.getTotalWaves())
					: SiegeTexts.raw(config.serverLanguage, "scoreboard.next_wave", nextWave, siege.getTotalWaves()));
			lines.add(siege.isBeforeFirstWave()
					? SiegeTexts.raw(config.serverLanguage, "scoreboard.start_in", siege.getSecondsUntilNextWave())
					: SiegeTexts.raw(config.serverLanguage, "scoreboard.cooldown", siege.getSecondsUntilNextWave()));
		} else {
			lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.wave", Math.max(1, siege.getCurrentWave()), siege.getTotalWaves()));
		}

		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.core", Math.max(0, base.coreHealth), config.coreMaxHealth));
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.monsters", siege.getRemainingMobCount()));

		// One line per mob type in the map's iteration order, written as count then name, for
		// example 3x Zombie.
		Map<String, Integer> counts = siege.getRemainingMobTypeCounts(level);
		if (counts.isEmpty()) {
			if (siege.isWaitingForWave()) {
				lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.enemies_waiting"));
			} else {
				lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.enemies_zero"));
			}
		} else {
			for (Map.Entry<String, Integer> entry : counts.entrySet()) {
				lines.add(entry.getValue() + "x " + entry.getKey());
			}
		}

		render(server, lines);
	}

	public static void updatePending(MinecraftServer server, BaseData base, SiegeConfig config) {
		List<String> lines = new ArrayList<>();
		// Adding 19 before dividing by 20 rounds ticks up to whole seconds: 21 ticks give 2, 20
		// give 1 and 0 gives 0. The max keeps a negative count from showing below 0.
		int seconds = Math.max(0, (base.pendingStartTicks + 19) / 20);
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.title"));
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.status_alarm"));
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.invasion_in", seconds));
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.stage", base.difficulty));
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.wave_waiting"));
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.core", Math.max(0, base.coreHealth), config.coreMaxHealth));
		lines.add(SiegeTexts.raw(config.serverLanguage, "scoreboard.monsters", 0));
		render(server, lines);
	}

	public static void clear(MinecraftServer server) {
		if (!visible) {
			return;
		}

		// Setting the sidebar slot with no objective empties it. The command is skipped unless
		// render has run since the last clear.
		run(server, "scoreboard objectives setdisplay sidebar");
		visible = false;
	}

	private static void render(MinecraftServer server, List<String> lines) {
		// Every render re-adds the objective and resets all fifteen entries first, so lines left
		// over from a longer earlier list do not remain.
		ensureObjective(server);
		clearLines(server);
		run(server, "scoreboard objectives setdisplay sidebar siegecore");
		visible = true;

		int score = 15;
		int index = 0;
		for (String line : lines) {
			// Both bounds stop after fifteen lines, and any extra lines are dropped. The first
			// line gets score 15, which puts it on top.
			if (index >= ENTRIES.length || score <= 0) {
				break;
			}

			setLine(server, index, line, score);
			index++;
			score--;
		}
	}

	private static void ensureObjective(MinecraftServer server) {
		run(server, "scoreboard objectives add " + OBJECTIVE + " dummy {\"text\":\"Siege Core\"}");
	}

	private static void clearLines(MinecraftServer server) {
		for (int i = 0; i < ENTRIES.length; i++) {
			String team = TEAM_PREFIX + i;
			String entry = ENTRIES[i];
			// Each entry loses its score and rejoins its team with an empty prefix and suffix, so
			// the slot stays blank until setLine fills it.
			run(server, "scoreboard players reset \"" + escape(entry) + "\" " + OBJECTIVE);
			run(server, "team add " + team);
			run(server, "team modify " + team + " prefix {\"text\":\"\"}");
			run(server, "team modify " + team + " suffix {\"text\":\"\"}");
			run(server, "team join " + team + " \"" + escape(entry) + "\"");
		}
	}

	private static void setLine(MinecraftServer server, int index, String text, int score) {
		String team = TEAM_PREFIX + index;
		String entry = ENTRIES[index];
		// The text is cut to 36 characters and JSON-escaped before it becomes the team prefix.
		String visibleText = trim(text);

		run(server, "team add " + team);
		run(server, "team modify " + team + " prefix " + jsonText(visibleText));
		run(server, "team join " + team + " \"" + escape(entry) + "\"");
		run(server, "scoreboard players set \"" + escape(entry) + "\" " + OBJECTIVE + " " + score);
	}

	private static String trim(String value) {
		if (value == null) {
			return "";
		}

		if (value.length() <= 36) {
			return value;
		}

		return value.substring(0, 36);
	}

	private static String jsonText(String value) {
		return "{\"text\":\"" + escape(value) + "\"}";
	}

	private static String escape(String value) {
		// Backslashes are doubled first, so the backslash added in front of each quote is not
		// doubled again.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Gets a command source from the server through method_3739 and uses the result of method_9217
	 * on it when that method exists. It then passes the source and the command string to
	 * method_44252 on the object returned by method_3734, looking that method up first with a
	 * class_2168 parameter and then with the source's runtime class. Any reflective failure drops
	 * the command silently.
	 */
	public static void run(MinecraftServer server, String command) {
		try {
			Object source = server.getClass()
					.getMethod("method_3739")
					.invoke(server);

			try {
				java.lang.reflect.Method suppress = source.getClass().getMethod("method_9217");
				source = suppress.invoke(source);
			} catch (ReflectiveOperationException ignored) {
				// Fall back to the unsuppressed source.
			}

			Object commands = server.getClass()
					.getMethod("method_3734")
					.invoke(server);

			try {
				java.lang.reflect.Method method = commands.getClass()
						.getMethod("method_44252", class_2168.class, String.class);
				method.invoke(commands, source, command);
			} catch (ReflectiveOperationException ignored) {
				java.lang.reflect.Method method = commands.getClass()
						.getMethod("method_44252", source.getClass(), String.class);
				method.invoke(commands, source, command);
			}
		} catch (ReflectiveOperationException ignored) {
			// Scoreboard HUD is best-effort only; failures are ignored.
		}
	}
}
