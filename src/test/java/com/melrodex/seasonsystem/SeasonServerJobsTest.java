/*
 * Drives the season mod through two ScriptRun sessions in one temporary folder and checks their
 * printed output. The first session starts fresh, exercises the /season and debug commands, and
 * advances one day. The second restarts on the saved world while a helper thread overwrites the
 * crop and properties files; it then reloads them and walks the calendar through all four seasons,
 * placing crops, water, snow and plants. Both scripts run once in the @BeforeAll method and the
 * tests only search the captured text, so every assertion depends on the exact script order.
 */
package com.melrodex.seasonsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.seasonsystem.api.Season;
import com.melrodex.seasonsystem.api.SeasonSystemApi;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ScriptRun;

/**
 * The Season System's server jobs (issue 4) through the launcher: a first start on a fresh folder,
 * then a restart in the same folder whose config files are edited while it runs.
 */
class SeasonServerJobsTest {
    /**
     * Static, so one folder is shared by both runs and every test; the second run finds the first
     * run's world and config files there.
     */
    @TempDir
    static Path dir;
    static ScriptRun first;
    static ScriptRun second;
    /**
     * Read between the two runs, so it holds what the first run saved before the second run could
     * change the file.
     */
    static String savedCalendar;

    /**
     * Four profiles that replace the defaults, so the reload assertion expects exactly 4. Wheat
     * seeds become autumn-only and nether wart a winter crop with winter_growth, which the crop
     * assertions rely on.
     */
    static final String CROPS = """
            {
              "minecraft:wheat_seeds": {"best": "autumn", "grows": ["autumn"]},
              "minecraft:carrot": {"best": "spring", "grows": ["spring", "summer", "autumn"]},
              "minecraft:pumpkin_seeds": {"best": "spring", "grows": ["spring"]},
              "minecraft:nether_wart": {"best": "winter", "grows": ["winter"], "winter_growth": true}
            }
            """;
    /**
     * The weather, withering and decay assertions expect fixed outcomes, and these settings match
     * them: chances at 1.0, 0.0 or 100, a short winter interval, and large attempt counts and
     * radii around the player.
     */
    static final String PROPERTIES = """
            winter_snow_chance=1.0
            spring_rain_chance=0.0
            summer_rain_chance=1.0
            summer_max_rain_days=1
            summer_dry_crops_can_wither=true
            summer_dry_crop_wither_chance=100
            spring_thunder_chance=1.0
            summer_thunder_chance=1.0
            autumn_rain_chance=1.0
            autumn_thunder_chance=1.0
            winter_environment_tick_interval=5
            crop_tick_attempts_per_player=256
            winter_environment_radius=2
            winter_melt_radius=6
            spring_regrowth_radius=4
            spring_regrowth_attempts_per_player=60
            summer_flower_decay_radius=4
            summer_flower_decay_attempts_per_player=250
            summer_flower_decay_chance=100
            autumn_grass_decay_radius=4
            autumn_grass_decay_attempts_per_player=250
            autumn_grass_decay_chance=100
            """;

