/*
 * Bukkit player event that carries an inventory name and its item list. getHandlers and
 * getHandlerList return one static HandlerList, which Bukkit's event system requires of each event
 * class.
 */
package eos.moe.inventory.event;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

public class InventoryUpdateEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private String inventory;
    private List<ItemStack> items;

    public InventoryUpdateEvent(Player who,String inventory, List<ItemStack> items){
        super(who);
        this.inventory=inventory;
        this.items=items;
    }

    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public String getInventory() {
        return inventory;
    }

    /**
     * Returns the list given to the constructor itself, so a listener that edits it edits the
     * event's list.
     */
    public List<ItemStack> getItems() {
        return items;
    }
}
