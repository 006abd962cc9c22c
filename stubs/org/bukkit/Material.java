package org.bukkit;

/**
 * Stand-in for the server's item types: a few of them.
 */
public enum Material {
    AIR, STONE, DIRT, STICK, PAPER, BOOK, APPLE, DIAMOND, DIAMOND_SWORD, IRON_SWORD, BOW, NETHER_STAR;

    /**
     * Null for an unknown name.
     */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
