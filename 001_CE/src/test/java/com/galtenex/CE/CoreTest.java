/*
 * Tests the ConnectionEssentials plug-in end to end. It loads the plug-in into a ConsoleServer
 * whose plugins folder is a fresh temporary directory. It then types console lines that join and
 * quit players, grant permissions or op, and run commands as a named player or as the console.
 * Everything printed goes into one in-memory stream, which type clears before each batch and
 * returns without colour codes. Saved state is checked by reading config.yml and playerData.yml
 * back from the data folder. Tests that must seed those files write them before calling start.
 */
package com.galtenex.CE;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConsoleServer;

/** The commands and join logging of 001_CE, with the plug-in started by the console server's loader and driven as players would. */
class CoreTest {

    /**
     * A new directory for each test, so no files carry over from one test to the next.
     */
    @TempDir
    File plugins;
    final ByteArrayOutputStream console = new ByteArrayOutputStream();
    ConsoleServer server;
    /**
     * Kept only so a test can check whether the plug-in stayed enabled after loading.
     */
    JavaPlugin plugin;

    /**
     * Not run before each test, because some tests write config.yml or playerData.yml first and
     * the plug-in reads them while it is loaded here.
     */
    void start() throws Exception {
        server = new ConsoleServer(plugins, new PrintStream(console, true, StandardCharsets.UTF_8));
        plugin = server.load(getClass().getClassLoader());
    }

    /** Types the console lines and returns what they printed, without the colour codes. */
    String type(String... lines) {
        // Clearing first makes the result hold only the output of these lines, not enable messages
        // or earlier batches.
        console.reset();
        for (String line : lines) {
            server.handle(line);
        }
        // Removes each section sign together with the one format character after it, as ChatColor
        // prints them, so a red "§cYou do not" becomes "You do not".
        return console.toString(StandardCharsets.UTF_8).replaceAll("\u00A7.", "");
    }

    /**
     * JavaPlugin puts the data folder inside the plugins folder, named after the plug-in.
     */
    File file(String name) {
        return new File(plugins, "ConnectionEssentials/" + name);
    }

    /**
     * Reads the file afresh so it sees what the plug-in last saved, keyed by the offline-mode
     * UUID. A player with no entry, or no file at all, gives an empty list.
     */
    List<String> savedIPs(String player) {
        return YamlConfiguration.loadConfiguration(file("playerData.yml")).getStringList(ConsoleServer.offlineUuid(player) + ".IPs");
    }

    @Test
    void enableWritesBothFilesAndRegistersCommandsAndListener() throws Exception {
        start();
        // The enable message was printed during start, before any type call reset the stream.
        assertTrue(console.toString().contains("ConnectionEssentials v1.0 has been enabled!"));
        assertTrue(Files.readString(file("config.yml").toPath()).contains("IPLogging: true"));
        assertTrue(file("playerData.yml").exists());
        // A join line gives name, address and ping. Alice holds no permissions, yet her address is
        // still saved.
        String out = type("join Alice 127.0.0.5 42", "Alice /ping", "Alice /getip", "Alice /ce", "Alice /viewips", "Alice /clearips");
        // Counts denials: splitting on the phrase yields one more piece than there are matches, so
        // five pieces mean four. Only /ce answers without a permission.
        assertEquals(4, out.split("You do not have permission").length - 1, out);
        assertTrue(out.contains("This server uses ConnectionEssentials"), out);
        assertEquals(List.of("127.0.0.5"), savedIPs("Alice"));
    }

