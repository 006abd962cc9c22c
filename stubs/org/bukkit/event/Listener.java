package org.bukkit.event;

/**
 * Stand-in: a class whose event handlers a plug-in registers.
 */
public interface Listener {
}