    @BeforeAll
    static void run() throws Exception {
        // Order matters here. Alex's four commands come before any valid set. The out-of-range
        // 'summer 29' precedes a valid 'fall 5 2'. Then 'setday 60' followed by 'tick 24000'
        // leaves the calendar at total day 61 for the restart.
        first = new ScriptRun(dir).run(
                "/season",
                "join Steve op",
                "join Alex",
                "tick 1",
                "texts",
                "as Alex /season set winter 3",
                "as Alex /season setday 5",
                "as Alex /season reloadcrops",
                "as Alex /debugsnow",
                "/season set summer 29",
                "/season set fall 5 2",
                "texts",
                "as Steve /season set winter 3",
                "texts",
                "/season setday 60",
                "/season reloadconfig",
                "/season reloadcrops",
                "as Steve /season debugsnow",
                "/debugsnow 3 4",
                "leave Alex",
                "tick 24000",
                "/season");

        // Read after the first run has finished, from the world's data folder inside the shared
        // directory.
        savedCalendar = Files.readString(dir.resolve("world/data/seasonsystem_calendar.json"));

        // The restart: the config files are swapped while the script waits, then reloaded.
        Thread editor = new Thread(() -> {
            try {
                Path output = dir.resolve("output.txt");
                // The loop gives up after 240 seconds; once that deadline passes, the files are
                // written anyway.
                long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(240);
                // Scripts echo each line as '> line' into output.txt. Once the echo of 'wait 3000'
                // appears, the second server is running and idle for three seconds, so the new
                // files land before its '/season reloadconfig' reads them.
                while (System.nanoTime() < end
                        && !(Files.exists(output) && Files.readString(output).contains("> wait 3000"))) {
                    // Polls every 50 ms, and output.txt is read in full on every pass.
                    Thread.sleep(50);
                }
                Files.writeString(dir.resolve("config/seasonsystem-crops.json"), CROPS);
                Files.writeString(dir.resolve("config/seasonsystem.properties"), PROPERTIES);
            } catch (Exception e) {
                // Wrapping lets the lambda throw the checked IO and interrupt exceptions; the
                // exception stays on the editor thread.
                throw new RuntimeException(e);
            }
        });
        // Started before the second run so that it is already polling when the script begins.
        editor.start();
        // The positions keep the effects apart. Crops stand at x 4, 6, 8 and 10 on row z 0. Water
        // goes at 2 63 2 near the player and at 12 63 12 farther out. Stone later roofs -2 64 -2,
        // -1 64 -1 and 2 63 2. randomTickSpeed 4096 speeds growth until the last spring section
        // sets it to 0.
        second = new ScriptRun(dir).run(
                "/season",
                "join Steve op",
                "wait 3000",
                "/season reloadconfig",
                "/gamerule randomTickSpeed 4096",
                "break Steve 4 63 0", "place Steve minecraft:farmland 4 63 0", "place Steve minecraft:wheat 4 64 0",
                "break Steve 6 63 0", "place Steve minecraft:farmland 6 63 0", "place Steve minecraft:carrots 6 64 0",
                "break Steve 8 63 0", "place Steve minecraft:farmland 8 63 0", "place Steve minecraft:pumpkin_stem 8 64 0",
                "break Steve 10 63 0", "place Steve minecraft:soul_sand 10 63 0", "place Steve minecraft:nether_wart 10 64 0",
                "break Steve 2 63 2", "place Steve minecraft:water 2 63 2",
                "place Steve minecraft:stone -2 66 -2",
                "break Steve 12 63 12", "place Steve minecraft:water 12 63 12",
                "/season set winter 1",
                "tick 1",
                "/season debugsnow -1 -1",
                "weather", "biome 12 64 12", "/weather thunder",
                "place Steve minecraft:snow -2 64 -2",
                "tick 300",
                "weather", "block 12 63 12",
                "block 2 63 2", "block -1 64 -1",
                "block 4 64 0", "block 6 64 0", "block 8 64 0", "block 10 64 0",
                "place Steve minecraft:stone -1 65 -1",
                "tick 40",
                "block -1 64 -1",
                "/season set spring 1",
                "tick 1",
                "/season debugsnow 1 -1",
                "break Steve -5 63 5", "place Steve minecraft:farmland -5 63 5", "place Steve minecraft:carrots -5 64 5",
                "tick 300",
                "block 2 63 2", "block 1 64 -1",
                "place Steve minecraft:stone 2 65 2", "place Steve minecraft:ice 2 63 2",
                "block 4 64 0", "block 6 64 0", "block 8 64 0", "block -5 64 5",
                "/season set summer 1",
                "tick 1",
                "/season debugsnow 1 -1",
                "place Steve minecraft:poppy -1 64 1", "place Steve minecraft:dandelion 1 64 -2",
                "break Steve 5 63 3", "place Steve minecraft:farmland 5 63 3", "place Steve minecraft:carrots 5 64 3",
                "break Steve 14 63 3", "place Steve minecraft:farmland 14 63 3", "place Steve minecraft:carrots 14 64 3",
                "tick 200",
                "block -1 64 1", "block 1 64 -2", "block 5 64 3", "block 14 64 3", "block -5 64 5",
                "weather",
                "/season set summer 2",
                "tick 1",
                "weather",
                "/season set autumn 1",
                "tick 1",
                "weather",
                "place Steve minecraft:short_grass -1 64 1", "place Steve minecraft:fern 1 64 -2",
                "break Steve -1 64 2", "place Steve minecraft:potted_fern -1 64 2",
                "tick 200",
                "block -1 64 1", "block 1 64 -2", "block 4 64 0", "block -1 64 2",
                "/season set spring 1",
                "/gamerule randomTickSpeed 0",
                "break Steve 0 63 4", "place Steve minecraft:farmland 0 63 4", "place Steve minecraft:carrots 0 64 4",
                "tick 1000",
                "block 0 64 4");
        // Waits until the editor thread has ended, so no thread from setup outlives it.
        editor.join();
    }

