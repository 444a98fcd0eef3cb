/*
 * Rebuilds a player's SX-Attribute data from the stored items on the main thread, then asks the
 * API to refresh the player's stats and hand data.
 */
package eos.moe.inventory.listener.attribute;

import eos.moe.inventory.DataManager;
import eos.moe.inventory.DragonInventory;

import github.saukiya.sxattribute.SXAttribute;
import github.saukiya.sxattribute.data.attribute.SXAttributeData;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SXAttributeHook extends AbstractListener {

    public SXAttributeHook(DragonInventory plugin, DataManager dataManager) {
        super(plugin, dataManager);
    }

    @Override
    protected void update(Player player) {
        run(() -> {
            SXAttributeData sxData = new SXAttributeData();
            final int level = SXAttribute.getApi().getEntityLevel(player);
            // Items above the player's level are skipped: at entity level 10, an item of level 12
            // is dropped while one of level 10 is kept; each remaining item is read on its own and
            // added into one combined data object.
            getPlayerItems(player).stream()
                    .filter(item -> level >= SXAttribute.getApi().getItemLevel(item))
                    .map(item -> SXAttribute.getApi().getItemData(player, null, new ItemStack[]{item}))
                    .forEach(sxData::add);
            // The data is stored under this class and the player's UUID before the stat and hand
            // refreshes run.
            SXAttribute.getApi().setEntityAPIData(SXAttributeHook.class, player.getUniqueId(), sxData);
            SXAttribute.getApi().updateStats(player);
            SXAttribute.getApi().updateHandData(player);
        });
    }

}
