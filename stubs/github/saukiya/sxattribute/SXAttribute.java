// Stand-in for the attribute plugin SX-Attribute: its API and attribute manager read the items they
// are given, keep the data set per class and player, and print each player's summed attributes.
package github.saukiya.sxattribute;

import github.saukiya.sxattribute.data.PreLoadItem;
import github.saukiya.sxattribute.data.attribute.SXAttributeData;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SXAttribute {
    private static final Api API = new Api();
    private static final AttributeManager ATTRIBUTE_MANAGER = new AttributeManager();

    public static Api getApi() {
        return API;
    }

    public static AttributeManager getAttributeManager() {
        return ATTRIBUTE_MANAGER;
    }

    public static class Api {
        private final Map<UUID, Map<Class<?>, SXAttributeData>> apiData = new ConcurrentHashMap<>();

        public int getEntityLevel(Player player) {
            return player.getLevel();
        }

        /** The number of the item's lore line "Level: N", 0 without one. */
        public int getItemLevel(ItemStack item) {
            List<String> lore = item.getItemMeta() == null ? null : item.getItemMeta().getLore();
            if (lore != null) {
                for (String line : lore) {
                    if (line.matches("Level: *[0-9]+")) {
                        return Integer.parseInt(line.substring(6).trim());
                    }
                }
            }
            return 0;
        }

        public SXAttributeData getItemData(Player player, Object type, ItemStack... items) {
            SXAttributeData data = new SXAttributeData();
            for (ItemStack item : items) {
                data.addItem(item);
            }
            return data;
        }

        public void setEntityAPIData(Class<?> source, UUID uuid, SXAttributeData data) {
            apiData.computeIfAbsent(uuid, key -> new ConcurrentHashMap<>()).put(source, data);
        }

        public void updateStats(Player player) {
            print(player, "stats");
        }

        public void updateHandData(Player player) {
            print(player, "hand data");
        }

        public void updateData(Player player) {
            print(player, "data");
        }

        private void print(Player player, String what) {
            SXAttributeData sum = new SXAttributeData();
            apiData.getOrDefault(player.getUniqueId(), new ConcurrentHashMap<>()).values().forEach(sum::add);
            Bukkit.getServer().print("[SX-Attribute] " + what + " of " + player.getName() + " updated "
                    + (Bukkit.isPrimaryThread() ? "on the main thread" : "off the main thread") + ": " + sum);
        }
    }

    public static class AttributeManager {
        public SXAttributeData loadItemData(boolean entity, Player player, List<PreLoadItem> items) {
            SXAttributeData data = new SXAttributeData();
            items.forEach(item -> data.addItem(item.getItem()));
            return data;
        }
    }
}