    /** What the given script line and the n-1 lines after it printed (from the first such line). */
    static String lines(ScriptRun run, String line, int n) {
        // after(line) starts at the first echo of that line; the loop then moves forward over n
        // later command echoes.
        String text = run.after(line);
        int at = 0;
        for (int i = 0; i < n; i++) {
            // Searching from at + 1 steps past the echo found last. When at is 0 this skips the
            // starting line's own echo, so n = 1 ends at the next command's echo.
            int next = text.indexOf(System.lineSeparator() + "> ", at + 1);
            if (next < 0) {
                // If fewer than n echoes follow, the rest of the output is returned.
                return text;
            }
            at = next;
        }
        // The cut lands just before the line separator of the n-th later echo, so the result holds
        // the starting echo and everything printed up to that point.
        return text.substring(0, at);
    }

    static String block(ScriptRun run, String pos, int nth) {
        // Block reports carry this prefix, so nth counts reports for one position in script order.
        // For 4 64 0, report 1 is from winter, 2 from spring and 3 from autumn.
        return nth(run, "[host] block at " + pos + ": ", nth);
    }

    /** A crop's block line with an age above 0. */
    static boolean grown(String block) {
        // The regex must match the whole line: '[age=0]' fails, while '[age=3]' and '[age=10]'
        // pass.
        return block.matches(".*\\[age=[1-9]\\d*]");
    }

    /** The nth output line that starts with the given text. */
    static String nth(ScriptRun run, String start, int nth) {
        String out = run.output;
        // Each search starts one character past the previous hit, so successive hits are found in
        // output order.
        int at = -1;
        for (int i = 0; i < nth; i++) {
            at = out.indexOf(start, at + 1);
        }
        // The substring runs up to the next line separator, so only the matched line is returned;
        // if the last search found nothing, the result is "".
        return at < 0 ? "" : out.substring(at, out.indexOf(System.lineSeparator(), at));
    }

    @Test
    void calendarMovesWithTheGameDaysAndSurvivesARestart() throws Exception {
        // The 24000-tick wait moves total day 60 (Autumn day 5) on to 61, which is Autumn day 6.
        // The saved file and the second run's first /season both show 61, so the date survived the
        // restart.
        assertEquals(0, first.exitCode, first.output);
        assertTrue(first.output.substring(first.output.lastIndexOf("> /season")).contains("🍂 Autumn | Day 6 | Year 1 | 14°C | Total Days 61"),
                first.output);
        assertTrue(savedCalendar.contains("\"total_days\": 61"), savedCalendar);
        assertEquals(0, second.exitCode, second.output);
        assertTrue(lines(second, "/season", 1).contains("[console] 🍂 Autumn | Day 6 | Year 1 | 14°C | Total Days 61"), second.output);
    }

    @Test
    void seasonPrintsTheDate() {
        // Total day 0 is shown as Spring day 1 of year 1: season days count from 1 while total
        // days count from 0.
        assertTrue(lines(first, "/season", 1).contains("[console] 🌸 Spring | Day 1 | Year 1 | 4°C | Total Days 0"), first.output);
    }

    @Test
    void seasonSetSetsTheDateAndTheDispatcherRefusesADayOutOfRange() {
        // The argument range rejects 29 before the mod's handler runs, which is why the text is
        // the dispatcher's own message.
        assertTrue(lines(first, "/season set summer 29", 1).contains("[console] Integer must not be more than 28, found 29"), first.output);
        // 'fall' is accepted for autumn. Year 2, autumn, day 5 gives 4×28 + 2×28 + 4 = 172 total
        // days.
        assertTrue(lines(first, "/season set fall 5 2", 1).contains("[console] 🍂 Autumn | Day 5 | Year 2 | 9°C | Total Days 172"), first.output);
    }

