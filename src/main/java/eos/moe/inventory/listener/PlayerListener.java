/*
 * On join, loads the player's stored data at once. Two seconds later it sends a clear packet
 * first, then one plugin-message packet for each configured inventory.
 */
package eos.moe.inventory.listener;

import eos.moe.inventory.DataManager;
import eos.moe.inventory.DragonInventory;
import eos.moe.inventory.data.InventoryData;
import eos.moe.inventory.util.PacketUtil;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {

    DataManager dataManager;
    DragonInventory plugin;

    public PlayerListener(DragonInventory plugin, DataManager dataManager) {
        this.dataManager = dataManager;
        this.plugin=plugin;
    }

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent e){
        dataManager.loadPlayerDatas(e.getPlayer());
        Bukkit.getScheduler().runTaskLater(plugin,()->{
            PacketUtil.sendClearPlayerClientData(e.getPlayer());
            for(InventoryData value:dataManager.getInventorysMap().values()){
                PacketUtil.sendPluginMessage(e.getPlayer(),value.getPacketBytes());
            }
        },20*2);
    }

}
