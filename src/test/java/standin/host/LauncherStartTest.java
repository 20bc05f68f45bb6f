/*
 * Runs the launcher in a separate JVM on a script that joins one player, then checks that it exits
 * with 0, names five entrypoint classes and prints the injector counts "20 applied" and "0
 * FAILED".
 */
package standin.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherStartTest {
    @Test
    void startsBothModsAndAppliesTheirMixins(@TempDir Path dir) throws Exception {
        ScriptRun run = new ScriptRun(dir).run("join Steve");
        String out = run.output;
        assertEquals(0, run.exitCode, out);
        for (String entrypoint : new String[]{"SeasonSystemMod", "SiegeCoreMod", "SiegeGuideBookEvents",
                "SeasonSystemClient", "SiegeCoreClient"}) {
            // The package prefix and the class name are searched separately, so each only has to
            // appear somewhere in the output, not on the same line.
            assertTrue(out.contains("entrypoint com.melrodex.") && out.contains(entrypoint), entrypoint);
        }
        assertTrue(out.contains("injectors: 20 applied") && out.contains("0 FAILED"), out);
    }
}
