// Stand-in for Bukkit's CommandSender of a Bukkit 1.12 server: whoever types a command; an op holds
// every permission. What it is sent is printed behind its name.
package org.bukkit.command;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;
    private volatile boolean op;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }
}
