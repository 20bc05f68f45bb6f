package com.melrodex.siegecore.siege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.host.ScriptRun.section;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ScriptRun;

/**
 * The siege itself from the start command, on small configs written into the run folders:
 * a stage 1 siege that is restarted in the middle of its first wave and then won with a spike trap
 * at the core, and a stage 4 siege with elites, a boss and an event on every wave, an emergency
 * shield bought in the core UI, the only member leaving for a while, and a loss.
 */
class SiegeRunJobsTest {
    private static final String CORE = "0 64 0";
    private static final Pattern MOB = Pattern.compile("\\[host\\]   minecraft:(\\S+)\\[(.*), \\S+ at (\\S+) (\\S+) (\\S+)\\] "
            + "health (\\S+)/(\\S+) effects \\[(.*)\\] tags \\[(.*)\\] glowing (\\w+) noAI (\\w+) scale (\\S+) gear \\[(.*)\\]");

    @TempDir
    static Path dir;
    static String winBefore;
    static String winAfter;
    static String loss;

    @BeforeAll
    static void run() throws Exception {
        Path lossDir = dir.resolve("loss");
        config(lossDir, "\"coreMaxHealth\":200,\"mobCoreAttackCooldownTicks\":5,\"coreDestructionTntCount\":2,"
                + "\"upgradeEmergencyShieldBaseCost\":0,\"eliteFromWave\":1,\"eliteSpawnChance\":1.0,\"eliteMaxSpawnChance\":1.0,"
                + "\"invasionEventFromWave\":1,\"invasionEventChance\":1.0,\"invasionEventMaxChance\":1.0,"
                + "\"bossEveryNWaves\":1,\"bossModifierChance\":1.0,\"bossModifierMaxChance\":1.0");
        CompletableFuture<String> lossRun = CompletableFuture.supplyAsync(() -> script(lossDir,
                "join Steve op",
                "move Steve 6 64 6",
                "place Steve siegecore:siege_core " + CORE,
                "as Steve /siege start",
                "tick 21",
                "as Steve /siege stop",
                "entities @e[tag=siegecore_mob]",
                "as Steve /siege setdifficulty 4",
                "use Steve " + CORE,
                "click Upgrades",
                "click Buy#6",
                "close",
                "as Steve /siege start",
                "tick 21",
                "entities @e[tag=siegecore_mob]",
                "leave Steve",
                "tick 1",
                "entities @e[tag=siegecore_mob]",
                "tick 60",
                "entities @e[tag=siegecore_mob]",
                "join Steve",
                "tick 20",
                "entities @e[tag=siegecore_mob]",
                "tick 180",
                "entities @e[tag=siegecore_mob]",
                "tick 400",
                "block " + CORE,
                "entities @e[tag=siegecore_mob]"));

        Path winDir = dir.resolve("win");
        // No phantoms: they hover above the core, out of the trap's reach.
        config(winDir, "\"secondsBetweenWaves\":10,\"spikeTrapDamage\":100,\"maxPhantomsPerWave\":0,\"coreXpRequiredBase\":100");
        winBefore = script(winDir,
                "join Steve op",
                "move Steve 6 64 6",
                "place Steve siegecore:siege_core " + CORE,
                "as Steve /siege start",
                "tick 21",
                "entities @e[tag=siegecore_mob]",
                "tick 79",
                "texts",
                "as Steve /siege info",
                "attack Steve @e[tag=siegecore_mob]",
                "tick 40",
                "entities @e[tag=siegecore_mob]");
        // The server stops in the middle of the first wave and starts again in the same folder.
        winAfter = script(winDir,
                "join Steve op",
                "move Steve 6 64 6",
                "tick 20",
                "place Steve siegecore:spike_trap 1 64 0",
                "as Steve /siege info",
                "tick 380",
                "as Steve /siege info",
                "inventory Steve",
                "tick 700",
                "as Steve /siege info",
                "inventory Steve",
                "texts");
        loss = lossRun.get();
    }

    /** A small config: one mob a wave (plus the last wave's extra), spawned 8 to 10 blocks out, a second before wave 1. */
    private static void config(Path runFolder, String extra) throws Exception {
        Path file = runFolder.resolve("config/siegecore/config.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"defaultMinPlayersToStart\":1,\"secondsBeforeFirstWave\":1,\"minSpawnDistance\":8,"
                + "\"maxSpawnDistance\":10,\"waveMobBaseCount\":1,\"waveMobPerStageMultiplier\":0," + extra + "}");
    }

