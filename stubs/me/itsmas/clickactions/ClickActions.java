package me.itsmas.clickactions;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the chat-click library: the plug-in only initialises it, and uses no click action.
 */
public class ClickActions {

    public static void init(JavaPlugin plugin) {
    }
}
