/*
 * Runs the mod twice in one temporary folder through ScriptRun inside the @BeforeAll method, so
 * every test reads the same stored results and none drives the game itself. Between the two runs
 * the method edits bases.json, and the second run reads those edits. After the second run it keeps
 * the full output in out and reads the first base back from bases.json into baseAfter. Tests cut
 * the output into its "# name" parts through part() and compare the text and the saved base
 * fields.
 */
package com.melrodex.siegecore.siege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ScriptRun;

/**
 * Defences, the commands the mod runs and the core UI actions, from the start command. A first run
 * places Steve's core and takes Alex into the team; the base then gets pending rewards and a
 * damaged core in bases.json (the base store reads it at the next start). The second run drives
 * the core UI as Steve (owner) and later as Alex (member), starts a siege with every defence at
 * the core, stops it and buys all upgrades and defences. Each part starts with a "# name" line.
 */
class SiegeDefenceAndUiJobsTest {
    /**
     * The defences in the siege part sit two blocks from this core on x or z, which matches the
     * five positions checked in the traps part.
     */
    private static final String CORE = "5 64 5";
    /**
     * Each name is prefixed with "upgrade" to form a saved base field, and the shop test expects
     * every one of these nine at level 1.
     */
    private static final List<String> UPGRADES = List.of("CoreArmor", "ThreatStabilizer", "RepairEfficiency", "AirDefense",
            "RewardBooster", "EmergencyShield", "CoreRegeneration", "WaveDelay", "EliteWard");
    /**
     * Group 1 is current health and group 2 is max health; the match only succeeds when slowness
     * appears inside that mob's bracketed effects list, since [^\]]* cannot cross the closing
     * bracket.
     */
    private static final Pattern HURT_AND_SLOWED = Pattern.compile("health (\\S+)/(\\S+) effects \\[[^\\]]*minecraft:slowness");

    @TempDir
    static Path dir;
    static String out;
    static JsonObject baseAfter;

    @BeforeAll
    static void run() throws Exception {
        // The config is written before the first run, so both runs start with a 5 second delay
        // before the first wave.
        Path config = dir.resolve("config/siegecore");
        Files.createDirectories(config);
        Files.writeString(config.resolve("config.json"), "{\"defenseTrapsConsumeCharges\": true, \"secondsBeforeFirstWave\": 5}");
        // Both runs use the same ScriptRun and folder, so the second run finds the core, the team
        // and the edited bases.json left by the first.
        ScriptRun run = new ScriptRun(dir);
        String setup = run.run(
                "join Steve op",
                "join Alex",
                "place Steve siegecore:siege_core " + CORE,
                "as Steve /siege team add Alex",
                "as Alex /siege accept").output;
        assertEquals(0, run.exitCode, setup);

        // 467 tokens buy each upgrade and each defence once; 60 are left for the refusals.
        Path bases = config.resolve("bases.json");
        // The first run places only Steve's core, so the first entry in the bases array is that
        // base.
        JsonObject data = JsonParser.parseString(Files.readString(bases)).getAsJsonObject();
        JsonObject base = data.getAsJsonArray("bases").get(0).getAsJsonObject();
        base.addProperty("pendingRewardTokens", 527);
        JsonObject stash = new JsonObject();
        stash.addProperty("minecraft:diamond", 3);
        stash.addProperty("minecraft:iron_ingot", 5);
        // Two item types are added here, which is why the claim reports "2 item types" and Steve's
        // inventory then holds the diamonds and iron.
        base.add("rewardStash", stash);
        // The core starts at 200 of 250 so the pylon's healing has room to show in /siege info.
        base.addProperty("coreHealth", 200);
        // The whole parsed object is written back, so every field other than the three edited ones
        // stays as the first run saved it.
        Files.writeString(bases, data.toString());

        StringBuilder trapChecks = new StringBuilder();
        // Eight rounds of 50 ticks give 400 ticks (20 s), with a mob listing after each round; the
        // traps test scans all eight listings.
        for (int i = 0; i < 8; i++) {
            trapChecks.append("tick 50\nentities @e[tag=siegecore_mob]\n");
        }
        // The block states are read once, after all the ticks, at the same positions where the
        // siege part places its defences.
        for (String pos : new String[]{"3 64 5", "7 64 5", "5 64 3", "5 64 7", "7 64 7"}) {
            trapChecks.append("block ").append(pos).append('\n');
        }
        out = run.run(
                "join Steve op",
                "join Alex",
                "# owner view",
                "use Steve " + CORE,
                "screen",
                "click Upgrades",
                "screen",
                "click Back",
                "# claim",
                "click Claim Rewards",
                "inventory Steve",
                "# team",
                "click Promote",
                "screen",
                "click Demote",
                "screen",
                "# settings",
                "click +",
                "click -",
                "click Enable Infinity",
                "screen",
                "click Disable Infinity",
                "click Refresh",
                "screen",
                "# siege",
                "place Steve siegecore:repair_pylon 8 67 8",
                "place Steve siegecore:siege_barricade 3 64 5",
                "place Steve siegecore:spike_trap 7 64 5",
                "place Steve siegecore:slow_trap 5 64 3",
                "place Steve siegecore:flame_trap 5 64 7",
                "place Steve siegecore:frost_totem 7 64 7",
                "as Steve /siege start",
                "# locked",
                "click Enable Infinity",
                "click Upgrades",
                "click Buy",
                "wait 500",
                "texts",
                "screen",
                "close",
                "# pylon",
                "as Steve /siege info",
                "tick 160",
                "as Steve /siege info",
                "# traps",
                trapChecks.toString().strip(),
                "as Steve /siege stop",
                "# shop",
                "use Steve " + CORE,
                "click Upgrades",
                "click Buy",
                "wait 500",
                "texts",
                "click Buy#2", "click Buy#3", "click Buy#4", "click Buy#5", "click Buy#6", "click Buy#7", "click Buy#8",
                "click Buy#9", "click Buy#10",
                "wait 500",
                "texts",
                "click Buy#11", "click Buy#12", "click Buy#13", "click Buy#14", "click Buy#15",
                "inventory Steve",
                "# member view",
                "leave Steve",
                "leave Alex",
                "join Alex",
                "join Steve op",
                "place Alex siegecore:siege_core 40 64 40",
                "move Alex 40 64 42",
                "as Steve /siege team promote Alex",
                "use Alex " + CORE,
                "click +",
                "as Steve /siege team demote Alex",
                "# not a manager",
                "click +",
                "click Upgrades",
                "click Buy",
                "wait 500",
                "texts",
                "screen",
                "click Back",
                "screen",
                "# leave",
                "click Leave Team",
                "as Alex /siege info").output;
        assertEquals(0, run.exitCode, out);
        // The file is read again after the second run, so baseAfter holds the saved state after
        // the shop, the demotion and Alex leaving.
        baseAfter = JsonParser.parseString(Files.readString(bases)).getAsJsonObject()
                .getAsJsonArray("bases").get(0).getAsJsonObject();
    }

