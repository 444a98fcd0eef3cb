/*
 * Guards and saves the plugin's GUI inventories, which are recognised by a title with enabled
 * InventoryData. Closing such a GUI, or disabling this plugin while players have one open, saves
 * its contents through DataManager. Drags that touch the GUI are cancelled. Clicks in it pass only
 * for plain place and pickup actions on configured slots. Switch slots toggle their displayed
 * item, and cursor items must pass every limit configured for the slot.
 */
package eos.moe.inventory.listener;

import eos.moe.inventory.DataManager;
import eos.moe.inventory.DragonInventory;
import eos.moe.inventory.data.InventoryData;
import eos.moe.inventory.limit.ISlotLimit;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class InventoryListener implements Listener {

    DataManager dataManager;
    DragonInventory plugin;

    public InventoryListener(DragonInventory plugin,DataManager dataManager) {
        this.dataManager = dataManager;
        this.plugin=plugin;
    }

    @EventHandler
    public void onPluginCloseEvent(PluginDisableEvent e){
        // PluginDisableEvent fires for every plugin, so the save runs only when this plugin is the
        // one being disabled.
        if(e.getPlugin() instanceof DragonInventory) {
            DragonInventory.getInstance().PluginClose=true;
            for(Player player:Bukkit.getOnlinePlayers()){
                if(player.getOpenInventory()==null)
                    continue;
                if(player.getOpenInventory().getTopInventory()!=null) {
                    String title=getInventoryTitle(player.getOpenInventory().getTopInventory());
                    if(title!=null) {
                        dataManager.saveInventory(player, title, player.getOpenInventory().getTopInventory());
                    }
                }
            }
        }
    }

    @EventHandler
    public void onGuiCloseEvent(InventoryCloseEvent e){
        String inventoryName=getInventoryTitle(e.getInventory());
        if(inventoryName!=null){
            dataManager.saveInventory((Player)e.getPlayer(),inventoryName,e.getInventory());
        }
    }

    @EventHandler
    public void onGuiDragEvent(InventoryDragEvent e){
        String inventoryName=getInventoryTitle(e.getInventory());
        if(inventoryName==null)
            return;
        // The lowest raw slot touched decides the case, and raw slots below the top inventory's
        // size belong to the GUI. With a 27-slot GUI, a drag over {5, 40} gives 5 < 27 and is
        // cancelled. An empty set yields 999 and is left alone.
        int slot=e.getRawSlots().stream().sorted().findFirst().orElse(999);
        if(slot<e.getView().getTopInventory().getSize()){
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onGuiClickEvent(InventoryClickEvent e){
        String inventoryName=getInventoryTitle(e.getInventory());
        if(inventoryName==null)
            return;
        if(e.getRawSlot()==-999)
            return;
        // Clicks in the player's own inventory pass, except shift-clicks, which would move items
        // into the top inventory without any limit check, and double-clicks, which would collect
        // items out of it.
        if(e.getClickedInventory() instanceof PlayerInventory){
            if(e.getAction()== InventoryAction.MOVE_TO_OTHER_INVENTORY||e.getAction()== InventoryAction.COLLECT_TO_CURSOR){
                e.setCancelled(true);
            }
            return;
        }

        // Only the five plain place and pickup actions reach the slot logic; swaps, hotbar moves,
        // drops and the like are cancelled.
        if(!checkAction(e.getAction())){
            e.setCancelled(true);
            return;
        }

        InventoryData data= dataManager.getInventoryData(inventoryName);
        if(data==null){
            e.getWhoClicked().sendMessage("§c[错误] 咕咕咕");
            return;
        }

        String slotId=data.getSlotId(e.getRawSlot());

        if(slotId==null){
            e.getWhoClicked().sendMessage("§c[错误] 你不应当看到该槽位，因为槽位无配置数据");
            e.setCancelled(true);
            return;
        }

        InventoryData.SlotData slotData= data.getSlotData(slotId);
        // A switch slot holds no real item. isEnabled on the current item picks the opposite
        // display item, and the click is cancelled so the cursor keeps whatever it holds.
        if(slotData.isSwitch()){
            if(slotData.isEnabled(e.getCurrentItem())){
                e.getInventory().setItem(e.getRawSlot(),slotData.getSwitchDisableItem());
            }else {
                e.getInventory().setItem(e.getRawSlot(),slotData.getSwitchEnableItem());
            }
            e.setCancelled(true);
            return;
        }

        // An empty cursor puts nothing into the slot, so a pickup passes without any limit check.
        if(DataManager.isEmptyStack(e.getCursor())){
            return;
        }

        boolean result=checkItemStackCanPutInSlot((Player) e.getWhoClicked(),inventoryName,e.getRawSlot(),e.getCursor());
        if(!result){
            e.setCancelled(true);
        }
    }



    /**
     * Checks the item against the slot's limit lines in order, each written "type<->argument". The
     * lower-cased type selects an ISlotLimit from the plugin's map, and the argument goes to its
     * execute. The first malformed, unknown, failing or throwing line refuses the item; an empty
     * list allows it.
     */
    private boolean checkItemStackCanPutInSlot(Player player,String inventory,int slot, ItemStack itemStack){
        List<String> limits = dataManager.getInventoryData(inventory).getSlotLimit(slot);
        for(String limitString:limits) {
            // Limit 2 splits only at the first separator, so an argument such as CompareLimit's
            // "value,required<->message" keeps its own "<->".
            String[] parts = limitString.split("<->", 2);
            if (parts.length != 2) {
                player.sendMessage("§c[错误] 背包配置Limit存在错误，你无法将物品放入此槽内");
                return false;
            }
            if (!plugin.getSlotLimitMap().containsKey(parts[0].toLowerCase())) {
                player.sendMessage("§c[错误] 背包配置Limit存在未知判断类型" + parts[0] + "，你无法将物品放入此槽内");
                return false;
            }
            ISlotLimit limit = plugin.getSlotLimitMap().get(parts[0].toLowerCase());
            try {
                boolean result = limit.execute(player,itemStack,inventory,parts[1]);
                if (!result) {
                    return false;
                }
            } catch (Exception e) {
                plugin.getLogger().info("§c[错误] 处理限制行[" + limitString + "]出现了错误");
                player.sendMessage("§c[错误] 背包配置Limit处理出现异常报错，你无法将物品放入此槽内");
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    private boolean checkAction(InventoryAction action){
        switch (action){
            case PLACE_ALL:
            case PLACE_ONE:
            case PICKUP_ALL:
            case PICKUP_ONE:
            case PICKUP_HALF:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns the title only when it names enabled InventoryData, so null means this is not one of
     * the plugin's GUIs and every handler here ignores it.
     */
    private String getInventoryTitle(Inventory inventory){
        if(inventory==null)
            return null;
        if(inventory.getTitle()==null)
            return null;
        InventoryData data=dataManager.getInventoryData(inventory.getTitle());
        if(data==null){
            return null;
        }
        if(!data.isEnable()){
            return null;
        }
        return inventory.getTitle();
    }


}