    private static String script(Path folder, String... lines) {
        try {
            ScriptRun run = new ScriptRun(folder).run(lines);
            assertEquals(0, run.exitCode, run.output);
            return run.output;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private record Mob(String type, String name, double x, double y, double z, double health, double maxHealth,
            String effects, String tags, boolean glowing, boolean noAi, double scale, String gear) {
        double distanceTo(double px, double pz) {
            return Math.hypot(x - px, z - pz);
        }

        boolean boss() {
            return tags.contains("siegecore_boss");
        }
    }

    private static List<Mob> mobs(String output, int n) {
        List<Mob> mobs = new ArrayList<>();
        Matcher m = MOB.matcher(section(output, "entities @e[tag=siegecore_mob]", n));
        while (m.find()) {
            mobs.add(new Mob(m.group(1), m.group(2), Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4)),
                    Double.parseDouble(m.group(5)), Double.parseDouble(m.group(6)), Double.parseDouble(m.group(7)),
                    m.group(8), m.group(9), Boolean.parseBoolean(m.group(10)), Boolean.parseBoolean(m.group(11)),
                    Double.parseDouble(m.group(12)), m.group(13)));
        }
        return mobs;
    }

    private static int coreHealth(String section) {
        Matcher m = Pattern.compile("Core (\\d+)/(\\d+) HP").matcher(section);
        assertTrue(m.find(), section);
        return Integer.parseInt(m.group(1));
    }

