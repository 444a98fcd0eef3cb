/*
 * Slot limit that passes only when the player holds the permission node given as the limit string;
 * the item and inventory are ignored.
 */
package eos.moe.inventory.limit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class PermissionLimit implements ISlotLimit {
    @Override
    public boolean execute(Player player, ItemStack itemStack, String inventory,String limitString) throws Exception {
        return player.hasPermission(limitString);
    }
}
