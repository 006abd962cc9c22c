/*
 * Drives the plug-in from standard input. The constructor sets the server before loading so the
 * plug-in can reach it, and joins one player with every permission. Each trimmed line then becomes
 * an event on the current player's held item, a player switch or a slash command, until "stop" or
 * end of input disables the plug-in. Runtime errors are printed without ending the loop.
 */
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the game server's console: starts the plug-in of plugin.yml with one online player
 * holding every permission, then reads lines from standard input, each acted by the current player.
 */
public class Console {

    private static final Location HERE = new Location(12, 64, -3);

    private final Server server = new Server();
    private final JavaPlugin plugin;
    private Player player;

    public Console(File pluginsDir, String playerName) throws Exception {
        Bukkit.setServer(server);
        player = server.join(playerName, Collections.singleton("*"));
        plugin = server.loadPlugin(pluginsDir);
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("plugins"), args.length > 0 ? args[0] : "Steve");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && console.line(line.trim())) {
        }
        console.stop();
    }

    public void stop() {
        plugin.getPluginLoader().disablePlugin(plugin);
    }

    /**
     * Acts one input line; false for "stop".
     */
    public boolean line(String line) {
        String[] words = line.split(" +");
        ItemStack hand = player.getItemInHand();
        try {
            switch (words[0]) {
                case "stop":
                    return false;
                case "hold":
                    player.setItemInHand(words.length < 2 ? null
                            : new ItemStack(Material.valueOf(words[1].toUpperCase()), words.length > 2 ? Integer.parseInt(words[2]) : 1));
                    break;
                case "hand":
                    ItemMeta meta = hand.getItemMeta();
                    System.out.println("[hand] " + hand.getType() + " x" + hand.getAmount() + (meta == null ? "" : " name: " + meta.getDisplayName()
                            + " lore: " + meta.getLore() + " enchantments: " + meta.getEnchants() + " flags: " + meta.getItemFlags()));
                    break;
                case "chat":
                    AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, line.substring(4).trim());
                    if (!fire(chat)) {
                        for (Player online : server.getOnlinePlayers()) {
                            online.sendMessage(String.format(chat.getFormat(), player.getDisplayName(), chat.getMessage()));
                        }
                    }
                    break;
                case "use":
                    fire(new PlayerInteractEvent(player, hand));
                    break;
                case "drop":
                    fire(new PlayerDropItemEvent(player, new Item(hand, HERE)));
                    break;
                case "pickup":
                    fire(new PlayerPickupItemEvent(player, new Item(hand, HERE)));
                    break;
                case "break":
                    fire(new PlayerItemBreakEvent(player, hand));
                    break;
                case "click":
                    fire(new InventoryClickEvent(player, hand));
                    break;
                case "drag":
                    fire(new InventoryDragEvent(player, hand));
                    break;
                case "move":
                    InventoryMoveItemEvent move = new InventoryMoveItemEvent(new Inventory(InventoryType.HOPPER, HERE), new Inventory(InventoryType.CHEST, HERE), hand);
                    if (!fire(move)) {
                        player.setItemInHand(move.getItem());
                    }
                    break;
                case "join":
                    player = server.join(words[1], Arrays.asList(words).subList(2, words.length));
                    break;
                case "as":
                    player = Objects.requireNonNull(server.getPlayer(words[1]), "no player " + words[1]);
                    break;
                default:
                    if (line.startsWith("/")) {
                        // Slash lines run as the current player, not as the console sender that a
                        // server's console uses.
                        server.dispatchCommand(player, line.substring(1));
                    } else if (!line.isEmpty()) {
                        System.out.println("unknown input: " + line);
                    }
            }
        } catch (RuntimeException ex) {
            System.out.println("[console] " + ex);
        }
        return true;
    }

    /**
     * True when a listener cancelled the event.
     */
    private boolean fire(Event event) {
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            System.out.println("[server] " + event.getClass().getSimpleName() + " cancelled");
        }
        return event.isCancelled();
    }
}
