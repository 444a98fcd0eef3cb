// Stand-in for Bukkit's PluginManager of a Bukkit 1.12 server: the loaded plugins, and the
// @EventHandler methods of their listeners, called by priority, LOWEST first.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return plugins.values();
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName());
        try {
            // Bukkit then fires PluginEnableEvent; this stub fires none.
            plugin.setEnabled(true);
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    /** Fires PluginDisableEvent, then onDisable, then drops the plugin's listeners and tasks. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getName());
        callEvent(new PluginDisableEvent(plugin));
        try {
            plugin.setEnabled(false);
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        synchronized (handlers) {
            handlers.removeIf(handler -> handler.plugin == plugin);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit refuses a listener of a plugin not yet enabled, throwing
        // IllegalPluginAccessException; this stub registers it anyway.
        synchronized (handlers) {
            // Bukkit also scans declared non-public methods; only public handler methods are found
            // here.
            for (Method method : listener.getClass().getMethods()) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    handlers.add(new RegisteredHandler(plugin, listener, method, annotation));
                }
            }
            handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
        }
    }

    /** A handler's exception is logged and the other handlers still run. */
    public void callEvent(Event event) {
        List<RegisteredHandler> snapshot;
        synchronized (handlers) {
            snapshot = new ArrayList<>(handlers);
        }
        for (RegisteredHandler handler : snapshot) {
            // The annotation's ignoreCancelled is not checked, so unlike Bukkit such a handler
            // still runs after an earlier one cancelled the event.
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                            + " to " + handler.plugin.getName(), cause);
                }
            }
        }
    }

    private static class RegisteredHandler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        RegisteredHandler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
        }
    }
}
