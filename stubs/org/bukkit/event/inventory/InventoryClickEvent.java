package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a click on an item in an inventory.
 */
public class InventoryClickEvent extends Event {

    private final Player who;
    private final ItemStack current;

    public InventoryClickEvent(Player who, ItemStack current) {
        this.who = who;
        this.current = current;
    }

    /**
     * Typed Player here; Bukkit returns HumanEntity.
     */
    public Player getWhoClicked() {
        return who;
    }

    public ItemStack getCurrentItem() {
        return current;
    }
}
