// Stand-in for Bukkit's Listener of a Bukkit 1.12 server.
package org.bukkit.event;

public interface Listener {
}