    /** The output of one "# name" part of the second run. */
    private static String part(String name) {
        return ScriptRun.part(out, name);
    }

    @Test
    void defencesActOnSiegeMobsAndWearDownAndThePylonHealsTheCore() {
        // Before the first wave reaches the core, only the pylon changes its health: +3 every 4 s.
        String pylon = part("pylon");
        // The two info calls are 160 ticks (8 s) apart, which fits two heals: 200 + 3 + 3 = 206.
        assertTrue(pylon.contains("Core 200/250 HP") && pylon.contains("Core 206/250 HP"), pylon);

        String traps = part("traps");
        Matcher mob = HURT_AND_SLOWED.matcher(traps);
        boolean hurtAndSlowed = false;
        while (mob.find()) {
            // The flag is OR-ed across every match, so a single slowed mob below its max health is
            // enough to pass.
            hurtAndSlowed |= Float.parseFloat(mob.group(1)) < Float.parseFloat(mob.group(2));
        }
        assertTrue(hurtAndSlowed, "a siege mob hurt and slowed by the traps:\n" + traps);
        // Mobs at the core attack the defences next to them and trigger the traps, which wear down
        // (or wear out: air).
        String[][] placed = {{"3 64 5", "siege_barricade}[damage=0,"}, {"7 64 5", "spike_trap}[charges=4]"},
                {"5 64 3", "slow_trap}[charges=6]"}, {"5 64 7", "flame_trap}[charges=3]"}, {"7 64 7", "frost_totem}[durability=8]"}};
        // Each pair holds a position and a fragment of the state it had when placed; if the later
        // state line lacks that fragment, the block changed, either through lower charges, more
        // damage or being gone.
        for (String[] defence : placed) {
            int at = traps.indexOf("block at " + defence[0] + ": ");
            assertTrue(at >= 0, traps);
            String state = traps.substring(at, traps.indexOf('\n', at));
            assertFalse(state.contains(defence[1]), state);
        }
    }

    @Test
    void commandsRunByTheModReachTheServer() {
        // The sound reaches Alex as a team member, although Steve ran the start command.
        assertTrue(part("siege").contains("[to Alex] [sound] minecraft:entity.ender_dragon.growl"), out);
        // Claimed stash items arrive through the give command.
        assertTrue(part("claim").contains("inventory of Steve: [0: 1 siegecore:siege_codex, 1: 3 minecraft:diamond, 2: 5 minecraft:iron_ingot]"), out);
    }

