package eos.moe.inventory.util;

import com.google.gson.Gson;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Util {

    /**
     * The JSON of the whole config, items included in the map form they are saved in.
     */
    public static String yamlToJson(YamlConfiguration yaml) {
        return new Gson().toJson((Object) new org.yaml.snakeyaml.Yaml().load(yaml.saveToString()));
    }

    public static void setItemName(ItemStack itemStack, String name) {
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(name);
        itemStack.setItemMeta(meta);
    }
}
