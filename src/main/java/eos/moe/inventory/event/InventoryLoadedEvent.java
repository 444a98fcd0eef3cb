package eos.moe.inventory.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired once every inventory of a joining player has answered, so the player's cached items are
 * complete.
 */
public class InventoryLoadedEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public InventoryLoadedEvent(Player who){
        super(who);
    }

    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
