/*
 * Plays one scripted client session and checks its captured output and screenshots. The set-up
 * method first writes a config that keeps the siege short and winnable, then runs the script once
 * and requires exit code 0. The script marks its parts with "# name" lines, and `part` cuts the
 * output down to one of them. `screens` and `texts` then pick the host's screen listings and frame
 * text dumps in order, so each test indexes them by position within a part. `hasTint` checks
 * colour in saved screenshots, and no test changes the shared run.
 */
package com.melrodex.siegecore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ScriptRun;

/**
 * The Siege Core client from the start command, in one run: Steve (the local client) reads the
 * codex, places a core ringed by flame traps, takes Alex into the team and starts a siege (the
 * config makes it short and winnable: few mobs spawned close, traps that kill). During the siege
 * he looks at the HUD, changes its settings and switches it off and on; after the win he looks at
 * the core screen, claims the rewards, resets the HUD and buys an upgrade (toast).
 * Each part starts with a "# name" line; `texts` prints what one frame draws.
 */
class SiegeClientJobsTest {
    /**
     * Prefixes of the mod's translation keys; any match in drawn text means a key was shown
     * untranslated.
     */
    private static final Pattern RAW_KEY = Pattern.compile("\\b(screen|hud|toast|upgrade|message|item|block)\\.siegecore\\.");
    /**
     * One mob per wave spawned 8–9 blocks out, with bosses, elites and events off and phantoms
     * only from wave 99. Traps of radius 6 with 1000 damage are also set, so the 700 ticks of the
     * "win" part end with "Invasion won!".
     */
    private static final String CONFIG = "{\"secondsBeforeFirstWave\": 5, \"secondsBetweenWaves\": 10, \"waveMobBaseCount\": 1, \"minSpawnDistance\": 8,"
            + " \"maxSpawnDistance\": 9, \"bossFightsEnabled\": false, \"eliteMobsEnabled\": false,"
            + " \"invasionEventsEnabled\": false, \"phantomFromWave\": 99, \"flameTrapRadius\": 6, \"flameTrapDamage\": 1000}";

    @TempDir
    static Path dir;
    /**
     * Shared by every test; each test reads the output or files of this one run.
     */
    static ScriptRun run;

    @BeforeAll
    static void play() throws Exception {
        Path config = dir.resolve("config/siegecore");
        Files.createDirectories(config);
        // Must be in place before the run starts, so the mod loads it instead of the defaults.
        Files.writeString(config.resolve("config.json"), CONFIG);
        // Positions in the script matter. "texts" lines are counted by index in the tests. The two
        // "< Back" clicks from page 2 wrap to page 9. The "mouse" lines hover items for tooltips.
        // "wait 4000" passes time without ticks for the stale check. "wait 1000" and "wait 3500"
        // bracket the toast's lifetime.
        run = new ScriptRun(dir).run(
                "join Steve op",
                "join Alex",
                "# codex",
                "hold Steve siegecore:siege_codex",
                "useitem Steve",
                "screen",
                "texts",
                "click Next >",
                "screen",
                "click < Back",
                "click < Back",
                "screen",
                "mouse 424 156",
                "texts",
                "click Defenses",
                "mouse 355 138",
                "texts",
                "click Close",
                "screen",
                "# siege",
                "hold Steve siegecore:siege_core",
                "place Steve siegecore:siege_core 3 64 3",
                "close",
                "place Steve siegecore:flame_trap 6 64 3",
                "place Steve siegecore:flame_trap 0 64 3",
                "place Steve siegecore:flame_trap 3 64 6",
                "place Steve siegecore:flame_trap 3 64 0",
                "place Steve siegecore:flame_trap 6 64 6",
                "place Steve siegecore:flame_trap 0 64 0",
                "as Steve /siege team add Alex",
                "as Alex /siege accept",
                "as Steve /siege minplayers 1",
                "close",
                "as Steve /siege start",
                "tick 30",
                "# hud",
                "texts",
                "screenshot hud.png",
                "key F1",
                "texts",
                "screenshot hud-f1.png",
                "key F1",
                "# settings",
                "use Steve 3 64 3",
                "click HUD Settings",
                "screen",
                "click Size: Medium",
                "click Color: Red",
                "click ◀",
                "click ▼",
                "screen",
                "texts",
                "click Close",
                "screen",
                "click Close",
                "tick 20",
                "screenshot hud-moved.png",
                "# hud off",
                "use Steve 3 64 3",
                "click HUD Off",
                "screen",
                "close",
                "texts",
                "use Steve 3 64 3",
                "click HUD On",
                "close",
                "tick 20",
                "texts",
                "# stale",
                "wait 4000",
                "texts",
                "# win",
                "tick 700",
                "# core",
                "use Steve 3 64 3",
                "texts",
                "click Claim Rewards",
                "click HUD Settings",
                "click ◎",
                "screen",
                "click Close",
                "# upgrades",
                "click Upgrades",
                "screen",
                "texts",
                "click Buy",
                "screen",
                "# toast",
                "wait 1000",
                "texts",
                "click Back",
                "texts",
                "click Close",
                "texts",
                "wait 3500",
                "texts");
        // The output is the failure message, so a failed line can be read from the report.
        assertEquals(0, run.exitCode, run.output);
    }

