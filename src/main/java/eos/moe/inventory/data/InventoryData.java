/*
 * Holds one custom inventory's settings read from YAML, its per-slot rules, and a byte payload
 * built from the inventory name and the YAML as JSON. The constructor reads the top-level flags
 * and builds one SlotData per child of the inventory section. It then rounds the slot count up to
 * full rows of nine and builds the payload last. Callers look up slots by list position or by slot
 * id.
 */
package eos.moe.inventory.data;

import eos.moe.inventory.util.PacketUtil;
import eos.moe.inventory.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class InventoryData {
    private boolean enable;
    private boolean attribute;
    private boolean skin;
    private String permission;
    private String inventoryName;
    private List<SlotData> slotsList;
    private int slotSize;
    private YamlConfiguration yaml;
    private byte[] packetBytes;

    public InventoryData(String name, YamlConfiguration yaml) {
        this.inventoryName = name;
        this.yaml = yaml;
        
        // The enable key is written back as true into the same yaml the payload is built from, so
        // the payload always reports enable as true whatever the file held.
        this.enable = true;
        yaml.set("enable", true);
        this.attribute = yaml.getBoolean("attribute", true);
        this.skin = yaml.getBoolean("skin", false);
        this.permission = yaml.getString("permission", "");

        this.slotsList = new ArrayList<>();
        // Without an inventory section the slot list stays empty and slotSize stays 0.
        ConfigurationSection invSection = yaml.getConfigurationSection("inventory");
        if (invSection != null) {
            Set<String> keys = invSection.getKeys(false);
            for (String key : keys) {
                ConfigurationSection section = invSection.getConfigurationSection(key);
                // A slot's position in slotsList is the index used by getSlotId and getSlotLimit,
                // so slots follow the order getKeys returns.
                this.slotsList.add(new SlotData(section));
            }
            // For example, 10 keys give 10 % 9 = 1, so slotSize becomes 10 + 8 = 18, while 9 or 18
            // keys stay as they are.
            this.slotSize = keys.size();
            // round up to whole rows of 9 slots
            this.slotSize = this.slotSize % 9 == 0 ? this.slotSize : this.slotSize + (9 - (this.slotSize % 9));
        }

        generatePacketBytes();
    }

    /**
     * Writes the inventory name and then the JSON form of yaml between PacketUtil.begin and
     * generate. The stored bytes reflect yaml only as of this call, so it must run again after
     * yaml changes.
     */
    public void generatePacketBytes() {
        PacketUtil.begin();
        
        String json = Util.yamlToJson(yaml);
        PacketUtil.writeString(inventoryName);
        PacketUtil.writeString(json);
        
        packetBytes = PacketUtil.generate();
    }

    /**
     * Returns null for any slot at or past the number of configured slots, which includes the
     * padding slots added when slotSize was rounded up.
     */
    public String getSlotId(int slot) {
        if (slot >= slotsList.size()) return null;
        return slotsList.get(slot).slotId;
    }

    public List<String> getSlotLimit(int slot) {
        if (slot >= slotsList.size()) return null;
        return slotsList.get(slot).limits;
    }

    /**
     * Searches the slots in order and returns the first whose id matches, or null if none does.
     */
    public SlotData getSlotData(String slotId) {
        return slotsList.stream().filter(s -> s.getSlotId().equals(slotId)).findFirst().orElse(null);
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isAttribute() {
        return attribute;
    }

    public boolean isSkin() {
        return skin;
    }

    public String getPermission() { return permission; }

    public String getInventoryName() { return inventoryName; }

    public List<SlotData> getSlotsList() { return slotsList; }

    public int getSlotSize() { return slotSize; }

    public YamlConfiguration getYaml() { return yaml; }

    public byte[] getPacketBytes() { return packetBytes; }

    public static class SlotData {
        private boolean attribute;
        private boolean skin;
        private String slotId;
        private List<String> limits;
        private List<String> switchSlotList;
        private ItemStack switchEnableItem;
        private ItemStack switchDisableItem;

        /**
         * Fallback toggle items for slots that set no enable or disable item, labelled as the on
         * and off states; the same two instances are shared by every slot that falls back to them.
         */
        private static ItemStack ENA;
        private static ItemStack DIS;

        static {
            ENA = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)5);
            Util.setItemName(ENA, "§6当前状态: §a开启 §c(点击关闭)");

            DIS = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)14);
            Util.setItemName(DIS, "§6当前状态: §c关闭 §a(点击开启)");
        }

        public SlotData(ConfigurationSection section) {
            this.slotId = section.getName();
            this.limits = section.getStringList("limit");
            this.attribute = section.getBoolean("attribute", true);
            this.skin = section.getBoolean("skin", true);
            this.switchSlotList = section.getStringList("switch");
            this.switchEnableItem = section.getItemStack("enable", ENA);
            this.switchDisableItem = section.getItemStack("disable", DIS);
            // A non-empty switch list makes the slot a toggle: its attribute and skin flags are
            // forced off and its limits are emptied, whatever the section set.
            if (switchSlotList.size() > 0) {
                this.attribute = false;
                this.skin = false;
                this.limits.clear();
            }
        }

        /**
         * isSimilar ignores stack size, so any amount of a matching item counts.
         */
        public boolean isEnabled(ItemStack itemStack) {
            return switchEnableItem.isSimilar(itemStack);
        }

        public boolean isDisableItem(ItemStack itemStack) {
            return switchDisableItem.isSimilar(itemStack);
        }

        public boolean isSwitch() { return switchSlotList.size() > 0; }

        public boolean isAttribute() {
            return attribute;
        }

        public boolean isSkin() {
            return skin;
        }

        public String getSlotId() {
            return slotId;
        }

        public List<String> getLimits() {
            return limits;
        }

        public List<String> getSwitchSlotList() { return switchSlotList; }
        
        public ItemStack getSwitchEnableItem() { return switchEnableItem; }
        
        public ItemStack getSwitchDisableItem() { return switchDisableItem; }
    }
}
