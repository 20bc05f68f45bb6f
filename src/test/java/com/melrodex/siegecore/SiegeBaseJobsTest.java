/*
 * Runs the mod twice in one temporary folder and checks what both runs printed and saved. The
 * set-up method first leaves a bases file cut short, then plays the first script through
 * ScriptRun. It reads the config and bases files that run saved, edits copies of them and writes
 * those back. It then plays the second script as a restart in the same folder. The tests only read
 * the two captured outputs and the two saved JSON objects, so they rely on the set-up having
 * finished both runs. `at` and `section` cut an output down to the echo of one script line.
 */
package com.melrodex.siegecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.host.ScriptRun.section;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ScriptRun;

/**
 * Siege Core's base jobs from the start command: two runs in one folder, the second a restart after
 * an admin edited config.json (small threat goal, short countdown, more core HP, German server
 * language) and bases.json (Bob taken off the codex list; his inventory is full from the first run).
 */
class SiegeBaseJobsTest {
    @TempDir
    static Path dir;
    /**
     * Whole console output of the first run; tests slice it with at/section.
     */
    static String first;
    /**
     * Output of the restarted run, played after config.json and bases.json were edited on disk.
     */
    static String second;
    static JsonObject savedConfig;
    /**
     * bases.json as the first run saved it, holding Alice's base and the codex recipient list.
     */
    static JsonObject savedBases;
    static final String CUT_SHORT_BASES = "{\"bases\": [{\"ownerName\": \"Alice\", \"pos";