    @Test
    void seasonSetdaySetsTheDateByTotalDays() {
        // 60 = 2×28 + 4: two full seasons have passed, which makes this day 5 of the third season.
        assertTrue(lines(first, "/season setday 60", 1).contains("[console] 🍂 Autumn | Day 5 | Year 1 | 10°C | Total Days 60"), first.output);
    }

    @Test
    void reloadsReadTheConfigFilesWrittenWithDefaults() {
        // The first start wrote both files with their defaults (in the server's working folder).
        assertTrue(lines(first, "/season reloadconfig", 1).contains("Loaded 9 item crop profiles")
                && lines(first, "/season reloadconfig", 1).contains("[console] Season System config and crop profiles reloaded."), first.output);
        // reloadcrops reloads only the profiles and prints its own shorter confirmation.
        assertTrue(lines(first, "/season reloadcrops", 1).contains("[console] Season System crop profiles reloaded."), first.output);
        // The files edited during the restart are what the reload reads.
        assertTrue(lines(second, "/season reloadconfig", 1).contains("Loaded 4 item crop profiles"), second.output);
    }

    @Test
    void debugCommandsAreRefusedToANonOpAndAllowedToConsoleAndOp() {
        String refused = "You need OP level 2 or singleplayer/console access to use this debug command.";
        // Every one of these lines runs as Alex, who joined without op; the console and Steve, who
        // joined with op, are let through.
        for (String line : new String[]{"as Alex /season set winter 3", "as Alex /season setday 5", "as Alex /season reloadcrops", "as Alex /debugsnow"}) {
            assertTrue(lines(first, line, 1).contains("[to Alex] " + refused), line + first.output);
        }
        // Only the start of Steve's date line is checked, so the temperature after it is not
        // compared here.
        assertTrue(lines(first, "as Steve /season set winter 3", 1).contains("[to Steve] ❄ Winter | Day 3 | Year 1"), first.output);
    }

    @Test
    void snowDebugReportsThePlayersColumnOrTheGivenOne() {
        // With no arguments, the column is the player's own (0, 0) with referenceY 64.
        assertTrue(lines(first, "as Steve /season debugsnow", 1).contains("[to Steve] [SeasonSystem/SNOW DEBUG] Column X=0 Z=0 referenceY=64"), first.output);
        String report = lines(first, "/debugsnow 3 4", 1);
        assertTrue(report.contains("[console] [SeasonSystem/SNOW DEBUG] Column X=3 Z=4")
                && report.contains("[console] Highest non-air: (3,63,4) minecraft:grass_block"), first.output);
    }

    @Test
    void seasonWeatherIsRolledOncePerDayAndReachesTheLevel() {
        // Winter snow chance 1, spring rain chance 0, summer rain capped at 1 day.
        assertTrue(lines(second, "/season debugsnow -1 -1", 1).contains("raining=true"), second.output);
        // The three lines from the spring set are the set itself, 'tick 1' that rolls the new day,
        // and the debugsnow report whose raining flag is checked.
        assertTrue(lines(second, "/season set spring 1", 3).contains("raining=false"), second.output);
        // Winter never thunders, whatever the thunder chances; a vanilla thunderstorm loses its
        // thunder within 200 ticks; the summer rain day that reaches the cap keeps its rain for
        // 200 ticks, and the next summer day is dry; autumn's rain and thunder chances of 1 bring both.
        assertTrue(nth(second, "[host] overworld weather: ", 1).endsWith("raining true, thundering false"), second.output);
        assertTrue(nth(second, "[host] overworld weather: ", 2).endsWith("raining true, thundering false"), second.output);
        assertTrue(nth(second, "[host] overworld weather: ", 3).endsWith("raining true, thundering true"), second.output);
        assertTrue(nth(second, "[host] overworld weather: ", 4).endsWith("raining false, thundering false"), second.output);
        assertTrue(nth(second, "[host] overworld weather: ", 5).endsWith("raining true, thundering true"), second.output);
    }

