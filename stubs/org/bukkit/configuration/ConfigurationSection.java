// Stand-in for Bukkit's ConfigurationSection of a Bukkit 1.12 server: keys in file order, paths joined
// by '.', nested sections, and items read back from their "==" maps.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * A class with no defaults or parent, unlike Bukkit's ConfigurationSection interface and
 * MemorySection: a missing path gives the given default or null, never a default configuration's
 * value.
 */
public class ConfigurationSection {
    private final String name;
    private final Map<String, Object> map = new LinkedHashMap<>();

    public ConfigurationSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> getKeys(boolean deep) {
        // deep is ignored, so only this section's own keys come back, where Bukkit with true also
        // lists nested paths.
        return new LinkedHashSet<>(map.keySet());
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
        return child == null ? null : child.get(path.substring(dot + 1));
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        if (!(map.get(key) instanceof ConfigurationSection)) {
            map.put(key, new ConfigurationSection(key));
        }
        ((ConfigurationSection) map.get(key)).set(path.substring(dot + 1), value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                // Every element becomes text, null as "null"; Bukkit keeps only strings and
                // primitive wrappers.
                list.add(String.valueOf(element));
            }
        }
        return list;
    }

    public ItemStack getItemStack(String path) {
        return getItemStack(path, null);
    }

    public ItemStack getItemStack(String path, ItemStack def) {
        Object value = get(path);
        return value instanceof ItemStack ? (ItemStack) value : def;
    }

    /** Merges parsed YAML into this section: nested maps become sections, "==" maps items. */
    protected void load(Map<?, ?> values) {
        values.forEach((key, value) -> {
            String path = String.valueOf(key);
            if (value instanceof Map && ((Map<?, ?>) value).containsKey("==")) {
                map.put(path, ItemStack.deserialize((Map<?, ?>) value));
            } else if (value instanceof Map) {
                if (!(map.get(path) instanceof ConfigurationSection)) {
                    map.put(path, new ConfigurationSection(path));
                }
                ((ConfigurationSection) map.get(path)).load((Map<?, ?>) value);
            } else {
                map.put(path, value);
            }
        });
    }

    /** The plain maps that YAML writes. */
    protected Map<String, Object> toMap() {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> values.put(key, value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap()
                : value instanceof ItemStack ? ((ItemStack) value).serialize() : value));
        return values;
    }
}
