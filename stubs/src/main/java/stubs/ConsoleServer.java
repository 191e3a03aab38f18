// Stand-in for the game server: a console server that loads the plug-in jars in plugins/, lets
// players join and runs the commands they type. Type `help` for its console commands.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements PluginManager, PluginLoader {

    private static final String HELP = "Console commands: join <name> <ip> <ping> | quit <name> | op <name>"
            + " | perm <name> <node> | <name> /<command> [args...] | /<command> [args...] (as the console) | stop";

    /** The running server, which Bukkit's static methods answer from. */
    public static ConsoleServer current;

    public final File pluginsFolder;
    public final PrintStream out;
    /** Online players by lower-case name. */
    public final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    /** Commands by lower-case name and alias. */
    public final Map<String, Command> commands = new HashMap<>();
    private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** The console, which has every permission and prints what it is sent as "[Console] <text>". */
    public final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println("[Console] " + message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };
    /** The plug-in being constructed: JavaPlugin's constructor takes these. */
    public PluginDescriptionFile loadingDescription;
    public ClassLoader loadingClassLoader;

    public ConsoleServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        current = this;
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("plugins"),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}));
                } catch (Exception e) {
                    server.out.println("[SEVERE] Could not load " + jar);
                    e.printStackTrace(server.out);
                }
            }
        }
        server.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.handle(line);
        }
        for (JavaPlugin plugin : server.plugins) {
            server.disablePlugin(plugin);
        }
    }

    /** The UUID that an offline-mode server gives the player of this name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, registers its commands and enables it. */
    public JavaPlugin load(ClassLoader classLoader) throws Exception {
        try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
            loadingDescription = new PluginDescriptionFile(in);
        }
        loadingClassLoader = classLoader;
        PluginDescriptionFile description = loadingDescription;
        JavaPlugin plugin = (JavaPlugin) classLoader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        description.getCommands().forEach((name, settings) -> {
            Command command = new Command(name, (String) settings.get("usage"), plugin);
            commands.put(name.toLowerCase(), command);
            if (settings.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(), command));
            }
        });
        plugins.add(plugin);
        out.println("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        return plugin;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.put(listener, plugin);
    }

    /** Marks the plug-in disabled, drops its listeners and stops running its commands. */
    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            out.println("[INFO] Disabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
            plugin.setEnabled(false);
            // Only the plug-in's listeners are dropped, and run stops its commands through the
            // isEnabled check. Bukkit's disablePlugin also cancels the plug-in's scheduled tasks
            // and unregisters its services, which nothing here does.
            listeners.values().removeIf(owner -> owner == plugin);
        }
    }

    /** Carries out one console line. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words.length == 4 && words[0].equals("join")) {
                join(words[1], words[2], Integer.parseInt(words[3]));
                return;
            }
            if (words[0].startsWith("/")) {
                run(console, words, 0);
                return;
            }
            boolean typed = words.length > 1 && words[1].startsWith("/");
            CraftPlayer player = words.length > 1 ? players.get(words[typed ? 0 : 1].toLowerCase()) : null;
            if (player == null) {
                out.println(words.length > 1 ? "No player " + words[typed ? 0 : 1] + " is online." : HELP);
            } else if (typed) {
                run(player, words, 1);
            } else if (words[0].equals("quit")) {
                players.remove(words[1].toLowerCase());
                out.println(player.getName() + " left the game");
            } else if (words[0].equals("op")) {
                player.setOp(true);
            } else if (words[0].equals("perm") && words.length == 3) {
                player.addPermission(words[2]);
            } else {
                out.println(HELP);
            }
        } catch (Exception e) {
            e.printStackTrace(out);
        }
    }

    /** Runs the command that words[at] names as "/<command>", with the words after it, for the sender. */
    private void run(CommandSender sender, String[] words, int at) {
        Command command = commands.get(words[at].substring(1).toLowerCase());
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[at].substring(1), Arrays.copyOfRange(words, at + 1, words.length));
        }
    }

    private void join(String name, String ip, int ping) throws Exception {
        CraftPlayer player = new CraftPlayer(name, new InetSocketAddress(InetAddress.getByName(ip), 25565), ping, out);
        players.put(name.toLowerCase(), player);
        out.println(name + " joined the game");
        PlayerJoinEvent event = new PlayerJoinEvent(player);
        for (Listener listener : new ArrayList<>(listeners.keySet())) {
            // Only public methods are found here, through getMethods, and handlers run in the
            // order their listeners were registered. Bukkit also registers non-public
            // @EventHandler methods and calls handlers in the order of their EventPriority, so a
            // plug-in that relies on either behaves differently on this server.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == PlayerJoinEvent.class) {
                    method.invoke(listener, event);
                }
            }
        }
    }
}
