/*
 * Connects inventory changes to the DragonAPI skin system. When a player's inventories load, or an
 * inventory flagged as a skin inventory is updated, it asks DragonAPI to refresh that player's
 * skin. When a skin update builds its list, it adds the skin names of the player's skin items.
 */
package eos.moe.inventory.listener;

import eos.moe.armourers.api.DragonAPI;
import eos.moe.armourers.api.PlayerSkinUpdateEvent;
import eos.moe.inventory.DataManager;
import eos.moe.inventory.DragonInventory;
import eos.moe.inventory.event.InventoryLoadedEvent;
import eos.moe.inventory.event.InventoryUpdateEvent;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class SkinListener implements Listener {

    protected DataManager dataManager;

    protected DragonInventory plugin;

    public SkinListener(DragonInventory plugin,DataManager dataManager){
        this.plugin=plugin;
        this.dataManager=dataManager;
    }

    @EventHandler
    public void onInventoryLoadedEvent(InventoryLoadedEvent e){
        DragonAPI.updatePlayerSkin(e.getPlayer());
    }

    @EventHandler
    public void onInventoryUpdateEvent(InventoryUpdateEvent e){
        if(dataManager.getInventoryData(e.getInventory()).isSkin()){
            DragonAPI.updatePlayerSkin(e.getPlayer());
        }
    }

    /**
     * LOWEST priority runs this before other listeners, so later ones already see these skins in
     * the list; items with a null skin name are dropped.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerSkinUpdateEvent(PlayerSkinUpdateEvent e){
        List<String> skins=dataManager.getPlayerSkinItems(e.getPlayer()).values().stream().map(DragonAPI::getItemSkinName).filter(Objects::nonNull).collect(Collectors.toList());
        e.getSkinList().addAll(skins);
    }

}
