// Stand-in for Bukkit's BukkitScheduler of a Bukkit 1.12 server: sync tasks run on the main thread
// at a later tick, async ones on other threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Server-Async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    /**
     * Bukkit's scheduling methods return a BukkitTask; these return nothing, so a single task
     * cannot be cancelled.
     */
    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay)));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Starts at once on the pool, where Bukkit starts an async task at the next tick;
        // cancelTasks never stops it here.
        async.execute(() -> run(plugin, task));
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** One tick of the main thread: runs the sync tasks that are due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.tick <= currentTick && due.add(task));
        }
        due.forEach(task -> run(task.plugin, task.runnable));
    }

    public void shutdown() {
        async.shutdown();
    }

    private static void run(Plugin plugin, Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            Bukkit.getServer().getLogger().log(Level.WARNING, "Task of " + plugin.getName() + " generated an exception", e);
        }
    }

    private static class Task {
        final Plugin plugin;
        final Runnable runnable;
        final long tick;

        Task(Plugin plugin, Runnable runnable, long tick) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.tick = tick;
        }
    }
}
