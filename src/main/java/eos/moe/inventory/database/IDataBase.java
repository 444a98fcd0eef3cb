/*
 * Contract for storing one YAML document per player and inventory: reads answer through Callback
 * with onResult or onFail, while writes, deletes and close return nothing.
 */
package eos.moe.inventory.database;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public interface IDataBase {
    
    void createFolder(String inventory);

    void getData(Player player, String inventory, Callback<YamlConfiguration> callback);

    void setData(Player player, String inventory, YamlConfiguration yaml);

    void deleteData(Player player, String inventory);

    default void close() { }

    interface Callback<T> {
        void onResult(T result);

        void onFail();
    }
}
