package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for a chat line; the server sends it to everyone in its format unless cancelled.
 */
public class AsyncPlayerChatEvent extends PlayerEvent {

    private final String message;

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getFormat() {
        return "<%1$s> %2$s";
    }

    public String getMessage() {
        return message;
    }
}
