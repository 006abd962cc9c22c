package org.bukkit.entity;

import java.util.Collection;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for an online player: a name, permissions and a held item. What the player is sent is
 * printed as "[NAME] text".
 */
public class Player implements CommandSender {

    private final String name;
    private final Collection<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Spigot spigot = new Spigot();

    /**
     * The permission "*" stands for every permission.
     */
    public Player(String name, Collection<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains("*") || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItemInHand(item);
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {

        /**
         * Prints the text, then the hover text of each component that has one.
         */
        @SuppressWarnings("deprecation")
        public void sendMessage(BaseComponent... components) {
            String line = BaseComponent.toLegacyText(components);
            for (BaseComponent component : components) {
                if (component.getHoverEvent() != null) {
                    line += " {hover: " + BaseComponent.toLegacyText(component.getHoverEvent().getValue()) + "}";
                }
            }
            Player.this.sendMessage(line);
        }
    }
}
