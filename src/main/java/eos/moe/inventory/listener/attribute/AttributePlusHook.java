/*
 * Pushes the lore of every stored attribute item to the AttributePlus API on the main thread,
 * merging all lines into one list.
 */
package eos.moe.inventory.listener.attribute;

import eos.moe.inventory.DataManager;
import eos.moe.inventory.DragonInventory;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.serverct.ersha.jd.AttributeAPI;

public class AttributePlusHook extends AbstractListener {

    public AttributePlusHook(DragonInventory plugin, DataManager dataManager) {
        super(plugin, dataManager);
    }

    @Override
    protected void update(Player player) {
        run(() -> {
            List<String> lores = getPlayerItems(player).stream()
                    .map(AbstractListener::getItemLore)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            // All lines go under the single source name "dragoninventory"; with no items or no
            // lore the list is empty.
            AttributeAPI.addAttribute(player, "dragoninventory", lores);
        });
    }

}
