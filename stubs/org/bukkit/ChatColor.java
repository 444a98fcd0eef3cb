// Stand-in for Bukkit's ChatColor of a Bukkit 1.12 server: only the colours the plugin uses.
package org.bukkit;

public enum ChatColor {
    GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
