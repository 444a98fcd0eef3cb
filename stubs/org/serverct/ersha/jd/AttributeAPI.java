// Stand-in for the attribute plugin AttributePlus: it keeps each player's attribute lines per key and
// prints them.
package org.serverct.ersha.jd;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AttributeAPI {
    private static final Map<UUID, Map<String, List<String>>> ATTRIBUTES = new ConcurrentHashMap<>();

    public static void addAttribute(Player player, String key, List<String> lines) {
        ATTRIBUTES.computeIfAbsent(player.getUniqueId(), uuid -> new ConcurrentHashMap<>()).put(key, lines);
        Bukkit.getServer().print("[AttributePlus] " + player.getName() + " " + key + ": " + lines);
    }
}
