// Stand-in for the skin plugin DragonArmourers: the event that gathers a player's skin names.
package eos.moe.armourers.api;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerSkinUpdateEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final List<String> skinList;

    public PlayerSkinUpdateEvent(Player who, List<String> skinList) {
        super(who);
        this.skinList = skinList;
    }

    public List<String> getSkinList() {
        return skinList;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
