// Stand-in for the Bukkit 1.12 server's own class, in the versioned package that the plugin reads its
// version from; its main is the start: it loads the stand-in plugins, then the plugins on the classpath,
// ticks the main thread 20 times a second and reads console lines until "stop" or the end of input.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer extends Server {
    private static final String END = "\u0000end";
    private static final List<String> PLAYER_LINES = Arrays.asList("op", "perm", "level", "click", "drag", "close");

    public CraftServer(File folder, PrintStream out) {
        super(folder, out);
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File("."), new PrintStream(System.out, true, "UTF-8"));
        server.start(args);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            try {
                if (line != null && (line.equals(END) || !server.console(line))) {
                    break;
                }
            } catch (RuntimeException e) {
                server.print("Could not carry out '" + line + "': " + e);
            }
            if (System.nanoTime() >= nextTick) {
                server.tick();
                nextTick += 50_000_000L;
            }
        }
        server.stop();
        System.exit(0);
    }

    /**
     * Loads DragonArmourers and PlaceholderAPI, the optional stand-ins named (AttributePlus,
     * SX-Attribute, or SX-Attribute:KunSs for the edition that KunSs wrote), then the plugins on the
     * classpath, and enables them.
     */
    public void start(String... optionalPlugins) throws Exception {
        Bukkit.setServer(this);
        loadPlugin(new PluginDescriptionFile("DragonArmourers", StandInPlugin.class.getName()));
        loadPlugin(new PluginDescriptionFile("PlaceholderAPI", StandInPlugin.class.getName()));
        for (String name : optionalPlugins) {
            String[] nameAndAuthor = name.split(":", 2);
            loadPlugin(new PluginDescriptionFile(nameAndAuthor[0], StandInPlugin.class.getName(),
                    Arrays.copyOfRange(nameAndAuthor, 1, nameAndAuthor.length)));
        }
        loadPlugins();
        enablePlugins();
    }

    /** Carries out one console line; returns false for "stop". */
    public boolean console(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].isEmpty()) {
            return true;
        }
        if (words[0].endsWith(":") && words.length > 1) {
            Player player = player(words[0].substring(0, words[0].length() - 1));
            if (player != null) {
                dispatchCommand(player, line.trim().substring(words[0].length()).trim());
            }
            return true;
        }
        Player player = PLAYER_LINES.contains(words[0]) && words.length > 1 ? player(words[1]) : null;
        switch (words[0]) {
            case "stop":
                return false;
            case "join":
                join(words[1]);
                break;
            case "op":
                if (player != null) {
                    player.setOp(true);
                }
                break;
            case "perm":
                if (player != null) {
                    player.addPermission(words[2]);
                }
                break;
            case "level":
                if (player != null) {
                    player.setLevel(Integer.parseInt(words[2]));
                }
                break;
            case "click":
                if (player != null) {
                    String[] parts = line.trim().split(" +", 5);
                    if (parts.length > 4) {
                        player.setItemOnCursor(parseItem(parts[4]));
                    }
                    InventoryView view = player.getOpenInventory();
                    int rawSlot = Integer.parseInt(parts[2]);
                    boolean done = view.click(rawSlot, InventoryAction.valueOf(parts[3]));
                    player.sendView("click " + rawSlot + " " + parts[3] + (done ? " done" : " cancelled") + ": slot "
                            + ItemStack.describe(view.getItem(rawSlot)) + ", cursor " + ItemStack.describe(player.getItemOnCursor()));
                }
                break;
            case "drag":
                if (player != null) {
                    String[] parts = line.trim().split(" +", 4);
                    Set<Integer> rawSlots = Arrays.stream(parts[2].split(",")).map(Integer::valueOf).collect(Collectors.toCollection(LinkedHashSet::new));
                    InventoryView view = player.getOpenInventory();
                    boolean done = view.drag(rawSlots, parseItem(parts[3]));
                    player.sendView("drag " + parts[2] + (done ? " done" : " cancelled") + ": slots "
                            + rawSlots.stream().map(slot -> ItemStack.describe(view.getItem(slot))).collect(Collectors.joining(", "))
                            + ", cursor " + ItemStack.describe(player.getItemOnCursor()));
                }
                break;
            case "close":
                if (player != null) {
                    player.closeInventory();
                }
                break;
            default:
                dispatchCommand(getConsoleSender(), line.trim());
        }
        return true;
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            print("No player " + name + " is online");
        }
        return player;
    }

    /** MATERIAL[:damage][|lore line]... */
    public static ItemStack parseItem(String text) {
        String[] parts = text.split("\\|");
        String[] typeAndDamage = parts[0].trim().split(":");
        ItemStack item = new ItemStack(Material.valueOf(typeAndDamage[0].toUpperCase()), 1,
                typeAndDamage.length > 1 ? Short.parseShort(typeAndDamage[1]) : 0);
        if (parts.length > 1) {
            ItemMeta meta = item.getItemMeta();
            meta.setLore(Arrays.asList(parts).subList(1, parts.length));
            item.setItemMeta(meta);
        }
        return item;
    }

    /** A plugin that the server only knows by its name and authors; its API classes do its work. */
    public static class StandInPlugin extends JavaPlugin {
    }
}
