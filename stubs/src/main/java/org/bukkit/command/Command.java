// Stand-in for a plug-in command declared in plugin.yml: its name, usage text, plug-in and executor.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {

    private final String name;
    private final String usage;
    private final JavaPlugin plugin;
    private CommandExecutor executor;

    public Command(String name, String usage, JavaPlugin plugin) {
        this.name = name;
        this.usage = usage;
        this.plugin = plugin;
    }

    public String getName() {
        return name;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; when it returns false, sends the usage text with the typed label. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args) && usage != null) {
            for (String line : usage.replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
    }
}