    @Test
    void seasonsChangeBlocksNearPlayers() {
        // The first reports at 2 63 2 and -1 64 -1 follow the 300 winter ticks; the second reports
        // follow the roofing or the spring ticks.
        assertTrue(block(second, "2 63 2", 1).endsWith("Block{minecraft:ice}"), "winter freezes top water");
        assertTrue(block(second, "-1 64 -1", 1).endsWith("Block{minecraft:snow}[layers=1]"), "winter snow on open ground");
        // Between the two reports, stone was placed at -1 65 -1 over the snow and 40 ticks passed.
        assertTrue(block(second, "-1 64 -1", 2).endsWith("Block{minecraft:air}"), "covered snow is cleaned up");
        assertTrue(block(second, "2 63 2", 2).endsWith("Block{minecraft:water}"), "ice thaws outside winter");
        // 1 64 -1 held winter snow; after 300 spring ticks the pattern accepts short grass or any
        // listed flower at that spot.
        assertTrue(block(second, "1 64 -1", 1).matches(".*Block\\{minecraft:(short_grass|dandelion|poppy|blue_orchid|allium|azure_bluet|\\w+_tulip|oxeye_daisy|cornflower|lily_of_the_valley)}"),
                "snow thaws and spring regrowth: " + block(second, "1 64 -1", 1));
        // Poppy and dandelion were placed on these two spots in summer, then short grass and fern
        // in autumn; each spot is read after 200 ticks.
        assertTrue(block(second, "-1 64 1", 1).endsWith("Block{minecraft:air}") && block(second, "1 64 -2", 1).endsWith("Block{minecraft:air}"),
                "summer flower decay");
        assertTrue(block(second, "-1 64 1", 2).endsWith("Block{minecraft:air}") && block(second, "1 64 -2", 2).endsWith("Block{minecraft:air}"),
                "autumn grass decay");
        // The potted fern at -1 64 2 lies within the decay radius, yet it is expected unchanged
        // after the autumn ticks.
        assertTrue(block(second, "-1 64 2", 1).endsWith("Block{minecraft:potted_fern}"), "a potted fern is no decaying plant");
    }

    @Test
    void cropsGrowOnlyInTheSeasonsOfTheirProfileFromTheFile() {
        // Winter: only the winter-profile nether wart grows.
        assertTrue(block(second, "4 64 0", 1).endsWith("[age=0]"), second.output);
        // Carrots and the pumpkin stem also stay at age 0 through the 300 winter ticks, although
        // 4096 random tick speed is set.
        assertTrue(block(second, "6 64 0", 1).endsWith("[age=0]"), second.output);
        assertTrue(block(second, "8 64 0", 1).endsWith("[age=0]"), second.output);
        assertTrue(grown(block(second, "10 64 0", 1)), second.output);
        // Spring: carrots and the stem grow, wheat (edited to autumn only) does not; in autumn it does.
        assertTrue(block(second, "4 64 0", 2).endsWith("[age=0]"), second.output);
        assertTrue(grown(block(second, "6 64 0", 2)), second.output);
        assertTrue(grown(block(second, "8 64 0", 2)), second.output);
        // The third report at 4 64 0 comes after the 200 autumn ticks, where the edited profile
        // lets wheat grow.
        assertTrue(grown(block(second, "4 64 0", 3)), second.output);
        // Summer: carrots (a summer profile needs moisture) grow on farmland near water, not on dry farmland.
        assertTrue(grown(block(second, "5 64 3", 1)), second.output);
        assertTrue(block(second, "14 64 3", 1).endsWith("[age=0]"), second.output);
        // A carrot grown in spring on dry farmland withers in summer (wither chance 100).
        assertTrue(grown(block(second, "-5 64 5", 1)) && block(second, "-5 64 5", 2).endsWith("[age=0]"), second.output);
        // Spring without random ticks: the extra growth near a player.
        assertTrue(grown(block(second, "0 64 4", 1)), second.output);
    }

