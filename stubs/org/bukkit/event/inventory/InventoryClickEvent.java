// Stand-in for Bukkit's InventoryClickEvent of a Bukkit 1.12 server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit's event also carries a slot type and click type; this stub has only the raw slot and
 * action.
 */
public class InventoryClickEvent extends InventoryEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final int rawSlot;
    private final InventoryAction action;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.action = action;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public InventoryAction getAction() {
        return action;
    }

    public Inventory getClickedInventory() {
        return transaction.getInventory(rawSlot);
    }

    public ItemStack getCurrentItem() {
        return transaction.getItem(rawSlot);
    }

    public ItemStack getCursor() {
        return transaction.getPlayer().getItemOnCursor();
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
