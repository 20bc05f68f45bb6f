/*
 * Runs two client sessions through ScriptRun in separate config folders, then checks the echoed
 * output, the saved HUD file and pixels in the screenshots. Run A starts with the HUD moved to
 * 100,60 and goes from the unsynced HUD through summer and winter. It then roofs the player and
 * drives the calendar screen with K and its buttons. Run B turns off the HUD, the tinting and the
 * client snow through its files. Both scripts run once before the tests, which only read what the
 * runs left behind.
 */
package com.melrodex.seasonsystem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ScriptRun;

/**
 * The Season System client jobs from the start command: run A with the default switches (HUD moved
 * to 100,60 in its file), run B with tinting, client snow and the HUD switched off in the files.
 * Rain is set a tick after the season change, once the new day's season weather has been rolled.
 */
class SeasonClientJobsTest {
    @TempDir
    static Path temp;
    static ScriptRun a;
    static ScriptRun b;

    @BeforeAll
    static void run() throws Exception {
        // Each run's folder is the parent of its config folder, so the properties written here are
        // the files the client reads at start.
        Path dirA = Files.createDirectories(temp.resolve("a/config"));
        Files.writeString(dirA.resolve("seasonsystem-client.properties"), "hud_x=100\nhud_y=60\n");
        // The biome reports come at 0 0 before the sync, 1 1 in spring, 2 2 in summer, 3 3 in
        // winter and 0 0 again under the roof. All but the roofed one use a fresh position, so
        // after() finds the intended report.
        a = new ScriptRun(dirA.getParent()).run(
                "join Steve op",
                "screenshot waiting.png",
                "texts",
                "biome 0 64 0",
                "tick 1",
                "biome 1 64 1",
                "tooltip minecraft:carrot",
                "tooltip minecraft:diamond",
                "/season set summer 14",
                "screenshot summer.png",
                "biome 2 64 2",
                "/season set winter 3",
                "tick 1",
                "/weather rain",
                "particles",
                "tick 1",
                "# open sky",
                "particles",
                "biome 3 64 3",
                "screenshot winter.png",
                "# winter texts",
                "texts",
                "place Steve minecraft:stone 0 70 0",
                "tick 1",
                "# roofed",
                "particles",
                "biome 0 64 0",
                "key K down",
                "close",
                "tick 2",
                "key K up",
                "key K",
                "click →",
                "click ↓",
                "click ↺",
                "click ↑",
                "click ←",
                "click Hide HUD",
                "screen",
                "screenshot calendar.png",
                "click Done",
                "screenshot hidden.png");
        Path dirB = Files.createDirectories(temp.resolve("b/config"));
        Files.writeString(dirB.resolve("seasonsystem-client.properties"), "hud_visible=false\n");
        Files.writeString(dirB.resolve("seasonsystem.properties"),
                "season_color_tint_enabled=false\nwinter_client_snow_enabled=false\n");
        b = new ScriptRun(dirB.getParent()).run(
                "join Steve op",
                "/season set winter 3",
                "tick 1",
                "/weather rain",
                "particles",
                "tick 1",
                "# switched off",
                "particles",
                "biome 0 64 0",
                "screenshot hud.png");
        // Checked during setup, so a failed run stops every test and shows its output.
        assertEquals(0, a.exitCode, a.output);
        assertEquals(0, b.exitCode, b.output);
    }

