// Stand-in for Bukkit's Event of a Bukkit 1.12 server.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