    @BeforeAll
    static void run() throws Exception {
        // Fixed order matters. Bob's settings commands come before any promotion, so they are
        // refused. "leave Bob" comes before the last start so that it fails the minimum of 2
        // players. The console reload saves the files that the edits then read. The final give of
        // 2240 stone is 35 stacks of 64; with the codex Bob got on his first join, that fills his
        // 36 main slots for the restart.
        List<String> lines = new ArrayList<>(List.of(
                "join Alice op",
                "join Bob",
                "loot minecraft:chests/village/village_plains_house 60",
                "loot minecraft:chests/simple_dungeon 3",
                "as Bob /siege info",
                "place Alice siegecore:siege_core 5 64 5",
                "place Alice siegecore:siege_core 9 64 9",
                "as Alice /siege progress",
                "use Bob 5 64 5",
                "use Alice 5 64 5",
                "screen",
                "close",
                "as Bob /siege accept",
                "as Alice /siege team add Bob",
                "as Bob /siege accept",
                "as Bob /siege team add Alice",
                "as Bob /siege team promote Alice",
                "as Alice /siege team promote Bob",
                "as Alice /siege team",
                "as Bob /siege team remove Alice",
                "as Alice /siege team demote Bob",
                "as Bob /siege team remove Alice",
                "as Alice /siege team remove Bob",
                "as Alice /siege team",
                "as Alice /siege team add Bob",
                "as Bob /siege accept",
                "break Bob 5 64 5",
                "as Alice /siege top",
                "as Bob /siege setdifficulty 3",
                "as Alice /siege setdifficulty 6",
                "as Alice /siege setdifficulty 2",
                "as Alice /siege minplayers 21",
                "as Bob /siege minplayers 1",
                "as Bob /siege admin reload",
                "as Alice /siege minplayers 2",
                "as Bob /siege infinity on",
                "as Alice /siege infinity on",
                "as Alice /siege infinity off",
                "as Alice /siege hud off",
                "as Alice /siege hud on",
                "as Alice /siege stop",
                "as Alice /siege start",
                "as Alice /siege setdifficulty 3",
                "as Alice /siege stop",
                "leave Bob",
                "as Alice /siege start",
                "/siege admin reload",
                "join Bob",
                "/give Bob minecraft:stone 2240"));
        // A bases file cut short by a crash during a save: the start goes on without its bases.
        Files.createDirectories(dir.resolve("config/siegecore"));
        // Written before the first run so that its start meets the broken file and goes on without
        // bases.
        Files.writeString(dir.resolve("config/siegecore/bases.json"), CUT_SHORT_BASES);
        // Only the text output is kept; the saved files are read back from disk next.
        first = new ScriptRun(dir).run(lines.toArray(String[]::new)).output;

        Path configFile = dir.resolve("config/siegecore/config.json");
        Path basesFile = dir.resolve("config/siegecore/bases.json");
        // Contains defaults such as threatPointsRequired 3500, since the first run started with no
        // config file.
        savedConfig = JsonParser.parseString(Files.readString(configFile)).getAsJsonObject();
        // Contains Alice's base (difficulty 2, Bob as member) and the codex recipients, saved by
        // the console reload.
        savedBases = JsonParser.parseString(Files.readString(basesFile)).getAsJsonObject();
        // Edited as a copy so that savedConfig keeps the values the first run wrote for the
        // assertions.
        JsonObject config = savedConfig.deepCopy();
        // A goal of 100 lets four ore breaks fill the threat in the second script (1 + 28 × 4 =
        // 113).
        config.addProperty("threatPointsRequired", 100);
        config.addProperty("pendingInvasionMinDelaySeconds", 5);
        config.addProperty("pendingInvasionMaxDelaySeconds", 5);
        // The saved core keeps its 250 HP, so the restart shows 250/300 and the diamond repair can
        // be traced.
        config.addProperty("coreMaxHealth", 300);
        config.addProperty("serverLanguage", "de");
        // Keeps the monsters after `/siege stop`, so the 60 attacks below have targets.
        config.addProperty("despawnEnemiesOnFail", false);
        config.addProperty("minSpawnDistance", 10);
        config.addProperty("maxSpawnDistance", 20);
        config.addProperty("secondsBeforeFirstWave", 0);
        Files.writeString(configFile, config.toString());
        JsonObject bases = savedBases.deepCopy();
        // The list holds one entry per player who already got a starter codex.
        JsonArray recipients = bases.getAsJsonArray("codexRecipients");
        // Index 1 is the second recipient, which the class comment names as Bob. Alice at index 0
        // stays, so only Bob is given a codex again on rejoining, and his full inventory drops it.
        recipients.remove(1);
        Files.writeString(basesFile, bases.toString());

        // Trace: Alice's two diamond uses heal 250 → 300 and then find the core full. "tick 20"
        // gives threat 1 to the two members near the core. Each of Alice's ore breaks adds 28: 29
        // after one, 113 after four, which fills the goal of 100. "tick 120" covers the 5 s
        // countdown (100 ticks at 20 per second). The stop empties the threat.
        lines = new ArrayList<>(List.of(
                "join Alice op",
                "join Bob",
                "inventory Alice",
                "as Alice /siege info",
                "hold Alice minecraft:diamond 2",
                "use Alice 5 64 5",
                "use Alice 5 64 5",
                "join Carol",
                "hold Carol minecraft:diamond",
                "use Carol 5 64 5",
                "as Alice /siege team",
                "move Alice 5 64 7",
                "move Bob 6 64 6",
                "tick 20",
                "place Alice minecraft:diamond_ore 7 64 7",
                "break Alice 7 64 7",
                "place Carol minecraft:diamond_ore 7 64 7",
                "break Carol 7 64 7",
                "as Alice /siege info",
                "place Alice minecraft:diamond_ore 7 64 7",
                "break Alice 7 64 7",
                "place Alice minecraft:diamond_ore 7 64 7",
                "break Alice 7 64 7",
                "place Alice minecraft:diamond_ore 7 64 7",
                "break Alice 7 64 7",
                "as Alice /siege info",
                "tick 120",
                "tick 60",
                "as Alice /siege stop",
                "as Alice /siege info"));
        // The stopped siege leaves its monsters (despawnEnemiesOnFail off): Alice kills some.
        for (int i = 0; i < 60; i++) {
            lines.add("attack Alice @e[tag=siegecore_mob]");
        }
        lines.addAll(List.of("as Alice /siege info", "break Alice 5 64 5", "as Alice /siege info"));
        // Reads the same folder, so the first run's saved and edited files are loaded.
        second = new ScriptRun(dir).run(lines.toArray(String[]::new)).output;
    }

    /** What the first echo of a script line printed, up to the next script line. */
    private static String at(String output, String line) {
        // Tests that need a later repeat of the same script line call section with 2, 3 and so on
        // instead.
        return section(output, line, 1);
    }

    /**
     * Takes the digits before the slash in text like "Threat 29/100 …" (giving 29). If there is no
     * such text, the assert fails and shows the whole text, so an unexpected reply is visible.
     */
    private static int threat(String info) {
        Matcher matcher = Pattern.compile("Threat (\\d+)/").matcher(info);
        assertTrue(matcher.find(), info);
        return Integer.parseInt(matcher.group(1));
    }

