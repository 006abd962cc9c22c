package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server: loads a plug-in from plugin.yml, keeps its commands, listeners and
 * the online players, and runs commands. Everything it prints goes to standard output.
 */
public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "console";
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[console] " + message);
        }
    };

    /**
     * Reads plugin.yml from the class path, creates its main class with the data folder
     * pluginsDir/name, registers the declared commands and enables it. Like a server, it makes
     * pluginsDir when missing.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File pluginsDir) throws Exception {
        pluginsDir.mkdirs();
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsDir, (String) description.get("name")));
        Map<String, Object> declared = (Map<String, Object>) description.get("commands");
        if (declared != null) {
            for (String name : declared.keySet()) {
                commands.put(name.toLowerCase(), new PluginCommand(name, plugin));
            }
        }
        plugin.setEnabled(true);
        plugin.onEnable();
        return plugin;
    }

    public Player join(String name, Collection<String> permissions) {
        Player player = new Player(name, permissions);
        players.put(name, player);
        return player;
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * Runs a registered command of an enabled plug-in; any other line is only printed as run by
     * the sender.
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getExecutor() == null || !command.getPlugin().isEnabled()) {
            System.out.println("[" + sender.getName() + "] /" + line);
            return false;
        }
        try {
            return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException ex) {
            report(ex);
            return false;
        }
    }

    public static void report(Throwable error) {
        System.out.println("[server] error in the plug-in: " + error);
        error.printStackTrace();
    }
}
