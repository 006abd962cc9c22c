/*
 * No slots or contents, unlike Bukkit's Inventory.
 */
package org.bukkit.inventory;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

/**
 * Stand-in for a block's inventory: its type and place.
 */
public class Inventory {

    private final InventoryType type;
    private final Location location;

    public Inventory(InventoryType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public InventoryType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }
}
