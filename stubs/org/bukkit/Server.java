// Stand-in for a Bukkit 1.12 server (the host program): it loads the plugins that plugin.yml files on
// the classpath declare, enables them after those they depend on, holds the online players, hands
// commands to the plugin that declares them, and prints what a player would see.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A class, not Bukkit's interface: it loads plugins itself from plugin.yml files, enables them in
 * dependency order, keeps players by lower-case name and prints logs and messages to one stream.
 */
public class Server {
    private final File folder;
    private final PrintStream out;
    private final Logger logger;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final World world = new World("world");
    private final CommandSender console = new CommandSender("CONSOLE", true);
    private final Thread mainThread = Thread.currentThread();

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.logger = createLogger("Server");
    }

    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public Collection<Player> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    public Player getPlayer(String name) {
        // Only an exact name, case aside, is found; Bukkit's getPlayer also matches a name prefix.
        return players.get(name.toLowerCase());
    }

    /** Loads a plugin whose main class is given, under the name and authors given. */
    public void loadPlugin(PluginDescriptionFile description) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins" + File.separator + description.getName()), createLogger(description.getName()));
        pluginManager.addPlugin(plugin);
    }

    /** Loads each plugin that a plugin.yml on the classpath declares. */
    public void loadPlugins() throws Exception {
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            try (InputStream in = url.openStream()) {
                loadPlugin(new PluginDescriptionFile(in));
            }
        }
    }

    /** Enables each plugin after those it depends on; one whose depend is missing stays off. */
    public void enablePlugins() {
        List<JavaPlugin> waiting = new ArrayList<>(pluginManager.getPlugins());
        boolean progress = true;
        while (progress) {
            progress = false;
            for (JavaPlugin plugin : new ArrayList<>(waiting)) {
                List<String> before = new ArrayList<>(plugin.getDescription().getDepend());
                before.addAll(plugin.getDescription().getSoftDepend());
                if (before.stream().allMatch(name -> pluginManager.getPlugin(name) == null || !waiting.contains(pluginManager.getPlugin(name)))) {
                    waiting.remove(plugin);
                    progress = true;
                    if (plugin.getDescription().getDepend().stream().allMatch(pluginManager::isPluginEnabled)) {
                        pluginManager.enablePlugin(plugin);
                    } else {
                        logger.severe("Could not load " + plugin.getName() + ": missing dependency " + plugin.getDescription().getDepend());
                    }
                }
            }
        }
    }

    public Player join(String name) {
        Player player = new Player(name, world);
        players.put(name.toLowerCase(), player);
        print("[" + name + "] joins (" + player.getUniqueId() + ")");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Hands the command line to the plugin whose plugin.yml declares it; its exception goes to the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String label = words[0].toLowerCase();
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            // Only the label as declared is matched, with no aliases and no permission check, both
            // of which Bukkit's plugin commands apply.
            if (plugin.isEnabled() && plugin.getDescription().getCommands().containsKey(label)) {
                try {
                    // The boolean that onCommand returns is ignored, so no usage message is sent
                    // on false as Bukkit sends it.
                    plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
                } catch (Throwable e) {
                    sender.sendMessage("An internal error occurred while attempting to perform this command");
                    logger.log(java.util.logging.Level.SEVERE, "Exception executing command '" + label + "' in plugin " + plugin.getName(), e);
                }
                return true;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public void tick() {
        scheduler.tick();
    }

    /** Disables the plugins, last enabled first, while the players are still online. */
    public void stop() {
        List<JavaPlugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        plugins.forEach(pluginManager::disablePlugin);
        scheduler.shutdown();
        players.values().forEach(player -> player.setOnline(false));
        players.clear();
        print("Server stopped");
    }

    private Logger createLogger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringWriter text = new StringWriter();
                text.append('[').append(record.getLevel().getName()).append("] [").append(name).append("] ").append(record.getMessage());
                if (record.getThrown() != null) {
                    text.append(System.lineSeparator());
                    record.getThrown().printStackTrace(new PrintWriter(text));
                }
                print(text.toString().trim());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }
}
