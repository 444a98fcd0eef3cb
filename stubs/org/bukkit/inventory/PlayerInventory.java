// Stand-in for Bukkit's PlayerInventory of a Bukkit 1.12 server: 36 slots, the hotbar first.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    private final Player holder;

    public PlayerInventory(Player holder) {
        super(36, "container.inventory");
        this.holder = holder;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = super.addItem(stacks);
        for (int i = 0; i < stacks.length; i++) {
            if (!leftover.containsKey(i)) {
                // Bukkit sends no message here; this reports each stack stored in full.
                holder.sendView("gets " + stacks[i] + " in the own inventory");
            }
        }
        return leftover;
    }
}
