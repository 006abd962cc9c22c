/*
 * Writes an audit line for each movement of a tracked item: drop, pickup, inventory click, drag,
 * break and transfer between inventories. Each line goes through the tracking controller's
 * addMessage, keyed by the item id. Every handler first resolves the stack's id with getId and
 * looks it up in the item manager, and stacks with no TrackedItem are not logged. For drops,
 * pickups and clicks, a nonzero id with no TrackedItem gets the item removed and the event
 * cancelled. SQLException and ClassNotFoundException propagate to the event caller.
 */
package eu.dradavel.itemtracker.listeners;

import eu.dradavel.itemtracker.ItemTracker;
import eu.dradavel.itemtracker.object.TrackedItem;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;

public class MainListener implements Listener {

    private ItemTracker plugin = ItemTracker.getInstance();

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) throws SQLException, ClassNotFoundException {
        Player player = event.getPlayer();
        ItemStack is = event.getItemDrop().getItemStack();

        // An id of 0 is left alone; a nonzero id with no TrackedItem has its dropped entity
        // removed and the drop cancelled.
        int id = plugin.getTrController().getId(is);
        TrackedItem item = plugin.getItemManager().getItemById(id);
        if (item == null) {
            if (id != 0) {
                event.getItemDrop().remove();
                event.setCancelled(true);
            }
            return;
        }

        if (plugin.getItemManager().getItemById(plugin.getTrController().getId(is)) == null) {
            return;
        }

        try {
            // Block coordinates are ints widened to double, so a drop at block 12 is logged as "X:
            // 12.0".
            double x = event.getItemDrop().getLocation().getBlockX();
            double y = event.getItemDrop().getLocation().getBlockY();
            double z = event.getItemDrop().getLocation().getBlockZ();
            // The line reads like "ID: 5 | Name: Sword&r | Material: DIAMOND_SWORD | Player: Steve
            // | X: 12.0 | Y: 64.0 | Z: -3.0 | ACTION: ITEM_DROPPED".
            plugin.getTrController().addMessage(plugin.getTrController().getId(is), "ID: " + plugin.getTrController().getId(is) + " | "
                    + "Name: " + is.getItemMeta().getDisplayName() + "&r | " + "Material: " + is.getType() + " | " + "Player: " + player.getName()
                    + " | " + "X: " + x + " | " + "Y: " + y + " | " + "Z: " + z + " | " + "ACTION: ITEM_DROPPED");
        } catch (IOException ex) {
            // A failed log write is only reported at SEVERE, and the drop itself goes ahead.
            Logger.getLogger(MainListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @EventHandler
    public void onPlayerEquipItem(PlayerPickupItemEvent event) throws SQLException, ClassNotFoundException {
        Player player = event.getPlayer();
        ItemStack is = event.getItem().getItemStack();

        int id = plugin.getTrController().getId(is);
        TrackedItem item = plugin.getItemManager().getItemById(id);
        if (item == null) {
            // The same removal rule as for drops, applied to the item entity being picked up.
            if (id != 0) {
                event.getItem().remove();
                event.setCancelled(true);
            }
            return;
        }

        if (plugin.getItemManager().getItemById(plugin.getTrController().getId(is)) == null) {
            return;
        }

        try {
            // The coordinates come from the item entity's block location as the pickup fires.
            double x = event.getItem().getLocation().getBlockX();
            double y = event.getItem().getLocation().getBlockY();
            double z = event.getItem().getLocation().getBlockZ();
            plugin.getTrController().addMessage(plugin.getTrController().getId(is), "ID: " + plugin.getTrController().getId(is) + " | "
                    + "Name: " + is.getItemMeta().getDisplayName() + "&r | " + "Material: " + is.getType() + " | " + "Player: " + player.getName()
                    + " | " + "X: " + x + " | " + "Y: " + y + " | " + "Z: " + z + " | " + "ACTION: ITEM_PICKED");
        } catch (IOException ex) {
            Logger.getLogger(MainListener.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @EventHandler
    public void onPlayerBreakItem(PlayerItemBreakEvent event) throws SQLException, ClassNotFoundException {
        Player player = event.getPlayer();
        ItemStack is = event.getBrokenItem();

        // Broken items get no removal step and no coordinates, only the player and the ITEM_BREAK
        // label.
        if (plugin.getItemManager().getItemById(plugin.getTrController().getId(is)) == null) {
            return;
        }

        try {
            plugin.getTrController().addMessage(plugin.getTrController().getId(is), "ID: " + plugin.getTrController().getId(is) + " | "
                    + "Name: " + is.getItemMeta().getDisplayName() + "&r | " + "Material: " + is.getType() + " | " + "Player: " + player.getName()
                    + " | ACTION: ITEM_BREAK");
        } catch (IOException ex) {
            Logger.getLogger(MainListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @EventHandler
    public void onPlayerClickItem(InventoryClickEvent event) throws SQLException, ClassNotFoundException {
        // getWhoClicked returns a HumanEntity; the cast assumes a player clicked.
        Player player = (Player) event.getWhoClicked();
        ItemStack is = event.getCurrentItem();

        if (is == null) {
            return;
        }

        if (is.getType() == Material.AIR) {
            return;
        }

        int id = plugin.getTrController().getId(is);
        TrackedItem item = plugin.getItemManager().getItemById(id);
        if (item == null) {
            if (id != 0) {
                // Here the unknown stack is emptied in place by setting its amount to 0, since
                // there is no dropped entity to remove.
                is.setAmount(0);
                event.setCancelled(true);
            }
            return;
        }


        try {
            plugin.getTrController().addMessage(plugin.getTrController().getId(is), "ID: " + plugin.getTrController().getId(is) + " | "
                    + "Name: " + is.getItemMeta().getDisplayName() + "&r | " + "Material: " + is.getType() + " | " + "Player: " + player.getName()
                    + " | ACTION: ITEM_CLICKED");
        } catch (IOException ex) {
            Logger.getLogger(MainListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) throws SQLException, ClassNotFoundException {
        Player player = (Player) event.getWhoClicked();
        // Only the cursor stack being dragged is checked and logged, not the slots it spreads
        // into.
        ItemStack is = event.getCursor();
        if (is == null) {
            return;
        }
        if (is.getType() == Material.AIR) {
            return;
        }

        if (plugin.getItemManager().getItemById(plugin.getTrController().getId(is)) == null) {
            return;
        }

        try {
            plugin.getTrController().addMessage(plugin.getTrController().getId(is), "ID: " + plugin.getTrController().getId(is) + " | "
                    + "Name: " + is.getItemMeta().getDisplayName() + "&r | " + "Material: " + is.getType() + " | " + "Player: " + player.getName()
                    + " | ACTION: ITEM_DRAG");
        } catch (IOException ex) {
            Logger.getLogger(MainListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Unlike the other handlers, this one lets an IOException from addMessage leave the method
     * instead of logging it.
     */
    @EventHandler
    public void onChestMove(InventoryMoveItemEvent event) throws IOException, SQLException, ClassNotFoundException {
        // Transfers between inventories have no player, so the log records the inventory types of
        // the initiator and the destination instead.
        String initiator = event.getInitiator().getType().toString();
        String destination = event.getDestination().getType().toString();
        ItemStack is = event.getItem();

        if (is == null) {
            return;
        }
        if (is.getType() == Material.AIR) {
            return;
        }

        if (plugin.getItemManager().getItemById(plugin.getTrController().getId(is)) == null) {
            return;
        }

        // The position is the destination inventory's block location.
        double x = event.getDestination().getLocation().getBlockX();
        double y = event.getDestination().getLocation().getBlockY();
        double z = event.getDestination().getLocation().getBlockZ();
        plugin.getTrController().addMessage(plugin.getTrController().getId(is), "ID: " + plugin.getTrController().getId(is) + " | "
                + "Name: " + is.getItemMeta().getDisplayName() + "&r | " + "Material: " + is.getType() + " | " + "Initiator: " + initiator
                + " | " + "Destination: " + destination + " | " + "X: " + x + " | " + "Y: " + y + " | " + "Z: " + z + " | " + "InventoryType: " + event.getDestination().getType() + " | ACTION: ITEM_TRANSFER");

        // After logging, any amount other than 1 is set to 1 and written back with setItem, so a
        // moved stack of 3 tracked items arrives as a single item.
        if (is.getAmount() != 1) {
            is.setAmount(1);
            event.setItem(is);
        }
    }
}
