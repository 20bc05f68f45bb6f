package standin.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the stand-in launcher (as the README's start command does) in a fresh JVM on
 * a script, in a folder of its own, and returns everything it printed.
 */
public final class ScriptRun {
    public final Path dir;
    public String output = "";
    public int exitCode;

    public ScriptRun(Path dir) {
        this.dir = dir;
    }

    public ScriptRun run(String... lines) throws IOException, InterruptedException {
        Path script = dir.resolve("script.txt");
        Files.writeString(script, String.join("\n", lines) + "\n");
        ProcessBuilder builder = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "standin.boot.Main", script.toString());
        builder.directory(dir.toFile());
        builder.redirectErrorStream(true);
        builder.redirectOutput(dir.resolve("output.txt").toFile());
        Process process = builder.start();
        if (!process.waitFor(300, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        exitCode = process.exitValue();
        output = Files.readString(dir.resolve("output.txt"), StandardCharsets.UTF_8);
        return this;
    }

    /** The output that follows the echo of the given script line. */
    public String after(String line) {
        int at = output.indexOf("> " + line + System.lineSeparator());
        return at < 0 ? "" : output.substring(at);
    }

    /** What the n-th (1-based) echo of a script line in output printed, up to the next echoed line. */
    public static String section(String output, String line, int n) {
        int at = -1;
        for (int i = 0; i < n; i++) {
            at = output.indexOf("> " + line + System.lineSeparator(), at + 1);
            assertTrue(at >= 0, "no " + n + ". '" + line + "' in\n" + output);
        }
        int end = output.indexOf(System.lineSeparator() + "> ", at + 1);
        return end < 0 ? output.substring(at) : output.substring(at, end);
    }

    /** The output of one "# name" part of a script, up to the next part. */
    public static String part(String output, String name) {
        int start = output.indexOf("> # " + name + System.lineSeparator());
        assertTrue(start >= 0, "part " + name + ":\n" + output);
        int end = output.indexOf("> # ", start + 4);
        return end < 0 ? output.substring(start) : output.substring(start, end);
    }

    public File file(String name) {
        return dir.resolve(name).toFile();
    }
}
