/*
 * Keeps per-player item data for a set of named screens, each defined by a YAML file in the
 * plugin's Inventory folder and held in inventorysMap. Items move between a storage backend,
 * chosen from the MySQL.Enable setting, and a per-player cache of (screen, slot id, item) tuples.
 * loadPlayerDatas fills the cache from storage. openInventory builds a Bukkit inventory straight
 * from storage, and saveInventory writes a given inventory back and refreshes the cache.
 * getPlayerAttributeItems and getPlayerSkinItems read only the cache, so they reflect the last
 * load or save. Screens must be loaded first, since every other method looks them up by name.
 */
package eos.moe.inventory;

import com.google.common.collect.Lists;

import eos.moe.inventory.data.InventoryData;
import eos.moe.inventory.database.IDataBase;
import eos.moe.inventory.database.MYSQL;
import eos.moe.inventory.database.Yaml;
import eos.moe.inventory.event.InventoryLoadedEvent;
import eos.moe.inventory.event.InventoryUpdateEvent;
import eos.moe.inventory.util.PacketUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class DataManager {
    private DragonInventory plugin;
    private IDataBase DB;
    /**
     * Keyed by file name without ".yml" and rebuilt from scratch on each loadInventorys call.
     */
    private HashMap<String, InventoryData> inventorysMap = new HashMap<>();
    /**
     * A player's inner map is created by loadPlayerDatas or lazily through putIfAbsent, so the
     * later get calls on it never return null.
     */
    private HashMap<UUID, HashMap<String, List<Tuple>>> playerStackCacheMap;  //玩家身上物品缓存Map<玩家UUID, Map<界面名, List<物品>>>

    public DataManager(DragonInventory plugin) {
        this.plugin = plugin;
        playerStackCacheMap = new HashMap<>();
        FileConfiguration config = plugin.getConfig();
        // A missing key reads as false, so the YAML backend is the default.
        boolean mysqlEnable = config.getBoolean("MySQL.Enable");
        if (mysqlEnable) {
            this.DB = new MYSQL(plugin);
        } else {
            this.DB = new Yaml(plugin);
        }
        // Screens are loaded here so inventorysMap is filled before any player method runs.
        loadInventorys();
    }

    public void loadPlayerDatas(Player player) {
        // Replaces any earlier cache for this player, so the loaded-event count below starts from
        // zero.
        playerStackCacheMap.put(player.getUniqueId(), new HashMap<>());  //给缓存Map分配内存
        inventorysMap.forEach((s, inventoryData) -> {
            // One storage read per screen; each result becomes that screen's list of cached
            // tuples.
            DB.getData(player, s, new IDataBase.Callback<YamlConfiguration>() {
                @Override
                public void onResult(YamlConfiguration yaml) {
                    // Each configured slot is read from "Items.<slotId>", and null or air results
                    // are dropped, so the list holds only real items.
                    List<Tuple> tupleList = inventoryData.getSlotsList()
                            .stream()
                            .map(slotData -> new Tuple(s, slotData.getSlotId(), yaml.getItemStack("Items." + slotData.getSlotId())))
                            .filter(tuple -> !isEmptyStack(tuple.getItemStack()))
                            .collect(Collectors.toList());
                    playerStackCacheMap.get(player.getUniqueId()).put(s, tupleList);
                    // The loaded event fires once the player's cache has an entry for every
                    // screen; with 3 screens, the third result triggers it. With no screens, no
                    // read happens and no event fires, and onFail adds no entry.
                    if (playerStackCacheMap.get(player.getUniqueId()).size() >= inventorysMap.size()) {
                        Bukkit.getPluginManager().callEvent(new InventoryLoadedEvent(player));
                    }
                }

                @Override
                public void onFail() {
                }
            });
        });
    }

    public void loadInventorys() {
        // Clearing first makes screens whose files were removed disappear on reload.
        inventorysMap.clear();
        // listFiles gives null when the folder is missing, which leaves the map empty.
        File[] files = new File(plugin.getDataFolder(), "Inventory").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isDirectory() && file.getName().endsWith(".yml")) {
                plugin.getLogger().info(ChatColor.GREEN + "载入界面: " + file.getName());

                // replace strips every ".yml" in the name, so "a.yml.yml" becomes "a".
                String inventoryName = file.getName().replace(".yml", "");
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                InventoryData inventoryData = new InventoryData(inventoryName, yaml);
                inventorysMap.put(inventoryName, inventoryData);
                //告诉每一个玩家重载客户端缓存
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Each loaded screen's packet is sent to every online player, so clients get
                    // the new definition without rejoining; 2 files and 5 players mean 10
                    // messages.
                    PacketUtil.sendPluginMessage(player, inventoryData.getPacketBytes());
                }
            }
        }
    }

    public InventoryData getInventoryData(String name) {
        return inventorysMap.get(name);
    }

    public void openInventory(Player player, String inventoryName) {
        openInventory(player, inventoryName, false);
    }

    public void openInventory(final Player player, final String inventoryName, boolean checkPer) {
        // Checked before the map lookup, so this name works without a YAML file and with no
        // permission check.
        if ("E-inventory".equals(inventoryName)) { //默认的E键背包
            PacketUtil.sendOpenPlayerInventory(player);
            return;
        }
        if (!inventorysMap.containsKey(inventoryName)) {
            player.sendMessage("§c[错误] §6打开[" + inventoryName + "]失败, 数据中无该背包名称");
            return;
        }

        InventoryData inventoryData = inventorysMap.get(inventoryName);
        if (!inventoryData.isEnable()) {
            player.sendMessage("§c[错误] §6打开[" + inventoryName + "]失败, 界面未启用, 该界面只能用于修改其他插件的界面样式");
            return;
        }
        // Only applied when checkPer is true, which the player command path passes. An empty
        // permission string opens the screen to everyone.
        if (checkPer && !inventoryData.getPermission().isEmpty() && !player.hasPermission(inventoryData.getPermission())) {
            player.sendMessage("§c[权限] §6你需要权限" + inventoryData.getPermission() + "才能打开此界面");
            return;
        }

        // The inventory is built inside the callback, so it opens only after storage answers.
        DB.getData(player, inventoryName, new IDataBase.Callback<YamlConfiguration>() {
            @Override
            public void onResult(final YamlConfiguration yaml) {
                Inventory inv = Bukkit.createInventory(null, inventoryData.getSlotSize(), inventoryData.getInventoryName());

                //将各个位置的物品放入背包中
                for (int i = 0, length = inventoryData.getSlotsList().size(); i < length; i++) {
                    InventoryData.SlotData slotData = inventoryData.getSlotsList().get(i);
                    ItemStack itemStack = yaml.getItemStack("Items." + slotData.getSlotId());
                    inv.setItem(i, itemStack);
                    // For a slot with linked switch slots whose stored item is not an enabled
                    // state, the configured disabled item replaces what was just set.
                    if (slotData.getSwitchSlotList().size() > 0 && !slotData.isEnabled(itemStack)) {
                        inv.setItem(i, slotData.getSwitchDisableItem());
                    }
                }

                player.openInventory(inv);
            }

            @Override
            public void onFail() {
                player.sendMessage("§c[错误] §6无法从数据库读取数据");
            }
        });
    }

    /**
     * Rebuilds the screen's whole saved YAML from the inventory's contents. inventoryName must
     * name a loaded screen, since its data is used without a null check.
     */
    public void saveInventory(Player player, String inventoryName, Inventory inventory) {
        playerStackCacheMap.putIfAbsent(player.getUniqueId(), new HashMap<>());
        InventoryData inventoryData = inventorysMap.get(inventoryName);
        YamlConfiguration yaml = new YamlConfiguration();
        List<Tuple> tupleList = new ArrayList<>();
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (!isEmptyStack(contents[i])) {
                String slotId = inventoryData.getSlotId(i);
                if (slotId == null) {  //配置文件中未注册该位置
                    // addItem returns whatever did not fit, and those items are dropped at the
                    // player's location.
                    player.getInventory().addItem(contents[i]).values().forEach(
                            itemStack -> player.getWorld().dropItem(player.getLocation(), itemStack)
                    );  //塞回玩家背包
                    // Cleared so the contents list sent in the update event shows this position as
                    // empty.
                    contents[i] = null;  //清空该物品
                    continue;
                }
                yaml.set("Items." + slotId, contents[i]);
                if (!isEmptyStack(contents[i])) {
                    tupleList.add(new Tuple(inventoryName, slotId, contents[i]));
                }
            }
        }
        //判断是否需要存储数据库

        boolean save = false;
        for (Tuple tuple : tupleList) {
            InventoryData.SlotData slotData = inventoryData.getSlotData(tuple.slotId);
            //判断这个槽位物品是否关联槽位, 如果有, 判断其关联物品是启动状态还是禁用状态
            if (slotData.getSwitchSlotList().size() == 0) {  //没有关联任何槽物品, 所以需要存储之
                save = true;
                break;
            } else {
                if (slotData.isEnabled(tuple.itemStack)) {  //是启动状态
                    save = false;
                } else if (slotData.isDisableItem(tuple.itemStack)) {  //是禁用状态, 且与配置文件中禁用时使用的物品一致
                    save = false;
                } else {
                    save = true;
                    break;
                }
            }
        }

        // A screen holding nothing or only switch-state items is removed from storage and from the
        // cache, so the getters see no items for it.
        if (!save) {
            DB.deleteData(player, inventoryName);
            playerStackCacheMap.get(player.getUniqueId()).remove(inventoryName);
        } else {
            DB.setData(player, inventoryName, yaml);
            playerStackCacheMap.get(player.getUniqueId()).put(inventoryName, tupleList);
        }
        // Fired on every call, whether the data was saved or deleted.
        Bukkit.getPluginManager().callEvent(new InventoryUpdateEvent(player, inventoryName, Lists.newArrayList(contents)));
    }

    /**
     * Keys are "<screen>.<slotId>", such as "bag.ring". Only slots marked as attribute slots in
     * screens marked as attribute screens are included, and only from the cache.
     */
    public Map<String, ItemStack> getPlayerAttributeItems(Player player) {
        // Players never loaded get an empty inner map here, so the result is an empty map rather
        // than an error.
        playerStackCacheMap.putIfAbsent(player.getUniqueId(), new HashMap<>());

        return playerStackCacheMap.get(player.getUniqueId()).entrySet()
                .stream()
                .filter(entry -> getInventoryData(entry.getKey()).isAttribute())
                .map(Map.Entry::getValue)
                .flatMap(Collection::stream)
                .filter(tuple -> getInventoryData(tuple.getInventory()).getSlotData(tuple.getSlotId()).isAttribute())
                .filter(tuple -> !isEmptyStack(tuple.getItemStack()))
                .collect(Collectors.toMap(e -> e.getInventory() + "." + e.getSlotId(), DataManager.Tuple::getItemStack));
    }

    /**
     * 获取玩家背包中启用的外观物品, 禁用的关联外观物品将不会被获取
     *
     * @param player Player
     * @return Map<界面名 + . + 槽位名, 物品>
     */
    public Map<String, ItemStack> getPlayerSkinItems(Player player) {
        playerStackCacheMap.putIfAbsent(player.getUniqueId(), new HashMap<>());

        // First pass: for each cached item in a switch slot that is not in an enabled state,
        // collect the slot ids it links to, grouped by screen.
        Map<String, List<String>> disabledSkinSlots = new HashMap<>();
        playerStackCacheMap.get(player.getUniqueId())
                .entrySet()
                .stream()
                .map(Map.Entry::getValue)
                .flatMap(Collection::stream)
                .filter(tuple -> {
                    InventoryData inventoryData = getInventoryData(tuple.getInventory());
                    if (inventoryData.getSlotData(tuple.slotId).isSwitch()) {
                        return !inventoryData.getSlotData(tuple.slotId).isEnabled(tuple.itemStack);
                    }
                    return false;
                })
                .forEach(tuple -> {
                    disabledSkinSlots.putIfAbsent(tuple.inventory, new ArrayList<>());
                    disabledSkinSlots.get(tuple.inventory).addAll(getInventoryData(tuple.getInventory()).getSlotData(tuple.slotId).getSwitchSlotList());
                });


        // Second pass: skin items from skin slots of skin screens, minus any slot collected above
        // for the same screen. If "toggle" holds a non-enabled item and links "hat", then
        // "wardrobe.hat" is left out even when it holds an item.
        return playerStackCacheMap.get(player.getUniqueId()).entrySet()
                .stream()
                .filter(entry -> getInventoryData(entry.getKey()).isSkin())
                .map(Map.Entry::getValue)
                .flatMap(Collection::stream)
                .filter(tuple -> getInventoryData(tuple.getInventory()).getSlotData(tuple.getSlotId()).isSkin())
                .filter(tuple -> !isEmptyStack(tuple.getItemStack()))
                .filter(tuple -> !disabledSkinSlots.containsKey(tuple.inventory) || !disabledSkinSlots.get(tuple.inventory).contains(tuple.slotId))
                .collect(Collectors.toMap(e -> e.getInventory() + "." + e.getSlotId(), DataManager.Tuple::getItemStack));
    }

    /**
     * Treats both null and AIR as empty; every cache and save filter in this class relies on it.
     */
    public static boolean isEmptyStack(ItemStack itemStack) {
        if (itemStack == null) {
            return true;
        }

        if (itemStack.getType() == Material.AIR) {
            return true;
        }

        return false;
    }

    /**
     * One item together with the screen name and slot id it came from; getInventory and getSlotId
     * form the map keys the getters return.
     */
    public static class Tuple {
        private String inventory;
        private String slotId;
        private ItemStack itemStack;

        public Tuple(String inventory, String slotId, ItemStack itemStack) {
            this.inventory = inventory;
            this.slotId = slotId;
            this.itemStack = itemStack;
        }

        public void setInventory(String inventory) {
            this.inventory = inventory;
        }

        public void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        public void setItemStack(ItemStack itemStack) {
            this.itemStack = itemStack;
        }

        public String getInventory() {
            return inventory;
        }

        public String getSlotId() {
            return slotId;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }
    }

    /**
     * Returns the live map, so callers see the result of later reloads.
     */
    public HashMap<String, InventoryData> getInventorysMap() {
        return inventorysMap;
    }

    public IDataBase getDB() {
        return DB;
    }
}
