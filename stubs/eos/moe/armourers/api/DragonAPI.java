// Stand-in for the skin plugin DragonArmourers: an item's skin is named by its lore line "Skin: <name>";
// refreshing a player's skins asks the listeners for them and prints the result.
package eos.moe.armourers.api;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DragonAPI {
    public static String getItemSkinName(ItemStack item) {
        List<String> lore = item == null || item.getItemMeta() == null ? null : item.getItemMeta().getLore();
        if (lore != null) {
            for (String line : lore) {
                if (line.contains("Skin: ")) {
                    return line.substring(line.indexOf("Skin: ") + 6);
                }
            }
        }
        return null;
    }

    public static void updatePlayerSkin(Player player) {
        PlayerSkinUpdateEvent event = new PlayerSkinUpdateEvent(player, new ArrayList<>());
        Bukkit.getPluginManager().callEvent(event);
        Bukkit.getServer().print("[DragonArmourers] skins of " + player.getName() + ": " + event.getSkinList());
    }
}