    @Test
    void pingShowsOwnAndOnlinePlayersPing() throws Exception {
        start();
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "perm Alice ce.ping");
        // A line with no player name runs as the console, which /ping refuses.
        assertEquals("""
                [Alice] Alice's ping: 42
                [Alice] You do not have permission for this!
                [Alice] Bob's ping: 77
                [Alice] The player Carol is not online!
                [Bob] You do not have permission for this!
                [Console] Only players can use this command!
                """, type("Alice /ping", "Alice /ping Bob", "perm Alice ce.ping.others", "Alice /ping Bob", "Alice /ping Carol", "Bob /ping", "/ping Alice"));
    }

    @Test
    void getipShowsOwnAndOnlinePlayersAddress() throws Exception {
        start();
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "perm Alice ce.ip");
        assertEquals("""
                [Alice] Alice's IP: 127.0.0.5
                [Alice] You do not have permission for this!
                [Alice] Bob's IP: 127.0.0.9
                [Alice] The player Carol is not online!
                [Bob] You do not have permission for this!
                """, type("Alice /getip", "Alice /getip Bob", "perm Alice ce.ip.others", "Alice /getip Bob", "Alice /getip Carol", "Bob /getip"));
    }

    @Test
    void mainCommandShowsHelpVersionOrUsage() throws Exception {
        start();
        // Alice gets the command list through ce.help, while Bob, holding nothing, gets the
        // version line.
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "perm Alice ce.help", "perm Alice ce.config");
        assertEquals("""
                [Alice] Commands:
                [Alice] /ce || ConnectionEssentials main command!
                [Alice] /ce reload || Reload the ConnectionEssentials plugin!
                [Alice] /ce config || Edit configuration values!
                [Bob] This server uses ConnectionEssentials v1.0 by bluecrafter.
                """, type("Alice /ce", "Bob /ce"));
        // The edit's reply is not checked; only its effect on Bob's next /ce is.
        type("Alice /ce config edit MainCmd false");
        assertEquals("[Bob] /ce [reload|config]\n", type("Bob /ce"));
    }

    @Test
    void reloadReadsFilesAndWritesMissingOnes() throws Exception {
        start();
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "perm Alice ce.reload");
        // The rewritten config keeps only MainCmd, and deleting playerData.yml shows whether
        // reload recreates it.
        Files.writeString(file("config.yml").toPath(), "MainCmd: false\n");
        Files.delete(file("playerData.yml").toPath());
        assertEquals("""
                [Alice] ConnectionEssentials v1.0 has been reloaded!
                [Bob] /ce [reload|config]
                [Bob] You do not have permission for this!
                """, type("Alice /ce reload", "Bob /ce", "Bob /ce reload"));
        assertTrue(file("playerData.yml").exists());
        // With config.yml gone, reload writes a new one with MainCmd true again.
        Files.delete(file("config.yml").toPath());
        type("Alice /ce reload");
        assertTrue(Files.readString(file("config.yml").toPath()).contains("MainCmd: true"));
    }

    @Test
    void configShowsHelpAndEditsSettingsOnDisk() throws Exception {
        start();
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "perm Alice ce.config");
        // Only fragments of the four help screens are matched, not their full layout.
        String help = type("Alice /ce config", "Alice /ce config values", "Alice /ce config edit", "Alice /ce config edit Debug");
        for (String expected : List.of("Config Settings Manager:", "Debug, IPLogging, MainCmd", "Usage: /ce config edit [value] [boolean]", "Debug Settings:")) {
            assertTrue(help.contains(expected), expected);
        }
        assertEquals("""
                [Alice] Success! Set 'Debug' to true!
                [Alice] Success! Set 'IPLogging' to false!
                [Alice] Success! Set 'MainCmd' to false!
                [Bob] /ce [reload|config]
                [Bob] You do not have permission for this!
                """, type("Alice /ce config edit Debug true", "Alice /ce config edit IPLogging false", "Alice /ce config edit MainCmd false", "Bob /ce", "Bob /ce config"));
        // The edits must reach config.yml on disk, not only the loaded settings.
        String saved = Files.readString(file("config.yml").toPath());
        assertTrue(saved.contains("Debug: true") && saved.contains("IPLogging: false") && saved.contains("MainCmd: false"), saved);
    }

    @Test
    void joinLogsEachNewIPOnceAndUpdatesTheName() throws Exception {
        // The data folder does not exist before the plug-in loads, and Files.writeString fails
        // when the parent directory is missing.
        plugins.toPath().resolve("ConnectionEssentials").toFile().mkdirs();
        Files.writeString(file("config.yml").toPath(), "Debug: true\n");
        // Alice starts with an old name and one address, to check that a join keeps old IPs and
        // renames the entry.
        Files.writeString(file("playerData.yml").toPath(), ConsoleServer.offlineUuid("Alice") + ":\n  Name: OldName\n  IPs: [127.0.0.1]\n");
        start();
        assertEquals("Bob joined the game\n[Bob] [CE] Bob's first IP saved.\n", type("join Bob 127.0.0.9 77"));
        assertTrue(type("quit Bob", "join Bob 127.0.0.10 77").contains("[Bob] [CE] Bob's new IP saved."));
        assertTrue(type("quit Bob", "join Bob 127.0.0.9 77").contains("[Bob] [CE] Bob's IP hasn't changed."));
        // Addresses stay in the order they were first seen.
        assertEquals(List.of("127.0.0.9", "127.0.0.10"), savedIPs("Bob"));
        type("join Alice 127.0.0.5 42");
        assertEquals(List.of("127.0.0.1", "127.0.0.5"), savedIPs("Alice"));
        assertTrue(Files.readString(file("playerData.yml").toPath()).contains("Name: Alice"));
        // Op lets Alice edit the config without being granted ce.config.
        type("op Alice", "Alice /ce config edit IPLogging false");
        // With IPLogging off, the joining player is told so and nothing is saved for them.
        assertTrue(type("join Carol 127.0.0.11 5").contains("[Carol] [CE] IP Logging has been turned off!"));
        assertEquals(List.of(), savedIPs("Carol"));
    }

    @Test
    void viewipsListsOwnOnlineAndOfflinePlayersIPs() throws Exception {
        start();
        // Bob quits, so /viewips must find him from saved data as an offline player.
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "join Carol 127.0.0.11 5", "quit Bob", "perm Alice ce.ip", "perm Alice ce.ip.others");
        assertEquals("""
                [Alice] Alice's IPs:
                [Alice] - 127.0.0.5
                [Alice] Carol's IPs:
                [Alice] - 127.0.0.11
                [Alice] Bob's IPs:
                [Alice] - 127.0.0.9
                [Alice] That player does not have any IPs!
                [Carol] You do not have permission for this!
                """, type("Alice /viewips", "Alice /viewips Carol", "Alice /viewips Bob", "Alice /viewips Dave", "Carol /viewips"));
    }

    @Test
    void clearipsClearsOnlineAndOfflinePlayersIPs() throws Exception {
        start();
        // Carol quits, so she is cleared as an offline player and Bob as an online one.
        type("join Alice 127.0.0.5 42", "join Bob 127.0.0.9 77", "join Carol 127.0.0.11 5", "quit Carol", "perm Alice ce.clearips");
        assertEquals("""
                [Alice] Usage: /clearips [player]
                [Alice] Bob's IPs have been cleard!
                [Alice] Carol's IPs have been cleard!
                [Alice] Dave does not have any IPs!
                [Bob] You do not have permission for this!
                """, type("Alice /clearips", "Alice /clearips Bob", "Alice /clearips Carol", "Alice /clearips Dave", "Bob /clearips Alice"));
        assertEquals(List.of("127.0.0.5"), savedIPs("Alice"));
        assertEquals(List.of(), savedIPs("Bob"));
        assertEquals(List.of(), savedIPs("Carol"));
        // The cleared players keep their entries and names; only their IP lists are emptied.
        String saved = Files.readString(file("playerData.yml").toPath());
        assertTrue(saved.contains("Name: Bob") && saved.contains("Name: Carol"), saved);
    }

    @Test
    void failedMySQLConnectionDisablesThePlugin() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening, so
        // the JDBC connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        plugins.toPath().resolve("ConnectionEssentials").toFile().mkdirs();
        Files.writeString(file("config.yml").toPath(), "MySQL:\n  enabled: true\n  host: 127.0.0.1\n  port: " + closedPort + "\n");
        start();
        assertTrue(console.toString().contains("Error with MySQL connection!"));
        assertFalse(plugin.isEnabled());
        // Alice is op, so the missing ping line is not caused by permissions.
        String out = type("join Alice 127.0.0.5 42", "op Alice", "Alice /ping");
        assertFalse(out.contains("ping:"), out);
        assertEquals(List.of(), savedIPs("Alice"));
    }
}