    private static int rgb(BufferedImage image, int x, int y) {
        // getRGB returns ARGB; the mask drops the alpha byte so that pixels compare with plain
        // 0xRRGGBB colours.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * The ranges are half-open (x0 to x1 - 1, y0 to y1 - 1), and the method returns true at the
     * first pixel with an exact colour match.
     */
    private static boolean has(BufferedImage image, int x0, int y0, int x1, int y1, int colour) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (rgb(image, x, y) == colour) return true;
            }
        }
        return false;
    }

    private static BufferedImage image(ScriptRun run, String name) throws Exception {
        return ImageIO.read(run.file(name));
    }

    @Test
    void hudShowsWaitingThenTheSyncedSeasonAtItsConfiguredPlace() throws Exception {
        assertTrue(a.after("texts").contains("texts drawn (screen: none): [Season Calendar, Waiting for server sync...]"), a.output);
        assertTrue(a.after("# winter texts").contains("[❄ Winter, -11°C, Day 3 / 28   Year 1]"), a.output);
        BufferedImage waiting = image(a, "waiting.png");
        // Pixel 500,100 serves as the sky reference in every screenshot. The panel starts at y 60
        // and the waiting panel is 28 high, ending at 88, so y 96 below it must still be sky.
        assertEquals(rgb(waiting, 500, 100), rgb(waiting, 120, 96), "waiting panel is only 28 high");

        // The HUD file put the panel at 100,60; the default corner stays sky.
        BufferedImage winter = image(a, "winter.png");
        assertEquals(rgb(winter, 500, 100), rgb(winter, 40, 30), "nothing at the default corner");
        // 103,70 lies just inside the panel's left edge at x 100.
        assertEquals(0x8FD8FF, rgb(winter, 103, 70), "winter accent strip");
        assertTrue(has(winter, 190, 64, 240, 74, 0x8FD8FF), "-11°C drawn in the cold colour");
        // Day 3 of 28 fills 13 of the bar's 122 pixels.
        assertEquals(0x8FD8FF, rgb(winter, 110 + 12, 93));
        assertFalse(rgb(winter, 110 + 14, 93) == 0x8FD8FF);

        BufferedImage summer = image(a, "summer.png");
        assertEquals(0xFFD15C, rgb(summer, 103, 70), "summer accent strip");
        assertTrue(has(summer, 190, 64, 240, 74, 0xFFA45C), "summer heat drawn in the warm colour");
        // Day 14 fills 61 pixels.
        assertEquals(0xFFD15C, rgb(summer, 110 + 60, 93));
        assertFalse(rgb(summer, 110 + 62, 93) == 0xFFD15C);
    }

    @Test
    void calendarScreenOpensOnKMovesHidesAndSavesTheHud() throws Exception {
        // The first K press opens the screen; 'close' then shuts it while K is still held down.
        assertTrue(a.after("key K down").contains("screen: CalendarScreen (Season Calendar)"), a.output);
        // Closed while K is still held: it does not open again until K is pressed anew.
        assertTrue(a.after("key K up").startsWith("> key K up\n[host] key K (75) up; screen: none"), a.output);
        assertTrue(a.after("key K").contains("screen: CalendarScreen"), a.output);
        // The list shows 'Show HUD' because 'click Hide HUD' has just hidden the HUD.
        assertTrue(a.after("screen").contains("buttons [↑, ←, ↺, →, ↓, Show HUD, Done]"), a.output);
        assertTrue(a.after("click Done").contains("screen: none"), a.output);
        // 100,60 -> right 104,60 -> down 104,64 -> reset 8,8 -> up 8,4 -> left 4,4; then hidden.
        String file = Files.readString(a.file("config/seasonsystem-client.properties").toPath());
        assertTrue(file.contains("hud_x=4") && file.contains("hud_y=4") && file.contains("hud_visible=false"), file);
        BufferedImage hidden = image(a, "hidden.png");
        // 10,10 is inside where the panel would be after the moves ended at 4,4, and 110,70 is
        // inside its starting place at 100,60; both show sky.
        assertEquals(rgb(hidden, 500, 100), rgb(hidden, 10, 10), "hidden HUD not drawn");
        assertEquals(rgb(hidden, 500, 100), rgb(hidden, 110, 70));
        // The HUD file of run B hides it from the start.
        BufferedImage hiddenFromFile = image(b, "hud.png");
        // Run B never showed the HUD, so 20,20 near the default corner is sky as well.
        assertEquals(rgb(hiddenFromFile, 500, 100), rgb(hiddenFromFile, 20, 20));
    }

    @Test
    void winterRainAddsSnowflakesUnderOpenSkyOnly() {
        // The marker comment is echoed; the particles line after it answers.
        String open = a.after("# open sky");
        // Anchored, so the count line must directly follow the two echoes and list only
        // snowflakes, with any count.
        assertTrue(open.matches("(?s)> # open sky\\R> particles\\R\\[host\\] client particles since the last count: \\{minecraft:snowflake=\\d+\\}\\R.*"), open);
        // Under the stone at 0 70 0 the count is empty and the next echo, '> biome', follows at
        // once.
        assertTrue(a.after("# roofed").contains("client particles since the last count: {}" + System.lineSeparator() + "> biome"), a.output);
        // Switched off in the config: no snowflakes (and winter stops the vanilla rain particles).
        assertTrue(b.after("# switched off").contains("client particles since the last count: {}" + System.lineSeparator() + "> biome"), b.output);
    }

    @Test
    void cropTooltipShowsTheSeasonGrowthLines() {
        // Compared as one string, so the empty entry and the three-space indents are part of what
        // is checked.
        assertTrue(a.after("tooltip minecraft:carrot").contains("tooltip of minecraft:carrot: [Carrot, , 🌾 Season Growth,"
                + "   🌱 Best Season: 🌸 Spring,   ✅ Grows in: 🌸 Spring, ☀ Summer, 🍂 Autumn,"
                + "   💧 Summer: needs moist farmland,   ❄ Winter: no growth]"), a.output);
        // The diamond's tooltip keeps only its name, with no season lines added.
        assertTrue(a.after("tooltip minecraft:diamond").contains("tooltip of minecraft:diamond: [Diamond]"), a.output);
    }

    @Test
    void grassAndFoliageTakeTheSeasonColoursOnceSynced() {
        // Read before 'tick 1' delivers the first season sync, so the biome still reports its own
        // colours.
        assertTrue(a.after("biome 0 64 0").contains("client biome at 0 64 0: grass 91BD59, foliage 77AB2F"), "before sync: the biome's own");
        assertTrue(a.after("biome 1 64 1").contains("grass 55D85A, foliage 4FD15B"), a.output);
        assertTrue(a.after("biome 1 64 1").contains("grass_block tint 55D85A, oak_leaves tint 4FD15B"), a.output);
        assertTrue(a.after("biome 2 64 2").contains("grass 7FAF32, foliage 2E9F45"), a.output);
        assertTrue(a.after("biome 2 64 2").contains("grass_block tint 7FAF32, oak_leaves tint 2E9F45"), a.output);
        assertTrue(a.after("biome 3 64 3").contains("grass B7C8BC, foliage A7BAC8"), a.output);
        assertTrue(a.after("biome 3 64 3").contains("grass_block tint B7C8BC, oak_leaves tint A7BAC8"), a.output);
        // First sync, summer and winter each asked the world renderer for a full re-render.
        assertTrue(a.after("biome 3 64 3").contains("world re-renders 3"), a.output);
        // Tinting switched off: the biome keeps its colours, the tint providers answer the plain ones.
        assertTrue(b.after("biome 0 64 0").contains("grass 91BD59, foliage 77AB2F"), b.output);
        // With tinting off, the biome values stay as they were before the sync, while the
        // grass_block and oak_leaves providers answer colours of their own.
        assertTrue(b.after("biome 0 64 0").contains("grass_block tint 7FBF4D, oak_leaves tint 59AE30"), b.output);
    }

    @Test
    void precipitationIsSnowInWinterRainOtherwiseNoneUnderARoof() {
        // Spring at 1 64 1 reports warm with rain, and snow does not settle.
        assertTrue(a.after("biome 1 64 1").contains("precipitation rain, cold false, warm true, snow settles false"), a.output);
        assertTrue(a.after("biome 1 64 1").contains("weather renderer rain"), a.output);
        assertTrue(a.after("biome 2 64 2").contains("precipitation rain"), a.output);
        assertTrue(a.after("biome 3 64 3").contains("precipitation snow, cold true, warm false, snow settles true"), a.output);
        assertTrue(a.after("biome 3 64 3").contains("weather renderer snow"), a.output);
        // after() from the stone placement reaches the second '0 64 0' report, which after('biome
        // 0 64 0') would not find because it stops at the first.
        String roofed = a.after("place Steve minecraft:stone 0 70 0");
        // Under the roof there is no precipitation and snow does not settle, while the grass and
        // foliage keep the winter colours.
        assertTrue(roofed.contains("client biome at 0 64 0: grass B7C8BC, foliage A7BAC8, precipitation none, cold true, warm false, snow settles false"), a.output);
        assertTrue(roofed.contains("weather renderer none"), a.output);
    }
}
