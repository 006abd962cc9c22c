package org.bukkit.event.inventory;

/**
 * Stand-in for the server's inventory types: those the console's hopper move uses.
 */
public enum InventoryType {
    CHEST, HOPPER
}
