// Stand-in for the attribute plugin SX-Attribute: an item handed to the attribute manager.
package github.saukiya.sxattribute.data;

import org.bukkit.inventory.ItemStack;

public class PreLoadItem {
    private final ItemStack item;

    public PreLoadItem(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}
