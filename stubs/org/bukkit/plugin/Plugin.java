// Stand-in for Bukkit's Plugin of a Bukkit 1.12 server.
package org.bukkit.plugin;

public interface Plugin {
    PluginDescriptionFile getDescription();

    String getName();

    boolean isEnabled();
}
