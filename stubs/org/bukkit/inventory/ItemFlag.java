package org.bukkit.inventory;

/**
 * Stand-in for the server's item flags: the one the plug-in uses.
 */
public enum ItemFlag {
    HIDE_ENCHANTS
}
