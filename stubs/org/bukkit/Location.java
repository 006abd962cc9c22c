package org.bukkit;

/**
 * Stand-in for a position in the world.
 */
public class Location {

    private final double x;
    private final double y;
    private final double z;

    /**
     * Unlike Bukkit's Location, this one holds no world.
     */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }
}
