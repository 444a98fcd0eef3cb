// Stand-in for Bukkit's World of a Bukkit 1.12 server.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/**
 * dropItem only prints; Bukkit's spawns and returns an Item.
 */
public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItem(Location location, ItemStack item) {
        Bukkit.getServer().print("[" + name + "] " + item + " dropped at " + location);
    }
}
