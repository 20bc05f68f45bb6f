/*
 * Checks that the update checker writes to standard error only when the served version is newer
 * than the installed one, and that it reports a failure for an address it cannot reach. Each check
 * captures stderr, sets the mki.updateUrl property, registers the checker and waits for its named
 * background thread, then restores both. A local HTTP server on a free port serves the version
 * JSON.
 */
package com.melrodex.siegecore.update;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class MkiUpdateCheckerTest {
    private static String check(String url) throws Exception {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            System.setProperty("mki.updateUrl", url);
            MkiUpdateChecker.register("siegecore", "Siege Core", "fabric", "https://updates.example/mc_mod_version.json");
            // The thread is found by its name; if it has already finished or was never started, no
            // wait happens, and otherwise the wait is capped at 10 s.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("MkiUpdateChecker-siegecore")) thread.join(10000);
            }
        } finally {
            // Restoring in finally keeps a failed check from leaving stderr captured or the
            // property set for later checks.
            System.setErr(original);
            System.clearProperty("mki.updateUrl");
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    private static String serve(HttpServer server, String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Test
    void logsNewerVersionOnlyAndSurvivesUnreachableAddress() throws Exception {
        String installed = FabricLoader.getInstance().getModContainer("siegecore").orElseThrow()
                .getMetadata().getVersion().getFriendlyString();
        // Port 0 lets the system pick a free port, which serve() reads back to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
        try {
            String newer = check(serve(server, "/newer.json", "{\"siegecore\":{\"fabric\":\"99.0.0\",\"forge\":\"1.0\"}}"));
            assertTrue(newer.contains("Siege Core") && newer.contains("99.0.0"), newer);

            String same = check(serve(server, "/same.json", "{\"siegecore\":{\"fabric\":\"" + installed + "\"}}"));
            assertFalse(same.contains("Siege Core"), same);
        } finally {
            server.stop(0);
        }
        // This runs after the server is stopped and uses port 1 on localhost, where the test
        // expects the connection to fail.
        String unreachable = check("http://localhost:1/mc_mod_version.json");
        assertTrue(unreachable.contains("Update check for Siege Core failed"), unreachable);
    }
}
