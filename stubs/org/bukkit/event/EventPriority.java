// Stand-in for Bukkit's EventPriority of a Bukkit 1.12 server: handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