    private static int emeralds(String section) {
        Matcher m = Pattern.compile("(\\d+) minecraft:emerald").matcher(section);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    @Test
    void siegeRunsToAWin() {
        // Wave 1: one mob on the ground 8 to 10 blocks out (block-centred), tagged for the base, named, glowing, health scaled.
        List<Mob> wave = mobs(winBefore, 1);
        assertEquals(1, wave.size(), winBefore);
        Mob mob = wave.get(0);
        assertEquals(64.0, mob.y(), winBefore);
        assertTrue(mob.distanceTo(0.5, 0.5) >= 6 && mob.distanceTo(0.5, 0.5) <= 11, winBefore);
        assertTrue(mob.tags().contains("siegecore_mob") && mob.tags().contains("siegecore_base_minecraft_overworld_0_64_0"), winBefore);
        assertTrue(mob.name().endsWith("(Wave 1, Level 1)") && mob.glowing() && mob.maxHealth() > 16, winBefore);
        // It walked to the core and hit it; the HUD payload shows the wave to Steve.
        assertTrue(coreHealth(section(winBefore, "as Steve /siege info", 1)) < 250, winBefore);
        String hud = section(winBefore, "texts", 1);
        assertTrue(hud.contains("Siege Invasion") && hud.contains("Wave 1/3") && hud.contains("Invasion active") && hud.contains("Core: "), hud);

        // After the restart: the trap at the core kills each mob; wave 1 cleared pays and heals.
        String cleared = section(winAfter, "as Steve /siege info", 2) + section(winAfter, "inventory Steve", 1);
        assertTrue(coreHealth(section(winAfter, "as Steve /siege info", 1)) < 250, winAfter);
        assertEquals(250, coreHealth(cleared), winAfter);
        assertEquals(1, emeralds(cleared), winAfter);
        // The last wave (with its boss) cleared: a win, the next stage, tokens and loot in the stash, emeralds.
        String end = section(winAfter, "tick 700", 1);
        assertTrue(end.contains("[to Steve] [SiegeCore] Giant Zombie has been defeated!"), winAfter);
        assertTrue(end.contains("[to Steve] [SiegeCore] Invasion won! Your base is now stage 2. Core max health: 275"), winAfter);
        assertTrue(Pattern.compile("Rewards added to the stash: [1-9]\\d* tokens, [1-9] item types").matcher(end).find(), winAfter);
        assertTrue(section(winAfter, "as Steve /siege info", 3).contains("Level 2, 6 waves, damage x1.2"), winAfter);
        // The win also raised the core to level 2 (+10 HP).
        assertTrue(section(winAfter, "as Steve /siege info", 3).contains("Core 285/285 HP | Active: false"), winAfter);
        // 3 waves x 1, 6 x stage 1 for the win and 6..12 from the boss.
        assertTrue(emeralds(section(winAfter, "inventory Steve", 2)) >= 15, winAfter);
        assertFalse(section(winAfter, "texts", 1).contains("Siege Invasion"), "HUD hidden after the win");
    }

    @Test
    void siegeStopsAndRunsToALoss() {
        // The stopped siege takes its mobs with it.
        assertTrue(mobs(loss, 1).isEmpty(), loss);
        // The emergency shield bought in the core UI refills the core once, then the core falls.
        int shield = loss.indexOf("[to Steve] [SiegeCore] Emergency Shield! The core was restored to 70 HP. Charges left: 0");
        int lost = loss.indexOf("[to Steve] [SiegeCore] The invasion was lost: the core was destroyed.");
        assertTrue(shield > 0 && lost > shield, loss);
        assertTrue(loss.substring(lost).contains("[world] TNT exploded"), loss);
        // The core block is gone (spring regrowth may have put grass there since).
        assertFalse(section(loss, "block " + CORE, 1).contains("siegecore:siege_core"), loss);
        assertTrue(mobs(loss, 7).isEmpty(), loss);
    }

    @Test
    void elitesBossesAndEventsRollAsConfigured() {
        Matcher event = Pattern.compile("\\[to Steve\\] \\[SiegeCore\\] Invasion event: (.+)!").matcher(loss);
        assertTrue(event.find(), loss);
        String name = event.group(1);
        List<Mob> wave = mobs(loss, 2);
        List<Mob> regular = wave.stream().filter(m -> !m.boss()).toList();
        List<Mob> bosses = wave.stream().filter(Mob::boss).toList();
        // Events add mobs: sky attack 3, blood moon, siege breaker and arrow rain half the stage; boss rush 2..3 bosses.
        int extra = switch (name) {
            case "Sky Attack" -> 3;
            case "Blood Moon", "Siege Breaker", "Arrow Rain" -> 2;
            default -> 0;
        };
        assertEquals(1 + extra, regular.size(), loss);
        assertTrue(name.equals("Boss Rush") ? bosses.size() >= 2 : bosses.size() == 1, loss);
        for (Mob elite : regular) {
            assertTrue(elite.tags().contains("siegecore_elite") && elite.name().startsWith("Elite "), loss);
            assertTrue(elite.maxHealth() > 40 && !elite.gear().isEmpty(), loss);
        }
        for (Mob boss : bosses) {
            assertTrue(boss.name().startsWith("Boss ") && boss.name().endsWith("Giant Zombie (Wave 1, Level 4)"), loss);
            assertTrue(boss.tags().contains("siegecore_boss_modifier_") && boss.maxHealth() >= 385, loss);
        }
        assertTrue(loss.contains("[to Steve] [bossbar] ") && loss.contains("Giant Zombie: "), loss);
    }

    @Test
    void retaliationBossScaleAndOfflinePause() {
        // Hit by Steve at the core, the mob leaves the core and goes for him.
        Mob chasing = mobs(winBefore, 2).get(0);
        assertTrue(chasing.distanceTo(6, 6) < 1.5, winBefore);
        // The giant zombie boss is three times the size.
        assertTrue(mobs(loss, 2).stream().filter(Mob::boss).allMatch(m -> m.scale() == 3.0), loss);
        // With no member online the mobs stand still without AI; they go on when Steve is back.
        List<Mob> left = mobs(loss, 3);
        List<Mob> later = mobs(loss, 4);
        assertFalse(left.isEmpty(), loss);
        for (int i = 0; i < left.size(); i++) {
            assertTrue(left.get(i).noAi() && later.get(i).noAi(), loss);
            assertEquals(left.get(i).x(), later.get(i).x(), loss);
            assertEquals(left.get(i).z(), later.get(i).z(), loss);
        }
        List<Mob> back = mobs(loss, 5);
        assertTrue(back.stream().noneMatch(Mob::noAi), loss);
        assertTrue(back.get(0).distanceTo(0.5, 0.5) < later.get(0).distanceTo(0.5, 0.5) - 1, loss);
    }

    @Test
    void restartDuringASiegeRecoversIt() {
        assertTrue(section(winAfter, "tick 20", 1).contains("[to Steve] [SiegeCore] The running invasion was restored."), winAfter);
        // The interrupted first wave is fought again and the siege goes on to its end.
        assertTrue(section(winAfter, "as Steve /siege info", 1).contains("Active: true"), winAfter);
    }
}