    @Test
    void startupFilesAreWrittenAndBasesComeBackAfterRestart() throws Exception {
        // Both scripts must have run every line without the host reporting a failure; the other
        // tests assume this.
        assertFalse(first.contains("line(s) failed"), first);
        assertFalse(second.contains("line(s) failed"), second);
        // 3500 is the default goal that the first run saved; the edit to 100 went only into the
        // copy.
        assertEquals(3500, savedConfig.get("threatPointsRequired").getAsInt());
        // The cut-short file is kept byte for byte under a new name, while bases.json now holds
        // the saved bases.
        assertEquals(CUT_SHORT_BASES, Files.readString(dir.resolve("config/siegecore/bases.json.unreadable")));
        JsonObject base = savedBases.getAsJsonArray("bases").get(0).getAsJsonObject();
        assertEquals("Alice", base.get("ownerName").getAsString());
        // Difficulty 2 comes from "/siege setdifficulty 2" in the first script; the attempt at 6
        // was refused by the 1–5 range.
        assertEquals(2, base.get("difficulty").getAsInt());
        // Bob is still a member because of the final add and accept, after he was removed earlier.
        assertTrue(base.getAsJsonObject("memberNames").toString().contains("Bob"), base.toString());
        // After the restart: the saved base with the edited config (300 max HP).
        assertTrue(at(second, "as Alice /siege info").contains(
                "Base of Alice | Level 2, 6 waves, damage x1.2 | Threat 0/100 "), second);
        // HP 250 is restored from the save, while the maximum of 300 comes from the edited config.
        assertTrue(at(second, "as Alice /siege info").contains("Core 250/300 HP"), second);
    }

    @Test
    void starterCodexOncePerPlayerDroppedWhenFullAndInVillageLoot() {
        assertTrue(at(first, "join Alice op").contains("[to Alice] You received a Siege Codex."), first);
        assertTrue(at(first, "join Bob").contains("[to Bob] You received a Siege Codex."), first);
        // The second "join Bob" of the first run follows "leave Bob", and by then he has already
        // had his codex.
        assertFalse(section(first, "join Bob", 2).contains("Siege Codex"), first);
        assertFalse(at(second, "join Alice op").contains("Siege Codex"), second);
        // Slot 0 still holds the codex from the first run, so Alice's inventory survived the
        // restart.
        assertTrue(at(second, "inventory Alice").contains("[0: 1 siegecore:siege_codex]"), second);
        String bob = at(second, "join Bob");
        // Bob is no longer on the recipient list, so he gets a new codex, but with all 36 slots
        // full it is dropped into the world.
        assertTrue(bob.contains("[world] Bob dropped 1 siegecore:siege_codex")
                && bob.contains("[to Bob] You received a Siege Codex."), second);
        // Sixty rolls of the village house table must show the mod's extra pool and the codex,
        // while the dungeon table gets no pool.
        String village = at(first, "loot minecraft:chests/village/village_plains_house 60");
        assertTrue(village.contains("1 pool(s) added by mods") && village.contains("siegecore:siege_codex"), village);
        assertTrue(at(first, "loot minecraft:chests/simple_dungeon 3").contains("0 pool(s) added by mods"), first);
    }

    @Test
    void coreBlockPlacesOneBaseOpensItsUiHealsAndOnlyTheOwnerBreaksIt() {
        String placed = at(first, "place Alice siegecore:siege_core 5 64 5");
        assertTrue(placed.contains("Alice has made the advancement siegecore:place_core")
                && placed.contains("[to Alice] [SiegeCore] Siege Core placed. This is now your base."), placed);
        String again = at(first, "place Alice siegecore:siege_core 9 64 9");
        // The second place is refused, and the message names the existing core's position and
        // dimension.
        assertTrue(again.contains("[to Alice] [SiegeCore] You already own a Siege Core at 5, 64, 5 (minecraft:overworld).")
                && again.contains("could not place"), again);
        assertTrue(at(first, "use Bob 5 64 5").contains(
                "[to Bob] [SiegeCore] This Siege Core belongs to Alice. You are not a member of this base."), first);
        assertTrue(at(first, "screen").contains("screen: SiegeCoreScreen (Siege Core)"), first);
        assertTrue(at(first, "break Bob 5 64 5").contains(
                "[to Bob] [SiegeCore] Only the owner (Alice) can break this Siege Core."), first);

        String restarted = second;
        assertTrue(at(restarted, "use Alice 5 64 5").contains("[to Alice] [SiegeCore] Core repaired by 50 HP (300/300)."), restarted);
        assertTrue(section(restarted, "use Alice 5 64 5", 2).contains("The core is already at full health."), restarted);
        assertTrue(at(restarted, "use Carol 5 64 5").contains("[to Carol] [SiegeCore] Only team members can repair this core."), restarted);
        assertTrue(at(restarted, "break Alice 5 64 5").contains("[to Alice] [SiegeCore] Siege Core removed. Your base has been deleted."), restarted);
        // The sixth info echo of the second run comes after the core is broken, so the base is
        // gone.
        assertTrue(section(restarted, "as Alice /siege info", 6).contains("You have no base. Place a Siege Core first."), restarted);
    }

