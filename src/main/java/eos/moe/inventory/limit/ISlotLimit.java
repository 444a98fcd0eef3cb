/*
 * Check run before an item is placed in a slot; InventoryListener treats false or a thrown
 * exception as a refusal.
 */
package eos.moe.inventory.limit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface ISlotLimit {
    boolean execute(Player player, ItemStack itemStack, String inventory,String limitString) throws Exception;
}
