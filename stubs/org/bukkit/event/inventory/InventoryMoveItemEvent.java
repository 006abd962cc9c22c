package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a block, such as a hopper, moving a stack into another inventory.
 */
public class InventoryMoveItemEvent extends Event {

    private final Inventory initiator;
    private final Inventory destination;
    private final ItemStack item;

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
        return item;
    }
}
