/*
 * Turns a click with a tracked item into a two-step confirmation that runs the item's command. The
 * first use stores an Activation for the item id that expires 15 seconds later and asks the player
 * to click again. A later use finds that Activation and passes it to runCommands, which dispatches
 * the command from the console. It then clears the hand and removes the item from both the item
 * manager and the activation store. Items with a nonzero id that the item manager does not know
 * are cleared from the hand.
 */
package eu.dradavel.itemtracker.listeners;

import eu.dradavel.itemtracker.ItemTracker;
import eu.dradavel.itemtracker.object.Activation;
import eu.dradavel.itemtracker.object.TrackedItem;
import eu.dradavel.itemtracker.utils.Utils;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class InteractListener implements Listener {

    private ItemTracker plugin = ItemTracker.getInstance();

    @EventHandler
    public void onPlayerUse(PlayerInteractEvent event) throws SQLException, ClassNotFoundException {
        Player player = event.getPlayer();
        if (event.getItem() == null) {
            return;
        }
        ItemStack is = event.getItem();
        int id = plugin.getTrController().getId(is);
        TrackedItem item = plugin.getItemManager().getItemById(id);

        // An id of 0 is left alone; any other unknown id is wiped from the hand and the use is
        // cancelled.
        if (item == null) {
            if (id != 0) {
                player.getInventory().setItemInHand(new ItemStack(Material.AIR));
                event.setCancelled(true);
            }
            return;
        }
        is.setAmount(1);

        Activation activation = plugin.getTrController().getActivation(id);

        if (activation == null) {
            // A command of "say hello", in any letter case, never gets an activation, so the click
            // passes through uncancelled.
            if (item.getCommand().equalsIgnoreCase("say hello")) {
                return;
            }

            long time = System.currentTimeMillis();
            // The session window is 15000 ms: an activation created at time 1000 stays valid
            // through 16000.
            activation = new Activation(id, item.getCommand(), time, time + 15000L);
            plugin.getTrController().addActivation(activation);

            Utils.sendNiceMessage(player, "&eClick again to activate");
            event.setCancelled(true);
            return;
        }

        runCommands(activation, player);
        event.setCancelled(true);
    }

    public void runCommands(Activation activation, Player player) throws SQLException, ClassNotFoundException {
        try {
            // Without its.activate the call returns and the activation stays stored until it is
            // found expired.
            if (!player.hasPermission("its.activate")) {
                return;
            }

            if (activation == null) {
                return;
            }

            if (activation.getCommand().equalsIgnoreCase("say hello")) {
                return;
            }

            if (plugin.getItemManager().getItemById(activation.getId()) == null) {
                return;
            }

            long time = System.currentTimeMillis();
            long expire = activation.getExpire();
            String command = activation.getCommand();
            // %player% in the stored command becomes the clicking player's name, so "give %player%
            // diamond" runs as "give Steve diamond".
            command = command.replace("%player%", player.getName());

            // expire >= time keeps the last millisecond valid; a click after that only discards
            // the activation, so the next click opens a fresh session.
            if (expire >= time) {
                Utils.sendNiceMessage(player, "&aSuccessfully activated!");
                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);

                player.getInventory().setItemInHand(new ItemStack(Material.AIR));
                plugin.getItemManager().removeItem(plugin.getItemManager().getItemById(activation.getId()));
                plugin.getTrController().removeActivation(activation);
            } else {
                Utils.sendNiceMessage(player, "&cSession expired! Try it again");
                plugin.getTrController().removeActivation(activation);
            }
        } catch (Exception ec) {
        }
    }
}
