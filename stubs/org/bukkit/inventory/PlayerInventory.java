package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for a player's inventory: the hand slot, which holds AIR when empty.
 */
public class PlayerInventory {

    private ItemStack hand = new ItemStack(Material.AIR);

    public ItemStack getItemInHand() {
        return hand;
    }

    public void setItemInHand(ItemStack item) {
        hand = item == null ? new ItemStack(Material.AIR) : item;
    }
}