    @Test
    void infoAndProgressShowTheBaseOrAskForACore() {
        assertTrue(at(first, "as Bob /siege info").contains("[to Bob] [SiegeCore] You have no base. Place a Siege Core first."), first);
        // Before any setting changes: level 1, 3 waves, the default 3500 goal and an empty 20-cell
        // bar.
        assertTrue(at(first, "as Alice /siege progress").contains("[to Alice] [SiegeCore] Base of Alice | Level 1, 3 waves, "
                + "damage x1.1 | Threat 0/3500 ░░░░░░░░░░░░░░░░░░░░ | Invasion in 0s | Core 250/250 HP | Active: false | HUD: true"), first);
    }

    @Test
    void settingsCommandsActForManagersAndRefuseOthers() {
        assertTrue(at(first, "as Alice /siege top").contains("No base is on the leaderboard yet."), first);
        assertTrue(at(first, "as Bob /siege setdifficulty 3").contains("[to Bob] [SiegeCore] Only the owner or a manager can do this."), first);
        // The refusal text comes from the command's integer bound (at most 5), not from the mod's
        // own messages.
        assertTrue(at(first, "as Alice /siege setdifficulty 6").contains("Integer must not be more than 5, found 6"), first);
        assertTrue(at(first, "as Alice /siege setdifficulty 2").contains("Stage set to 2: 6 waves, damage x1.2."), first);
        assertTrue(at(first, "as Alice /siege minplayers 21").contains("Integer must not be more than 20, found 21"), first);
        assertTrue(at(first, "as Bob /siege minplayers 1").contains("Only the owner or a manager can do this."), first);
        String reload = at(first, "as Bob /siege admin reload");
        // Bob is not an operator, so the reload is refused and nothing is saved.
        assertTrue(reload.contains("[to Bob] ") && !reload.contains("saved"), reload);
        assertTrue(at(first, "as Alice /siege minplayers 2").contains("Minimum players to start an invasion: 2"), first);
        assertTrue(at(first, "as Bob /siege infinity on").contains("Only the owner or a manager can do this."), first);
        assertTrue(at(first, "as Alice /siege infinity on").contains("Infinity mode enabled."), first);
        assertTrue(at(first, "as Alice /siege infinity off").contains("Infinity mode disabled."), first);
        assertTrue(at(first, "as Alice /siege hud off").contains("Siege HUD disabled."), first);
        assertTrue(at(first, "as Alice /siege hud on").contains("Siege HUD enabled."), first);
        assertTrue(at(first, "as Alice /siege stop").contains("There is no active invasion."), first);
        String start = at(first, "as Alice /siege start");
        assertTrue(start.contains("[to Alice] [SiegeCore] The invasion begins! Stage 2, 6 waves, damage x1.2.")
                && start.contains("[to Bob] [SiegeCore] The invasion begins!"), start);
        assertTrue(at(first, "as Alice /siege setdifficulty 3").contains("The stage cannot be changed during an invasion."), first);
        // The second stop echo ends the invasion started just before; the first stop found none.
        assertTrue(section(first, "as Alice /siege stop", 2).contains("The invasion was stopped."), first);
        // The second start comes after "leave Bob", with minplayers 2 and only Alice online.
        assertTrue(section(first, "as Alice /siege start", 2).contains("Not enough team members online. At least 2 are needed."), first);
        // A line without "as" runs from the console, which may reload and reports the save.
        assertTrue(at(first, "/siege admin reload").contains("[console] Siege Core config and bases saved."), first);
    }

