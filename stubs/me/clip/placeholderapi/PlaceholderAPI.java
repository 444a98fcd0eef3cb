// Stand-in for PlaceholderAPI: the player's name and level placeholders.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public class PlaceholderAPI {
    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName()).replace("%player_level%", String.valueOf(player.getLevel()));
    }
}
