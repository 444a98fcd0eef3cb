/*
 * Stores each player's per-inventory YAML as a file named by the player's UUID under
 * PlayerData/<inventory> in the plugin data folder. Every method runs synchronously on the
 * caller's thread, so getData's callback fires before it returns, and the inventory name is used
 * as given, not lowercased.
 */
package eos.moe.inventory.database;

import eos.moe.inventory.DragonInventory;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Yaml implements IDataBase{
    private DragonInventory plugin;

    public Yaml(DragonInventory plugin) {
        this.plugin = plugin;
    }

    @Override
    public void createFolder(String inventory) {
        new File(plugin.getDataFolder(), "PlayerData" + File.separator + inventory).mkdirs();
    }

    @Override
    public void getData(Player player, String inventory, Callback<YamlConfiguration> callback) {
        createFolder(inventory);
        File file = getDataFile(player, inventory);
        YamlConfiguration yaml = new YamlConfiguration();
        // A missing file yields an empty configuration through onResult; only a load error reaches
        // onFail.
        if (!file.exists()) {
            callback.onResult(yaml);
        } else {
            try {
                yaml.load(file);
                callback.onResult(yaml);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail();
            }
        }
    }

    @Override
    public void setData(Player player, String inventory, YamlConfiguration yaml) {
        try {
            createFolder(inventory);
            File file = getDataFile(player, inventory);
            yaml.save(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteData(Player player, String inventory) {
        createFolder(inventory);
        File file = getDataFile(player, inventory);
        // The result of delete is ignored, so deleting data that was never saved does nothing.
        file.delete();
    }

    public File getDataFile(Player player, String inventory) {
        return new File(plugin.getDataFolder(), "PlayerData" + File.separator + inventory + File.separator + player.getUniqueId().toString() + ".yml");
    }
}
