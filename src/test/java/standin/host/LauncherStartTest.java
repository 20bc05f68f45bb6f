package standin.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherStartTest {
    @Test
    void startsBothModsAppliesMixinsAndRunsAScript(@TempDir Path dir) throws Exception {
        ScriptRun run = new ScriptRun(dir).run(
                "/season",
                "join Steve",
                "as Steve /siege info",
                "tick 24000",
                "/season",
                "screenshot hud.png");
        String out = run.output;
        assertEquals(0, run.exitCode, out);
        for (String entrypoint : new String[]{"SeasonSystemMod", "SiegeCoreMod", "SiegeGuideBookEvents",
                "SeasonSystemClient", "SiegeCoreClient"}) {
            assertTrue(out.contains("entrypoint com.melrodex.") && out.contains(entrypoint), entrypoint);
        }
        assertTrue(out.contains("injectors: 20 applied") && out.contains("0 FAILED"), out);
        assertTrue(run.after("/season").contains("[console] 🌸 Spring | Day 1 | Year 1"), out);
        assertTrue(run.after("join Steve").contains("[to Steve] You received a Siege Codex"), out);
        assertTrue(run.after("as Steve /siege info").contains("[to Steve] [SiegeCore] You have no base. Place a Siege Core first."), out);
        assertTrue(run.after("tick 24000").contains("Spring | Day 2 | Year 1"), out);

        BufferedImage image = ImageIO.read(run.file("hud.png"));
        // The season HUD panel is drawn dark in the top-left corner over the sky.
        assertTrue((image.getRGB(40, 30) & 0xFF) < 0x40, "HUD panel drawn");
    }
}
