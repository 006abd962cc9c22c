package org.bukkit.enchantments;

/**
 * Stand-in for the server's enchantments: the one the plug-in uses.
 */
public enum Enchantment {
    LURE
}