    /** The output of one "# name" part. */
    private static String part(String name) {
        // Returns the output between "# name" and the next part marker, as ScriptRun.part cuts it.
        return ScriptRun.part(run.output, name);
    }

    /** The lines of a part that start with the given text, in order. */
    private static List<String> lines(String part, String prefix) {
        List<String> found = new ArrayList<>();
        // Splits on any line break (\R), so Windows and Unix line endings both work.
        for (String line : part.split("\\R")) {
            if (line.startsWith(prefix)) found.add(line);
        }
        return found;
    }

    /** The answers to `screen` lines (a click's own "screen:" line lists no buttons). */
    private static List<String> screens(String part) {
        List<String> found = new ArrayList<>();
        for (String line : lines(part, "[host] screen: ")) {
            // Only a `screen` command's answer carries ", buttons ["; the line a click prints is
            // skipped, so indexes count `screen` answers only.
            if (line.contains(", buttons [")) found.add(line);
        }
        return found;
    }

    private static List<String> texts(String part) {
        // One entry per `texts` command, in script order within the part.
        return lines(part, "[host] texts drawn");
    }

    /** Whether some pixel in the box has the given hue clearly above the other two channels. */
    private static boolean hasTint(BufferedImage image, int x0, int x1, int y0, int y1, int channel) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                int rgb = image.getRGB(x, y);
                // getRGB packs ARGB; the shifts take the red, green and blue bytes and drop alpha.
                int[] c = {(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF};
                if (c[channel] > c[(channel + 1) % 3] + 30 && c[channel] > c[(channel + 2) % 3] + 30) return true;
            }
        }
        return false;
    }

    private static BufferedImage image(String name) throws Exception {
        // Loads a screenshot the script saved with "screenshot <name>".
        return ImageIO.read(run.file(name));
    }

    @Test
    void everyTextOnTheScreensAndTheHudIsTranslated() {
        for (String line : run.output.split("\\R")) {
            if (line.startsWith("[host] texts drawn") || line.startsWith("[host] screen: ")) {
                assertFalse(RAW_KEY.matcher(line).find(), line);
            }
        }
    }

    @Test
    void coreScreenShowsTheBaseAndItsTeam() {
        String core = part("core");
        // The first text dump of the part, taken right after the core screen opened.
        String text = texts(core).get(0);
        for (String shown : new String[]{"Siege Core Overview", "Owner: Steve", "Status: Ready", "Stage: 2", "Waves: 6",
                "Core HP: ", "Threat: ", "Kills ", "Siege Tokens: 0", "Core level 1", "Stash: 43 tokens",
                "Steve | Owner | Online", "Alex | Member | Online"}) {
            assertTrue(text.contains(shown), shown + " in " + text);
        }
    }

    @Test
    void upgradesScreenOffersWhatTheTokensAllowAndRefreshesInPlace() {
        // 43 tokens: upgrades costing 25-40 can be bought, 45-80 not; every defence (8-28) can.
        String upgrades = part("upgrades");
        List<String> screens = screens(upgrades);
        // Index 0 is the screen before buying. The starred Buy buttons line up with the offers
        // that 43 tokens cannot pay for.
        assertEquals("[host] screen: SiegeCoreUpgradesScreen (Core Upgrades), buttons [Refresh, Back, Close, Buy, Buy, Buy,"
                + " Buy, Buy, *Buy, Buy, *Buy, *Buy, Buy, Buy, Buy, Buy, Buy, Buy]", screens.get(0), upgrades);
        String text = texts(upgrades).get(0);
        for (String shown : new String[]{"Siege Tokens: 43", "Core Armor Lv. 0/5", "Cost: 25 tokens", "Elite Ward Lv. 0/4",
                "Defense Shop", "Siege Barricade x4", "Repair Pylon x1", "Cost: 28 tokens"}) {
            assertTrue(text.contains(shown), shown + " in " + text);
        }
        // Buying Core Armor leaves 18 tokens; the payload that follows refreshes this screen.
        assertEquals("[host] screen: SiegeCoreUpgradesScreen (Core Upgrades), buttons [Refresh, Back, Close, *Buy, *Buy, *Buy,"
                + " *Buy, *Buy, *Buy, *Buy, *Buy, *Buy, Buy, Buy, Buy, Buy, *Buy, *Buy]", screens.get(1), upgrades);
        String toast = part("toast");
        assertTrue(texts(toast).get(0).contains("Core Armor Lv. 1/5"), toast);
        // Back from the upgrades screen lands on the core screen, and Close leaves no screen.
        assertTrue(toast.contains("[host] screen: SiegeCoreScreen (Siege Core)"), "Back returns to the core screen: " + toast);
        assertTrue(toast.contains("> click Close" + System.lineSeparator() + "[host] clicked 'Close'"
                + System.lineSeparator() + "[host] screen: none"), toast);
    }

    @Test
    void hudSettingsCycleMoveAndResetTheHudAndCloseReturnsToTheCoreScreen() throws Exception {
        String settings = part("settings");
        List<String> screens = screens(settings);
        // The defaults before any click: medium size and red colour.
        assertTrue(screens.get(0).endsWith("SiegeHudSettingsScreen (HUD Settings), buttons [Size: Medium, Color: Red, ▲, ◀, ◎, ▶, ▼, Close]"), settings);
        // One click each steps Size Medium → Large and Color Red → Green.
        assertTrue(screens.get(1).endsWith("buttons [Size: Large, Color: Green, ▲, ◀, ◎, ▶, ▼, Close]"), settings);
        // ◀ and ▼ each move the HUD by 10 px, giving −10 horizontally and 10 vertically.
        assertTrue(texts(settings).get(0).contains("Offset: -10, 10"), settings);
        assertTrue(screens.get(2).startsWith("[host] screen: SiegeCoreScreen (Siege Core), buttons"), settings);
        // In the "core" part, ◎ was clicked, and the next listing is back at medium and red.
        assertTrue(screens(part("core")).get(0).endsWith("buttons [Size: Medium, Color: Red, ▲, ◀, ◎, ▶, ▼, Close]"), "reset");

        // The large (176 px) green HUD moved 10 px left now spans x 770-945 (the medium one 800-955).
        BufferedImage moved = image("hud-moved.png");
        // Channel 1 is green: the left strip, which only the moved large HUD covers.
        assertTrue(hasTint(moved, 771, 798, 100, 270, 1), "green HUD moved left");
        // Neither red nor green may remain in the 948–956 strip.
        assertFalse(hasTint(moved, 948, 956, 100, 270, 0) || hasTint(moved, 948, 956, 100, 270, 1), "nothing at the old edge");
    }

    @Test
    void invasionHudShowsTheSiegeAndHidesWithF1WhenSwitchedOffAndWhenUpdatesStop() throws Exception {
        String hud = part("hud");
        // The first dump, after 30 ticks of the siege; the wave may not have started yet, hence
        // the either/or check below.
        String shown = texts(hud).get(0);
        for (String text : new String[]{"Siege Invasion", "Stage 1", "Wave 0/3", "Core: 250/250 HP", "Enemies: 0",
                "Next wave:", "Enemies: about 3"}) {
            assertTrue(shown.contains(text), text + " in " + shown);
        }
        assertTrue(shown.contains("Starts in ") || shown.contains("Wave 1/3"), shown);
        // Channel 0: the default red HUD fills the right-hand box before F1.
        assertTrue(hasTint(image("hud.png"), 800, 956, 100, 270, 0), "red HUD at the right edge");
        // The second dump comes after F1 hides the HUD.
        assertFalse(texts(hud).get(1).contains("Siege Invasion"), hud);
        assertFalse(hasTint(image("hud-f1.png"), 800, 956, 100, 270, 0), "F1 hides the HUD");

        String off = part("hud off");
        // When the HUD is off, the core screen offers "HUD On" in its place.
        assertTrue(screens(off).get(0).contains("buttons [HUD On, "), off);
        assertFalse(texts(off).get(0).contains("Siege Invasion"), off);
        // The second dump follows "HUD On" and 20 ticks, so the HUD returns.
        assertTrue(texts(off).get(1).contains("Siege Invasion"), off);

        // No tick for 4 s: no update reaches the client, and after 3.5 s the HUD is dropped.
        assertFalse(texts(part("stale")).get(0).contains("Siege Invasion"), part("stale"));
        assertTrue(part("win").contains("[to Steve] [SiegeCore] Invasion won!"), part("win"));
    }

    @Test
    void upgradeToastShowsInTheUpgradesAndCoreScreensAndFadesOut() {
        String toast = part("toast");
        List<String> texts = texts(toast);
        // Dump 0 is on the upgrades screen right after Buy; dump 1 is on the core screen after
        // Back.
        assertTrue(texts.get(0).contains("Core Upgrades") && texts.get(0).contains("Upgrade purchased")
                && texts.get(0).contains("Core Armor is now level 1."), toast);
        assertTrue(texts.get(1).contains("Siege Core Overview") && texts.get(1).contains("Upgrade purchased"), toast);
        // Drawn by the HUD once the screen is closed, until it times out.
        assertTrue(texts.get(2).startsWith("[host] texts drawn (screen: none)") && texts.get(2).contains("Upgrade purchased"), toast);
        // Dump 3 comes after "wait 3500", when the toast is no longer drawn.
        assertFalse(texts.get(3).contains("Upgrade purchased"), toast);
    }

    @Test
    void codexOpensFromTheItemWithNinePagesCardsAndTooltips() {
        String codex = part("codex");
        List<String> screens = screens(codex);
        // The starred button is the page shown; the codex opens on Overview.
        assertEquals("[host] screen: SiegeCodexScreen (Siege Codex), buttons [*Overview, Getting Started, The Core, Threat,"
                + " Defenses, Upgrades, Events, Team Play, Recipes, < Back, Next >, Close]", screens.get(0), codex);
        List<String> texts = texts(codex);
        // The first dump shows page 1 of 9.
        assertTrue(texts.get(0).contains("Page 1/9") && texts.get(0).contains("Defend your base against waves of invaders."), codex);
        assertTrue(screens.stream().anyMatch(s -> s.contains("buttons [Overview, *Getting Started, ")), codex);
        // Back from page 2 twice wraps round to the last page.
        assertTrue(screens.stream().anyMatch(s -> s.contains(" *Recipes, < Back")), codex);
        // Dump 1 is taken with the mouse at 424, 156 on page 9, so it includes a recipe tooltip
        // ending with the Siege Core.
        String recipes = texts.get(1);
        assertTrue(recipes.contains("Page 9/9") && recipes.contains("Spike Trap") && recipes.endsWith(", Siege Core]"), recipes);
        // Dump 2 is taken on the Defenses page with the mouse at 355, 138, over the flame trap's
        // tooltip.
        String defenses = texts.get(2);
        assertTrue(defenses.contains("Page 5/9") && defenses.contains("Burns monsters close to it")
                && defenses.endsWith(", Siege Barricade]"), defenses);
        // The last listing follows Close: no screen and no buttons.
        assertTrue(screens.get(screens.size() - 1).equals("[host] screen: none, buttons []"), codex);
    }
}
