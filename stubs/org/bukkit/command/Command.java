// Stand-in for Bukkit's Command of a Bukkit 1.12 server: a command that a plugin.yml declares.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
