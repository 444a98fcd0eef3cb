// Stand-in for Bukkit's HandlerList of a Bukkit 1.12 server: each event type holds one; the stand-in
// PluginManager keeps the handlers itself.
package org.bukkit.event;

public class HandlerList {
}
