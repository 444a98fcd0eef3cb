// Stand-in for Bukkit's Material of a Bukkit 1.12 server: a few of its item types.
package org.bukkit;

public enum Material {
    AIR, STONE, APPLE, BOW, DIAMOND, GOLD_INGOT, IRON_SWORD, DIAMOND_SWORD, LEATHER_HELMET, DIAMOND_HELMET,
    DIAMOND_CHESTPLATE, STAINED_GLASS_PANE
}
