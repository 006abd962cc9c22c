package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for an item lying in the world.
 */
public class Item {

    private final ItemStack stack;
    private final Location location;

    public Item(ItemStack stack, Location location) {
        this.stack = stack;
        this.location = location;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Only prints; unlike Bukkit, no entity leaves the world.
     */
    public void remove() {
        System.out.println("[world] item removed: " + stack.getType());
    }
}
