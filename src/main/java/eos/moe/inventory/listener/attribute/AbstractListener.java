/*
 * Turns inventory load and update events into a per-player attribute refresh: both handlers pass
 * the event's player to the abstract update method, which each hook subclass implements.
 * Subclasses read the player's attribute items through the shared data manager, pull lore out with
 * the null-tolerant helpers here, and switch threads through the scheduler wrappers registered
 * under the owning plugin.
 */
package eos.moe.inventory.listener.attribute;

import eos.moe.inventory.DataManager;
import eos.moe.inventory.DragonInventory;
import eos.moe.inventory.event.InventoryLoadedEvent;
import eos.moe.inventory.event.InventoryUpdateEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public abstract class AbstractListener implements Listener {

    protected DataManager dataManager;
    protected DragonInventory plugin;

    public AbstractListener(DragonInventory plugin, DataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
    }

    @EventHandler
    public void onInventoryLoadedEvent(InventoryLoadedEvent e) {
        // Load and update events are handled the same way, so a subclass cannot tell a first load
        // from a later change.
        update(e.getPlayer());
    }

    @EventHandler
    public void onInventoryUpdateEvent(InventoryUpdateEvent e) {
        update(e.getPlayer());
    }

    protected abstract void update(Player player);

    public Map<String, ItemStack> getPlayerItemsMap(Player player) {
        return dataManager.getPlayerAttributeItems(player);
    }

    public List<ItemStack> getPlayerItems(Player player) {
        // The map's values are copied into a new list, so callers may change the result without
        // touching the stored map.
        return new ArrayList<>(dataManager.getPlayerAttributeItems(player).values());
    }

    protected static List<String> getItemLore(ItemStack itemStack) {
        // A missing, air, meta-less or lore-less stack yields an empty list instead of null, so
        // callers can stream the result directly.
        return isEmptyStack(itemStack) || itemStack.getItemMeta() == null || itemStack.getItemMeta().getLore() == null ? new ArrayList<>() : itemStack.getItemMeta().getLore();
    }

    protected void runAsync(Runnable runnable) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
    }

    protected void run(Runnable runnable) {
        Bukkit.getScheduler().runTask(plugin, runnable);
    }

    public static boolean isEmptyStack(ItemStack itemStack) {
        return itemStack == null || itemStack.getType() == Material.AIR;
    }

}
