// Stand-in for Bukkit's InventoryView of a Bukkit 1.12 server: the top inventory over the player's own.
// Raw slots count the top inventory first, then the player's 27 storage slots, then the hotbar.
// click and drag fire their event and, if no plugin cancels it, carry the action out as the game does.
package org.bukkit.inventory;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Bukkit's InventoryView is abstract and has no click or drag methods; here they stand in for the
 * client's actions.
 */
public class InventoryView {
    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public Player getPlayer() {
        return player;
    }

    /** The inventory that holds the raw slot, or null outside the window. */
    public Inventory getInventory(int rawSlot) {
        return rawSlot < 0 ? null : rawSlot < top.getSize() ? top : rawSlot < top.getSize() + 36 ? getBottomInventory() : null;
    }

    public int convertSlot(int rawSlot) {
        int slot = rawSlot - top.getSize();
        return slot < 0 ? rawSlot : slot < 27 ? slot + 9 : slot - 27;
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        getInventory(rawSlot).setItem(convertSlot(rawSlot), item);
    }

    /** Returns false when a plugin cancelled the click. */
    public boolean click(int rawSlot, InventoryAction action) {
        InventoryClickEvent event = new InventoryClickEvent(this, rawSlot, action);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || getInventory(rawSlot) == null) {
            return !event.isCancelled();
        }
        ItemStack current = getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        switch (action) {
            case PICKUP_ALL:
            case PICKUP_HALF:
            case PICKUP_ONE:
                if (current != null) {
                    int amount = current.getAmount();
                    player.setItemOnCursor(take(current, action == InventoryAction.PICKUP_ALL ? amount : action == InventoryAction.PICKUP_ONE ? 1 : (amount + 1) / 2));
                    setItem(rawSlot, current.getAmount() > 0 ? current : null);
                }
                break;
            case PLACE_ALL:
            case PLACE_ONE:
                if (cursor != null) {
                    int amount = action == InventoryAction.PLACE_ALL ? cursor.getAmount() : 1;
                    if (current == null) {
                        setItem(rawSlot, take(cursor, amount));
                    } else if (current.isSimilar(cursor)) {
                        amount = Math.min(amount, current.getMaxStackSize() - current.getAmount());
                        current.setAmount(current.getAmount() + take(cursor, amount).getAmount());
                    }
                    player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
                }
                break;
            case SWAP_WITH_CURSOR:
                setItem(rawSlot, cursor);
                player.setItemOnCursor(current);
                break;
            case MOVE_TO_OTHER_INVENTORY:
                if (current != null) {
                    Inventory other = getInventory(rawSlot) == top ? getBottomInventory() : top;
                    setItem(rawSlot, other.addItem(current).get(0));
                }
                break;
            case DROP_ALL_SLOT:
                if (current != null) {
                    player.getWorld().dropItem(player.getLocation(), current);
                    setItem(rawSlot, null);
                }
                break;
            // Other actions, such as HOTBAR_SWAP, PLACE_SOME, COLLECT_TO_CURSOR or DROP_ONE_SLOT,
            // fire the event but change nothing here, while the game carries them out.
            default:
                break;
        }
        return true;
    }

    /** Spreads the item evenly over the empty slots dragged over; returns false when cancelled. */
    public boolean drag(Set<Integer> rawSlots, ItemStack item) {
        player.setItemOnCursor(item);
        InventoryDragEvent event = new InventoryDragEvent(this, rawSlots);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        // The game also adds to slots holding a similar stack and, on a right-button drag, places
        // one item per slot; this stub fills empty slots only, with an even share each.
        int each = Math.max(1, item.getAmount() / rawSlots.size());
        for (int rawSlot : rawSlots) {
            if (getInventory(rawSlot) != null && getItem(rawSlot) == null && item.getAmount() > 0) {
                setItem(rawSlot, take(item, Math.min(each, item.getAmount())));
            }
        }
        player.setItemOnCursor(item.getAmount() > 0 ? item : null);
        return true;
    }

    private static ItemStack take(ItemStack from, int amount) {
        ItemStack part = from.clone();
        part.setAmount(amount);
        from.setAmount(from.getAmount() - amount);
        return part;
    }
}