    @Test
    void teamInvitesAcceptsAndOwnerAndManagerRules() {
        // The first accept comes before any invitation was sent.
        assertTrue(at(first, "as Bob /siege accept").contains("You have no pending invitation."), first);
        String invite = at(first, "as Alice /siege team add Bob");
        assertTrue(invite.contains("[to Alice] [SiegeCore] Invitation sent to Bob.")
                && invite.contains("[to Bob] [SiegeCore] Alice invited you to the base of Alice. [ACCEPT]"), invite);
        // The second accept echo answers Alice's invitation.
        assertTrue(section(first, "as Bob /siege accept", 2).contains("[to Bob] [SiegeCore] You joined the base of Alice."), first);
        assertTrue(at(first, "as Bob /siege team add Alice").contains("Only the owner or a manager can add members."), first);
        assertTrue(at(first, "as Bob /siege team promote Alice").contains("Only the owner can promote, demote or remove managers."), first);
        assertTrue(at(first, "as Alice /siege team promote Bob").contains("[to Bob] [SiegeCore] You are now a manager of the base of Alice."), first);
        String team = at(first, "as Alice /siege team");
        assertTrue(team.contains("[to Alice] [SiegeCore] Alice (Owner) - Online")
                && team.contains("[to Alice] [SiegeCore] Bob (Manager) - Online"), team);
        assertTrue(at(first, "as Bob /siege team remove Alice").contains("The owner cannot be removed."), first);
        assertTrue(at(first, "as Alice /siege team demote Bob").contains("Bob is no longer a manager."), first);
        // After the demotion, Bob is a plain member and loses the right to remove.
        assertTrue(section(first, "as Bob /siege team remove Alice", 2).contains("Only the owner or a manager can remove members."), first);
        assertTrue(at(first, "as Alice /siege team remove Bob").contains("Bob was removed from the base."), first);
        // After removing Bob, the second team listing shows only the owner.
        assertTrue(section(first, "as Alice /siege team", 2).contains("No other members yet."), first);
    }

    @Test
    void threatGrowsFromMembersOresAndKillsThenThePendingStartCountsDown() {
        String tick = at(second, "tick 20");
        // Bob and Alice are members near the core and get the bossbar; Carol is not a member and
        // sees none.
        assertTrue(tick.contains("[to Alice] [bossbar] Threat 1/100 (1%) - Level 2 | Core 300/300 HP")
                && tick.contains("[to Bob] [bossbar] Threat 1/100") && !tick.contains("[to Carol] [bossbar]"), tick);
        // Alice's ore counts (28), Carol's (no member) does not.
        assertEquals(29, threat(section(second, "as Alice /siege info", 2)));
        // The fourth break takes threat from 85 to 113, which reaches the goal of 100.
        String full = section(second, "break Alice 7 64 7", 4);
        assertTrue(full.contains("[to Alice] [SiegeCore] Threat is full! An invasion starts within 1 minutes.")
                && full.contains("[to Bob] [SiegeCore] Threat is full!"), full);
        assertTrue(section(second, "as Alice /siege info", 3).contains("Threat 100/100 ████████████████████ | Invasion in 5s"), second);
        String countdown = at(second, "tick 120");
        // The last countdown second must be printed before the begin message.
        assertTrue(countdown.indexOf("Invasion in 1s") > 0
                && countdown.indexOf("[to Alice] [SiegeCore] The invasion begins! Stage 2")
                        > countdown.indexOf("Invasion in 1s"), countdown);
        // Info after `/siege stop` shows the threat emptied.
        assertEquals(0, threat(section(second, "as Alice /siege info", 4)));
        // Kills of the remaining siege mobs after the stop add threat again.
        assertTrue(threat(section(second, "as Alice /siege info", 5)) > 0, second);
    }

    @Test
    void everyTextOnTheConsoleIsTranslatedAndTheServerLanguageNamesRoles() {
        for (String output : new String[]{first, second}) {
            for (String line : output.split(System.lineSeparator())) {
                if (line.startsWith("[to ") || line.startsWith("[console]")) {
                    // Matches untranslated keys such as "message.siegecore.something" and leftover
                    // "%s" placeholders in any line sent to a player or the console.
                    assertFalse(line.matches(".*\\b[a-z_]+\\.siegecore\\.[a-z0-9_.]+.*") || line.contains("%s"), line);
                }
            }
        }
        // serverLanguage "de" after the restart: the team list takes its role and status words from SiegeTexts.
        assertTrue(at(second, "as Alice /siege team").contains("[to Alice] [SiegeCore] Bob (Mitglied) - Online"), second);
    }
}
