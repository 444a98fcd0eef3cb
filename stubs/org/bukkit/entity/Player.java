// Stand-in for Bukkit's Player of a Bukkit 1.12 server: an offline-mode player with a level, an own
// inventory, a cursor and one open inventory view.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

/**
 * Always stands at 0,64,0 in the join world; its UUID comes from "OfflinePlayer:" and the name, as
 * offline-mode servers build it.
 */
public class Player extends HumanEntity {
    private final UUID uuid;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView craftingView = new InventoryView(new Inventory(5, "container.crafting"), this);
    private volatile InventoryView view = craftingView;
    private volatile boolean online = true;
    private volatile int level;
    private ItemStack cursor;

    public Player(String name, World world) {
        super(name);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = new Location(world, 0, 64, 0);
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    /** Opening another inventory closes the current one first, with its close event. */
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired, so no listener can cancel the opening as in Bukkit.
        closeInventory();
        view = new InventoryView(inventory, this);
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < inventory.getSize(); i++) {
            slots.append(i == 0 ? "" : ", ").append(i).append('=').append(ItemStack.describe(inventory.getItem(i)));
        }
        sendView("opens '" + inventory.getTitle() + "' (" + inventory.getSize() + " slots): " + slots);
        return view;
    }

    public void closeInventory() {
        if (view != craftingView) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
            sendView("closes '" + view.getTopInventory().getTitle() + "'");
            view = craftingView;
        }
    }

    /**
     * Always printed, without checking that the channel is registered, which Bukkit does before
     * sending.
     */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        sendView("plugin message on " + channel + ": " + message.length + " bytes");
    }

    /** What the player's client shows, printed behind the player's name. */
    public void sendView(String line) {
        Bukkit.getServer().print("[" + getName() + "] " + line);
    }
}
