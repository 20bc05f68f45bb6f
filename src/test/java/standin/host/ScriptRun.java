package standin.host;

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

    public File file(String name) {
        return dir.resolve(name).toFile();
    }
}
