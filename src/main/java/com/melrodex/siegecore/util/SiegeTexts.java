/*
 * Keeps English and German templates for the same keys in two maps that the static block fills
 * once. raw looks a key up in those maps for a language and formats it into a plain string.
 * prefixed and tr instead build class_2561 values from the key and arguments through method_43469,
 * without reading the maps. normalize reduces any language setting to de_de or en_us.
 */
package com.melrodex.siegecore.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;

public final class SiegeTexts {
	/**
	 * EN and DE always hold the same key set, because put is their only writer and it writes to
	 * both.
	 */
	private static final Map<String, String> EN = new HashMap<>();
	private static final Map<String, String> DE = new HashMap<>();

	static {
		put("scoreboard.title", "Siege Core", "Siege Core");
		put("scoreboard.stage", "Stage: %s", "Stufe: %s");
		put("scoreboard.wave", "Wave: %s/%s", "Welle: %s/%s");
		put("scoreboard.starts", "Starts: %s/%s", "Startet: %s/%s");
		put("scoreboard.next_wave", "Next wave: %s/%s", "Naechste Welle: %s/%s");
		// In templates ending in %ss the trailing s is literal, so 12 seconds renders as 12s.
		put("scoreboard.start_in", "Start in: %ss", "Start in: %ss");
		put("scoreboard.cooldown", "Cooldown: %ss", "Cooldown: %ss");
		put("scoreboard.core", "Core: %s/%s", "Core: %s/%s");
		put("scoreboard.monsters", "Monsters: %s", "Monster: %s");
		put("scoreboard.enemies_waiting", "Enemies: waiting...", "Gegner: wartet...");
		put("scoreboard.enemies_zero", "Enemies: 0", "Gegner: 0");
		put("scoreboard.status_alarm", "Status: Alert", "Status: Alarm");
		put("scoreboard.invasion_in", "Invasion in: %ss", "Invasion in: %ss");
		put("scoreboard.wave_waiting", "Wave: waiting", "Welle: wartet");

		put("mob.siegecore.zombie", "Zombie", "Zombie");
		put("mob.siegecore.husk", "Husk", "Wüstenzombie");
		put("mob.siegecore.drowned", "Drowned", "Ertrunkener");
		put("mob.siegecore.skeleton", "Skeleton", "Skelett");
		put("mob.siegecore.stray", "Stray", "Eiswanderer");
		put("mob.siegecore.spider", "Spider", "Spinne");
		put("mob.siegecore.cave_spider", "Cave Spider", "Höhlenspinne");
		put("mob.siegecore.pillager", "Pillager", "Plünderer");
		put("mob.siegecore.vindicator", "Vindicator", "Diener");
		put("mob.siegecore.evoker", "Evoker", "Magier");
		put("mob.siegecore.ravager", "Ravager", "Verwüster");
		put("mob.siegecore.wither_skeleton", "Wither Skeleton", "Witherskelett");
		put("mob.siegecore.witch", "Witch", "Hexe");
		put("mob.siegecore.creeper", "Creeper", "Creeper");
		put("mob.siegecore.enderman", "Enderman", "Enderman");
		put("mob.siegecore.unknown", "Unknown", "Unbekannt");

		put("boss.siegecore.giant_zombie", "Giant Zombie", "Riesen-Zombie");
		put("boss.siegecore.ravager", "Ravager Boss", "Verwüster-Boss");
		put("boss.siegecore.wither_skeleton", "Wither Skeleton Champion", "Witherskelett-Champion");
		put("mob.siegecore.phantom", "Phantom", "Phantom");

		put("elite.siegecore.armored_zombie", "Armored Zombie", "Gepanzerter Zombie");
		put("elite.siegecore.berserker_vindicator", "Berserker Vindicator", "Berserker-Diener");
		put("elite.siegecore.flame_skeleton", "Flame Skeleton", "Flammenskelett");
		put("elite.siegecore.storm_phantom", "Storm Phantom", "Sturmphantom");
		put("elite.siegecore.brute_pillager", "Brute Pillager", "Rohling-Plünderer");
		put("elite.siegecore.plague_zombie", "Plague Zombie", "Seuchenzombie");

		put("boss_modifier.siegecore.enraged", "Enraged", "Wütend");
		put("boss_modifier.siegecore.shielded", "Shielded", "Geschützt");
		put("boss_modifier.siegecore.regenerating", "Regenerating", "Regenerierend");
		put("boss_modifier.siegecore.summoner", "Summoner", "Beschwörer");
		put("boss_modifier.siegecore.explosive", "Explosive", "Explosiv");

		put("event.siegecore.none", "None", "Keins");
		put("event.siegecore.blood_moon", "Blood Moon", "Blutmond");
		put("event.siegecore.dark_fog", "Dark Fog", "Dunkler Nebel");
		put("event.siegecore.sky_attack", "Sky Attack", "Luftangriff");
		put("event.siegecore.siege_breaker", "Siege Breaker", "Belagerungsbrecher");
		put("event.siegecore.arrow_rain", "Arrow Rain", "Pfeilregen");
		put("event.siegecore.elite_surge", "Elite Surge", "Elite-Welle");
		put("event.siegecore.boss_rush", "Boss Rush", "Boss-Ansturm");

		put("screen.siegecore.team.role.manager", "Manager", "Verwalter");
		put("screen.siegecore.team.role.member", "Member", "Mitglied");
		put("screen.siegecore.status.online", "Online", "Online");
		put("screen.siegecore.status.offline", "Offline", "Offline");
	}

	private SiegeTexts() {
	}

	/**
	 * A repeated key overwrites the earlier pair in both maps.
	 */
	private static void put(String key, String en, String de) {
		EN.put(key, en);
		DE.put(key, de);
	}

	public static class_2561 prefixed(String key, Object... args) {
		// Joins the literal [SiegeCore] prefix with the keyed text through method_10852. It uses
		// the same prefix that PlayerMessages.send writes by hand.
		return class_2561.method_43470("[SiegeCore] ").method_10852(class_2561.method_43469(key, args));
	}

	public static class_2561 tr(String key, Object... args) {
		return class_2561.method_43469(key, args);
	}

	/**
	 * Uses DE only when normalize returns de_de, otherwise EN, and an unknown key serves as its
	 * own template. Formatting uses Locale.ROOT, so raw("de", "scoreboard.wave", 2, 5) gives
	 * Welle: 2/5. If the template's placeholders don't fit the arguments, for example when there
	 * are too few, the exception is swallowed and the unformatted template is returned.
	 * String.format ignores extra arguments.
	 */
	public static String raw(String language, String key, Object... args) {
		String normalized = normalize(language);
		String template = "de_de".equals(normalized) ? DE.getOrDefault(key, key) : EN.getOrDefault(key, key);
		try {
			return String.format(Locale.ROOT, template, args);
		} catch (RuntimeException ignored) {
			return template;
		}
	}

	/**
	 * Only de and de_de, in any letter case, map to de_de. Null, en, de_at and every other value
	 * fall back to en_us.
	 */
	public static String normalize(String language) {
		if (language == null) {
			return "en_us";
		}

		String normalized = language.toLowerCase(Locale.ROOT);
		if (normalized.equals("de") || normalized.equals("de_de")) {
			return "de_de";
		}

		return "en_us";
	}
}
