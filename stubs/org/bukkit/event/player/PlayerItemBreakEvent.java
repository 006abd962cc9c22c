/*
 * Cancellable here; Bukkit's is not.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a player's item breaking.
 */
public class PlayerItemBreakEvent extends PlayerEvent {

    private final ItemStack item;

    public PlayerItemBreakEvent(Player player, ItemStack item) {
        super(player);
        this.item = item;
    }

    public ItemStack getBrokenItem() {
        return item;
    }
}
