// Stand-in for Bukkit's ItemStack of a Bukkit 1.12 server. In YAML it is kept as the map a server
// writes ("==: org.bukkit.inventory.ItemStack").
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public int getMaxStackSize() {
        // Fixed at 64 here, while Bukkit returns the material's limit, such as 1 for tools or 16
        // for ender pearls.
        return 64;
    }

    /** A copy of the meta, as a server hands it; null for air. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || itemMeta.equals(new ItemMeta()) ? null : itemMeta.clone();
        return true;
    }

    /** Equal but for the amount. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && type == stack.type && durability == stack.durability && Objects.equals(meta, stack.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack stack = new ItemStack(type, amount, durability);
        stack.meta = meta == null ? null : meta.clone();
        return stack;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Bukkit's serialize leaves the "==" key out, adding it only when writing YAML; this stub
        // puts it into the map itself.
        map.put("==", "org.bukkit.inventory.ItemStack");
        map.put("type", type.name());
        if (durability != 0) {
            map.put("damage", (int) durability);
        }
        if (amount != 1) {
            map.put("amount", amount);
        }
        if (meta != null) {
            Map<String, Object> metaMap = new LinkedHashMap<>();
            metaMap.put("==", "ItemMeta");
            metaMap.put("meta-type", "UNSPECIFIC");
            if (meta.hasDisplayName()) {
                metaMap.put("display-name", meta.getDisplayName());
            }
            if (meta.getLore() != null) {
                metaMap.put("lore", meta.getLore());
            }
            map.put("meta", metaMap);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack stack = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
                map.containsKey("amount") ? ((Number) map.get("amount")).intValue() : 1,
                map.containsKey("damage") ? ((Number) map.get("damage")).shortValue() : 0);
        Object metaMap = map.get("meta");
        if (metaMap instanceof Map) {
            ItemMeta itemMeta = new ItemMeta();
            Object name = ((Map<?, ?>) metaMap).get("display-name");
            itemMeta.setDisplayName(name == null ? null : name.toString());
            itemMeta.setLore((List<String>) ((Map<?, ?>) metaMap).get("lore"));
            stack.setItemMeta(itemMeta);
        }
        return stack;
    }

    /** The console's form: MATERIAL[:damage][ xAmount][ "name"][|lore line]..., or "-" for none. */
    public static String describe(ItemStack stack) {
        return stack == null || stack.type == Material.AIR ? "-" : stack.toString();
    }

    @Override
    public String toString() {
        // Bukkit's toString gives a form like ItemStack{STONE x 1}; this stub prints the console
        // form described above.
        StringBuilder text = new StringBuilder(type.name());
        if (durability != 0) {
            text.append(':').append(durability);
        }
        if (amount != 1) {
            text.append(" x").append(amount);
        }
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(meta.getDisplayName()).append('"');
        }
        if (meta != null && meta.getLore() != null) {
            meta.getLore().forEach(line -> text.append('|').append(line));
        }
        return text.toString();
    }
}
