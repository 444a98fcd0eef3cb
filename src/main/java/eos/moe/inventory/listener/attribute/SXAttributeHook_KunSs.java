/*
 * Loads a player's stored items into SX-Attribute data on an async thread, through the attribute
 * manager rather than per-item reads, and applies it with a single update call.
 */
package eos.moe.inventory.listener.attribute;

import eos.moe.inventory.DataManager;
import eos.moe.inventory.DragonInventory;

import github.saukiya.sxattribute.SXAttribute;
import github.saukiya.sxattribute.data.PreLoadItem;
import github.saukiya.sxattribute.data.attribute.SXAttributeData;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class SXAttributeHook_KunSs extends AbstractListener {

    public SXAttributeHook_KunSs(DragonInventory plugin, DataManager dataManager) {
        super(plugin, dataManager);
    }

    @Override
    protected void update(Player player) {
        runAsync(() -> {
            // Each stack is wrapped as a preload item, and no level filter is applied here, unlike
            // the main-thread hook.
            List<PreLoadItem> items = getPlayerItems(player).stream().map(PreLoadItem::new).collect(Collectors.toList());
            SXAttributeData sxData = SXAttribute.getAttributeManager().loadItemData(false, player, items);
            // The key is the runtime class, so a subclass would store its data under its own key.
            SXAttribute.getApi().setEntityAPIData(getClass(), player.getUniqueId(), sxData);
            SXAttribute.getApi().updateData(player);
        });
    }

}