    @Test
    void coreUiActionsAnswerAndRefreshTheScreen() {
        // The test passes only on the exact button list; a leading * marks an entry the client
        // does not offer as a working button, as the refusal test relies on.
        assertTrue(part("owner view").contains("buttons [HUD Off, HUD Settings, Refresh, Enable Infinity, Claim Rewards, -, +, Upgrades, Promote, *You are the owner, Close]"), out);
        assertTrue(part("claim").contains("[to Steve] [SiegeCore] Rewards claimed: 527 tokens and 2 item types. Base tokens: 527"), out);
        String team = part("team");
        // Promote and Demote take each other's place after each click, so the screen is refreshed
        // after each action.
        assertTrue(team.contains("Alex is now a manager.") && team.contains("Upgrades, Demote, *You are the owner")
                && team.contains("Alex is no longer a manager.") && team.contains("Upgrades, Promote, *You are the owner"), team);
        String settings = part("settings");
        // The + raises the minimum from 2 to 3 and the - lowers it back to 2; the later "buttons"
        // fragment shows Enable Infinity back after Disable Infinity.
        for (String text : new String[]{"Minimum players to start an invasion: 3", "Minimum players to start an invasion: 2",
                "Infinity mode enabled.", "Refresh, Disable Infinity, ", "Infinity mode disabled.",
                "buttons [HUD Off, HUD Settings, Refresh, Enable Infinity, "}) {
            assertTrue(settings.contains(text), text + "\n" + settings);
        }

        String shop = part("shop");
        // 527 - 502 = 25 for the first Core Armor level; Buy#2 to Buy#10 then bring the total to
        // 154, so the nine upgrades and the barricade cost 373 together.
        assertTrue(shop.contains("Upgrade purchased, Core Armor is now level 1.") && shop.contains("Siege Tokens: 502"), shop);
        assertTrue(shop.contains("Defense purchased, Bought 4x Siege Barricade.") && shop.contains("Siege Tokens: 154"), shop);
        // Slots 0 to 2 hold the claimed codex, diamonds and iron, so the six bought defence types
        // fill slots 3 to 8.
        assertTrue(shop.contains("3: 4 siegecore:siege_barricade, 4: 2 siegecore:spike_trap, 5: 2 siegecore:slow_trap, "
                + "6: 2 siegecore:flame_trap, 7: 1 siegecore:frost_totem, 8: 1 siegecore:repair_pylon]"), shop);
        for (String upgrade : UPGRADES) {
            assertEquals(1, baseAfter.get("upgrade" + upgrade).getAsInt(), upgrade);
        }
        // Buying the Emergency Shield upgrade once leaves exactly one stored charge.
        assertEquals(1, baseAfter.get("emergencyShieldCharges").getAsInt());

        String leave = part("leave");
        // After leaving, Alex's screen is closed and /siege info describes his own core at 40 64
        // 40.
        assertTrue(leave.contains("[to Alex] [SiegeCore] You left the base.") && leave.contains("screen: none")
                && leave.contains("Base of Alex"), leave);
        assertEquals(0, baseAfter.getAsJsonArray("memberUuids").size());
    }

    @Test
    void coreUiRefusesWhatTheManagerChecks() {
        // Too few tokens (none before the claim): the client offers no Buy button.
        assertTrue(part("owner view").contains("buttons [Refresh, Back, Close, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, "
                + "*Buy, *Buy, *Buy, *Buy, *Buy, *Buy]"), out);
        // 527 claimed - 467 spent = 60 left, because the refused buys cost nothing.
        assertEquals(60, baseAfter.get("siegeTokens").getAsInt());

        // Locked during a siege: the screen opened before the start still offers both.
        String locked = part("locked");
        assertTrue(locked.contains("[to Steve] [SiegeCore] Infinity mode cannot be changed during an invasion."), locked);
        // Only the start of this message is matched.
        assertTrue(locked.contains("Purchase failed, Upgrades cannot be bought during an i"), locked);
        // Refreshed: upgrades locked, defences still for sale.
        assertTrue(locked.contains("Upgrades are locked during an invasion.")
                && locked.contains("*Buy, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, Buy, Buy, Buy, Buy, Buy, Buy]"), locked);

        // Not a manager: Alex was demoted while his screen still showed him as one.
        String notManager = part("not a manager");
        assertTrue(notManager.contains("[to Alex] [SiegeCore] Only the owner or a manager can do this."), notManager);
        assertTrue(notManager.contains("Purchase failed, Only the owner or a manager can do this."), notManager);
        // After the demotion, the upgrade screen offers Alex no Buy at all, even with 60 tokens on
        // the base.
        assertTrue(notManager.contains("buttons [Refresh, Back, Close, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, "
                + "*Buy, *Buy, *Buy, *Buy, *Buy, *Buy]"), notManager);
        // As a plain member Alex cannot use the infinity, claim or player count buttons, and he
        // sees Leave Team where the owner sees Promote.
        assertTrue(notManager.contains("buttons [HUD Off, HUD Settings, Refresh, *Enable Infinity, *Claim Rewards, *-, *+, Upgrades, Leave Team, Close]"), notManager);
        // Alex's + as a manager, standing by his own core, counted on Steve's base.
        assertEquals(3, baseAfter.get("minPlayersToStart").getAsInt());
        // The siege started in the siege part was stopped before the shop, and the saved base
        // still shows it as inactive.
        assertFalse(baseAfter.get("active").getAsBoolean());
    }
}
