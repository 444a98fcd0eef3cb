/*
 * Plugin entry point. On enable it writes default resources and creates the DataManager, which
 * picks storage and loads screens. It then registers listeners, adding attribute hooks only when
 * the matching plugin is enabled and the config allows it, and loads slot-limit scripts into
 * slotLimitMap under lower-case names. The single command handles reload, open and test, and
 * otherwise treats the first argument as a screen name for the sending player. dataManager must
 * exist before the listeners that take it are built, and the script engine is set up before
 * scripts are loaded.
 */
package eos.moe.inventory;

import eos.moe.inventory.limit.ISlotLimit;
import eos.moe.inventory.limit.ScriptLimit;
import eos.moe.inventory.listener.InventoryListener;
import eos.moe.inventory.listener.PlayerListener;
import eos.moe.inventory.listener.SkinListener;
import eos.moe.inventory.listener.attribute.AttributePlusHook;
import eos.moe.inventory.listener.attribute.SXAttributeHook;
import eos.moe.inventory.listener.attribute.SXAttributeHook_KunSs;
import eos.moe.inventory.util.PacketUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class DragonInventory extends JavaPlugin {
    /**
     * Set at the start of onEnable; null before the plugin is enabled.
     */
    private static DragonInventory instance;
    private HashMap<String, ISlotLimit> slotLimitMap = new HashMap<>();  //槽位限制Map<脚本名, 限制>
    private DataManager dataManager;
    public boolean PluginClose = false;

    @Override
    public void onEnable() {
        instance = this;
        saveResources();
        dataManager = new DataManager(this);

        registerListener(new InventoryListener(this, dataManager));
        registerListener(new PlayerListener(this, dataManager));

        PluginManager pluginManager = Bukkit.getPluginManager();

        // The default of true means a missing key still turns the hook on when the plugin is
        // present.
        if (pluginManager.isPluginEnabled("AttributePlus") && getConfig().getBoolean("AttributePlus", true)) {
            getLogger().info("已兼容AP属性插件");
            registerListener(new AttributePlusHook(this, dataManager));
        }
        if (pluginManager.isPluginEnabled("SX-Attribute") && getConfig().getBoolean("SX-Attribute", true)) {
            // The author list of the installed plugin picks which of the two hooks is registered;
            // at most one of them is registered.
            if (pluginManager.getPlugin("SX-Attribute").getDescription().getAuthors().contains("KunSs")) {
                getLogger().info("已兼容重置版SX属性插件");
                registerListener(new SXAttributeHook_KunSs(this, dataManager));
            } else {
                getLogger().info("已兼容SX属性插件");
                registerListener(new SXAttributeHook(this, dataManager));
            }
        }
        registerListener(new SkinListener(this, dataManager));

        // Initialised before loadScripts, because that method constructs ScriptLimit instances.
        ScriptLimit.initScriptEngine();
        loadScripts();
    }

    @Override
    public void onDisable() {
        // Closes the storage backend that DataManager picked at startup.
        dataManager.getDB().close();
    }

    public void saveResources() {
        // Written only when absent, so an edited config is kept.
        if (!new File(getDataFolder(), "config.yml").exists()) {
            saveDefaultConfig();
        }
        // mkdirs is true only when it created the folder, so sample scripts are copied only on
        // first run; an existing empty folder gets none.
        if (new File(getDataFolder(), "LimitScript").mkdirs()) {
            saveResource("LimitScript\\compare.js", false);
            saveResource("LimitScript\\lore.js", false);
            saveResource("LimitScript\\permission.js", false);
            saveResource("LimitScript\\skin.js", false);
        }
        // Same rule: sample screens are copied only when the folder is newly created.
        if (new File(getDataFolder(), "Inventory").mkdirs()) {
            saveResource("Inventory\\shili.yml", false);
            saveResource("Inventory\\shizhuang.yml", false);
        }
    }

    public void loadScripts() {
        slotLimitMap.clear();
        File folder = new File(getDataFolder(), "LimitScript");
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                // Name up to the last dot, so "lore.js" becomes "lore". A file with no dot gives
                // an empty name, but it is then skipped, since it matches neither extension.
                String scriptName = file.getName().substring(0, Math.max(0, file.getName().lastIndexOf(".")));
                // ".dynamic" files are given to ScriptLimit as a File, ".js" files as their text,
                // and any other extension is ignored.
                if (file.getName().endsWith(".dynamic")) {
                    registerSlotLimit(scriptName, new ScriptLimit(this, file));
                } else if (file.getName().endsWith(".js")) {  //标准js限制脚本
                    try {
                        registerSlotLimit(scriptName, new ScriptLimit(this, readFile(file)));
                        getLogger().info(ChatColor.GREEN + "载入脚本文件: " + file.getName());
                    } catch (IOException e) {
                        // A failed read is logged, and the remaining scripts still load.
                        getLogger().info("§c[错误] 载入js文件 " + file.getName() + " 出现了错误");
                    }
                }
            }
        }
    }

    public String readFile(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        return load(reader);
    }

    public String load(Reader reader) throws IOException {
        // Lines are joined with '\n', so CRLF files are normalised and the last line also ends in
        // '\n'. Closing in finally also closes the wrapped stream.
        BufferedReader bufferedReader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        StringBuilder out = new StringBuilder();
        String tempStr;
        try {
            while ((tempStr = bufferedReader.readLine()) != null) {
                out.append(tempStr);
                out.append('\n');
            }
        } finally {
            bufferedReader.close();
        }
        return out.toString();
    }

    public void registerSlotLimit(String name, ISlotLimit slotLimit) {
        // Lower-casing makes "Lore.js" and "lore.js" share a key, and the later one registered
        // wins.
        slotLimitMap.put(name.toLowerCase(), slotLimit);
    }

    public void registerListener(Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String alias, String[] args) {
        // With no arguments the code drops to the unknown-command message.
        if (args.length > 0) {
            switch (args[0].toLowerCase()) {
                case "reload": {  //重载
                    if (sender.isOp()) {
                        // Client caches are cleared before loadInventorys sends fresh screen
                        // packets to every online player.
                        PacketUtil.sendClearAllPlayerClientData();  //让客户端清除缓存
                        dataManager.loadInventorys();  //重新读取背包清单, 刷新客户端缓存

                        loadScripts();  //重新读取js文件

                        sender.sendMessage("已重载完成");
                        return true;
                    }
                    break;
                }

                case "open": {
                    if (args.length >= 3) {
                        if (sender.isOp()) {
                            // Uses the overload without a permission check, since an op is opening
                            // it for the target.
                            Player toWhom = Bukkit.getPlayer(args[1]);
                            if (toWhom != null && toWhom.isOnline()) {
                                dataManager.openInventory(toWhom, args[2]);
                            } else {
                                sender.sendMessage("[DragonInventory]玩家" + args[1] + "不在线，无法打开" + args[2] + "界面");
                            }
                            return true;
                        }
                    }
                    break;
                }
                case "test": {
                    if (sender.isOp() && args.length >= 3 && sender instanceof Player) {
                        String title = args[1].replace("&", "§");
                        // Rows times 9 gives the size, so 3 becomes 27 slots; a non-numeric value
                        // throws NumberFormatException.
                        int line = Integer.parseInt(args[2]);
                        Player player = (Player) sender;
                        player.openInventory(Bukkit.createInventory(null, line * 9, title));
                        return true;
                    }
                    break;
                }
                // Players open the named screen with a permission check; non-player senders leave
                // the switch and get the unknown-command message.
                default: {
                    if (sender instanceof Player) {
                        // Null only when onEnable stopped before the manager was created.
                        if (dataManager == null) {
                            sender.sendMessage("插件启动阶段未能成功连接数据库");
                        } else {
                            dataManager.openInventory((Player) sender, args[0], true);
                        }
                        return true;
                    }
                }
            }
        }

        sender.sendMessage("[DragonInventory]未知指令");
        return true;
    }

    public HashMap<String, ISlotLimit> getSlotLimitMap() {
        return slotLimitMap;
    }

    public static DragonInventory getInstance() {
        return instance;
    }

    public DataManager getDataManager() {
        return dataManager;
    }
}
