package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for dragging the cursor's item across inventory slots.
 */
public class InventoryDragEvent extends Event {

    private final Player who;
    private final ItemStack cursor;

    public InventoryDragEvent(Player who, ItemStack cursor) {
        this.who = who;
        this.cursor = cursor;
    }

    /**
     * Typed Player here; Bukkit returns HumanEntity.
     */
    public Player getWhoClicked() {
        return who;
    }

    public ItemStack getCursor() {
        return cursor;
    }
}
