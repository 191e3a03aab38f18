/*
 * Tests the 002_CE ConnectionEssentials plug-in. Before every test it loads the plug-in into a
 * ConsoleServer over a fresh temporary plugins folder. It then types console lines that join
 * players, grant permissions and run commands as a player or as the console. The type helper
 * clears the shared output stream first and strips colour codes, so each assertion compares only
 * that batch's lines.
 */
package com.galtenex.CE;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConsoleServer;

/** The commands of 002_CE, with the plug-in started by the console server's loader and driven as players would. */
class CoreTest {

    @TempDir
    File plugins;
    final ByteArrayOutputStream console = new ByteArrayOutputStream();
    ConsoleServer server;

    /**
     * Runs before every test, since no test here seeds files before the plug-in loads.
     */
    @BeforeEach
    void start() throws Exception {
        server = new ConsoleServer(plugins, new PrintStream(console, true, StandardCharsets.UTF_8));
        server.load(getClass().getClassLoader());
    }

    /** Types the console lines and returns what they printed, without the colour codes. */
    String type(String... lines) {
        console.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return console.toString(StandardCharsets.UTF_8).replaceAll("\u00A7.", "");
    }

    @Test
    void enableWritesConfigAndRegistersCommands() throws Exception {
        assertTrue(console.toString().contains("ConnectionEssentials v1.0 has been enabled!"));
        // MainCmd is the only setting in the config written on enable.
        assertEquals("MainCmd: true\n", Files.readString(new File(plugins, "ConnectionEssentials/config.yml").toPath()));
        String out = type("join Alice 127.0.0.5 42", "Alice /ping", "Alice /getip", "Alice /ce");
        // Counts denials by splitting on the phrase: two matches give three pieces. /ping and
        // /getip are refused, while /ce answers with the version line.
        assertEquals(2, out.split("You do not have permission").length - 1, out);
        assertTrue(out.contains("This server uses ConnectionEssentials"), out);
    }

    @Test
    void pingAndGetipShowOwnAndOnlinePlayersValues() throws Exception {
        // Permissions are granted one node at a time: ce.ping and ce.ip cover only one's own
        // values until the .others nodes are added in the middle of the batch.
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "perm Alice ce.ping", "perm Alice ce.ip");
        assertEquals("""
                [Alice] Alice's ping: 42
                [Alice] Alice's IP: 127.0.0.5
                [Alice] You do not have permission for this!
                [Alice] Bob's ping: 77
                [Alice] Bob's IP: 127.0.0.9
                [Alice] The player Carol is not online!
                [Alice] The player Carol is not online!
                [Bob] You do not have permission for this!
                [Bob] You do not have permission for this!
                [Console] Only players can use this command!
                """, type("Alice /ping", "Alice /getip", "Alice /ping Bob", "perm Alice ce.ping.others", "perm Alice ce.ip.others",
                "Alice /ping Bob", "Alice /getip Bob", "Alice /ping Carol", "Alice /getip Carol", "Bob /ping", "Bob /getip", "/ping Alice"));
    }

    @Test
    void mainCommandShowsHelpOrVersion() throws Exception {
        // Holding ce.reload is enough for Alice to get the command list, while Bob, holding
        // nothing, gets the version line.
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "perm Alice ce.reload");
        assertEquals("""
                [Alice] Commands:
                [Alice] /ce // ConnectionEssentials main command!
                [Alice] /ce reload // Reload the ConnectionEssentials plugin!
                [Bob] This server uses ConnectionEssentials v1.0 by exampledev.
                """, type("Alice /ce", "Bob /ce"));
    }

    @Test
    void reloadPutsAChangedConfigInForce() throws Exception {
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "perm Alice ce.reload");
        // The file is changed on disk. Bob's /ce after Alice's reload answers with the usage line,
        // showing the new MainCmd is in force.
        Files.writeString(new File(plugins, "ConnectionEssentials/config.yml").toPath(), "MainCmd: false\n");
        assertEquals("""
                [Alice] ConnectionEssentials v1.0 has been reloaded!
                [Bob] /ce [reload]
                [Bob] You do not have permission for this!
                """, type("Alice /ce reload", "Bob /ce", "Bob /ce reload"));
    }
}
