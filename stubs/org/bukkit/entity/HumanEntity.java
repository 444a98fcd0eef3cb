// Stand-in for Bukkit's HumanEntity of a Bukkit 1.12 server.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class HumanEntity extends CommandSender {
    public HumanEntity(String name) {
        super(name, false);
    }
}
