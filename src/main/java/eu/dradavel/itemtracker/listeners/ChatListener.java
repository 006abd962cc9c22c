/*
 * Replaces %item% in a chat message with the coloured name of the item the sender holds. The
 * result goes to every online player, with a hover text of that name plus the item's lore, and the
 * normal chat line is suppressed. The event is left untouched when chat formatting is off in
 * config, when the message has no %item%, or when the hand is empty or has no item meta.
 */
package eu.dradavel.itemtracker.listeners;

import eu.dradavel.itemtracker.ItemTracker;
import eu.dradavel.itemtracker.utils.Utils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;

public class ChatListener implements Listener {

    private ItemTracker plugin = ItemTracker.getInstance();

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        if (!plugin.getConfig().getBoolean("enableChatFormat")) {
            return;
        }
        Player player = event.getPlayer();
        // Filling %1 and %2 leaves the $s of each %n$s placeholder behind, and the next steps
        // strip it: "<%1$s> %2$s" becomes "<Steve> hi".
        String message = event.getFormat().replace("%1", event.getPlayer().getDisplayName());

        message = message.replace("%2", event.getMessage());
        message = message.replace("$s", "");
        if (!message.contains("%item%")) {
            return;
        }

        ItemStack item = player.getItemInHand();
        if (item == null) {
            return;
        }
        if (item.getType() == Material.AIR) {
            return;
        }
        if (item.getItemMeta() == null) {
            return;
        }

        String name = item.getItemMeta().getDisplayName();
        List<String> lore = item.getItemMeta().getLore();
        String loreF = "&8---";

        if (name == null) {
            name = "&e" + item.getType();
        }
        // The hover text starts with the name, and each lore line goes on its own line, so name
        // Sword with lore [a, b] gives Sword, newline, a, newline, b.
        loreF = name;

        if (lore != null) {
            loreF = loreF + "\n";
            for (int i = 0; i < lore.size(); i++) {
                if (i == 0) {
                    loreF = loreF + lore.get(i);
                } else {
                    loreF = loreF + "\n" + lore.get(i);
                }
            }
        }

        if (message.contains("%item%")) {
            message = message.replace("%item%", Utils.colorizer(name + "&r"));
        }

        for (Player online : Bukkit.getOnlinePlayers()) {
            Utils.sendHover(online, message, loreF);
        }
        // Cancelling stops the default chat broadcast, so each player sees only the hover version
        // sent above.
        event.setCancelled(true);
    }
}