    @Test
    void vanillaPrecipitationIsTakenOver() {
        // A snow layer and ice under a roof are vetoed.
        assertTrue(lines(second, "place Steve minecraft:snow -2 64 -2", 1).contains("Block{minecraft:air}"), second.output);
        // The stone at 2 65 2 placed just before roofs 2 63 2 as well, so the placed ice reads
        // back as water.
        assertTrue(lines(second, "place Steve minecraft:ice 2 63 2", 1).contains("Block{minecraft:water}"), second.output);
        // The level's own precipitation tick is cancelled, and in winter (the client makes the shared
        // biome cold) the server biome lets neither snow settle nor water freeze: water out of the
        // season's reach stays water.
        assertTrue(second.output.contains("applied @Inject seasonsystem$cancelVanillaPrecipitation -> [method_52370]"), second.output);
        String biome = lines(second, "biome 12 64 12", 1);
        assertTrue(biome.contains("cold true") && biome.contains("[host] server biome at 12 64 12: snow settles false, water below freezes false"), biome);
        // 12 63 12 is the far water placed before winter; its only report comes after the 300
        // winter ticks.
        assertTrue(block(second, "12 63 12", 1).endsWith("Block{minecraft:water}"), second.output);
    }

    @Test
    void seasonPayloadReachesTheClient() {
        // Two lines from 'tick 1': the tick itself and the 'texts' line, whose drawn HUD text
        // already carries the synced Spring label.
        assertTrue(lines(first, "tick 1", 2).contains("[🌸 Spring, "), "on join: " + first.output);
        // The two lines are the set and the 'texts' after it; year 2 autumn day 5 is shown as 'Day
        // 5 / 28   Year 2'.
        assertTrue(lines(first, "/season set fall 5 2", 2).contains("[🍂 Autumn, 9°C, Day 5 / 28   Year 2]"), first.output);
        assertTrue(lines(first, "as Steve /season set winter 3", 2).contains("[❄ Winter, -11°C, Day 3 / 28   Year 1]"), first.output);
    }

    @Test
    void anotherModReadsTheLiveCalendarTemperatureAndCropProfilesThroughTheApi(@TempDir Path apiDir) throws Exception {
        // A fresh JVM on the same classpath runs ApiExample with apiDir as its working folder, so
        // that server starts on its own files, separate from the two shared runs.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ApiExample.class.getName())
                .directory(apiDir.toFile()).redirectErrorStream(true).start();
        // Reading until the stream closes drains the merged output before waitFor, so the child
        // cannot stall on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(120, TimeUnit.SECONDS) && process.exitValue() == 0, out);
        // The console reply to the command comes first, followed by the two lines ApiExample
        // prints.
        assertTrue(out.contains("[console] ❄ Winter | Day 3 | Year 1 | -11°C"), out);
        assertTrue(out.contains("It is day 3 of Winter, -11°C"), out);
        assertTrue(out.contains("wheat grows false, winter berry grows true"), out);
    }

    /** Another mod on a running server calling the API, as the README's example does. */
    static final class ApiExample {
        public static void main(String[] args) {
            // Path.of("") is the working folder, which the launcher set to apiDir.
            MinecraftServer server = new MinecraftServer(Path.of(""));
            // The mod's onInitialize runs before the server is started.
            new SeasonSystemMod().onInitialize();
            server.standinStart();
            // Sets winter day 3 through the command dispatcher with the server's own command
            // source, so the API reads a calendar changed by a command.
            server.method_3734().standinRun(server.method_3739(), "season set winter 3");

            // Every API call below takes this one class_3218 from method_30002.
            class_3218 serverLevel = server.method_30002();
            Season season = SeasonSystemApi.getCurrentSeason(serverLevel);
            int day = SeasonSystemApi.getSeasonDay(serverLevel);
            System.out.println("It is day " + day + " of " + season.displayName() + ", " + SeasonSystemApi.getTemperatureC(serverLevel) + "°C");
            class_2338 pos = new class_2338(0, 64, 0);
            // Both lookups use the same position and differ only in the item id, so the two
            // results differ only through the crop profiles.
            System.out.println("wheat grows " + SeasonSystemApi.canCropGrow(serverLevel, pos, "minecraft:wheat_seeds")
                    + ", winter berry grows " + SeasonSystemApi.canCropGrow(serverLevel, pos, "expanded_foodsystem:winter_berry_seeds"));
        }
    }
}
