package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a block, such as a hopper, moving a stack into another inventory. As on a server,
 * getItem gives a copy; setItem changes what is moved.
 */
public class InventoryMoveItemEvent extends Event {

    private final Inventory initiator;
    private final Inventory destination;
    private ItemStack item;

    public InventoryMoveItemEvent(Inventory initiator, Inventory destination, ItemStack item) {
        this.initiator = initiator;
        this.destination = destination;
        this.item = item;
    }

    public Inventory getInitiator() {
        return initiator;
    }

    public Inventory getDestination() {
        return destination;
    }

    public ItemStack getItem() {
        ItemStack copy = new ItemStack(item.getType(), item.getAmount());
        copy.setItemMeta(item.getItemMeta());
        return copy;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
