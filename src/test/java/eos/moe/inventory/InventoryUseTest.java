/*
 * Drives the inventory plugin through console lines on a ServerRun and checks slot rules, switch
 * slots and item storage. Every test begins with Steve joined and holding the shizhuang
 * permission. Clicks are judged by the printed " done: " or " cancelled: " and by the slot text
 * that follows. Storage is checked by reading the per-inventory YAML files directly, and some
 * tests restart the server on the same folder to check loading at join.
 */
package eos.moe.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eos.moe.inventory.limit.CompareLimit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The limits, the switch slots, storing on close, join and stop, with the YAML storage. */
class InventoryUseTest {
    @TempDir
    File root;
    /**
     * Replaced in tests that restart; the AfterEach closes whichever run is current.
     */
    ServerRun run;

    @BeforeEach
    void start() throws Exception {
        run = new ServerRun(root);
        run.type("join Steve", "perm Steve dragoninventory.shizhuang");
    }

    @AfterEach
    void stop() {
        run.close();
    }

    File stored(String inventory) {
        // The storage path is PlayerData/<inventory>/<uuid>.yml. The uuid is Steve's offline-mode
        // id, a name-based UUID of "OfflinePlayer:Steve".
        return new File(run.folder, "PlayerData/" + inventory + "/" + UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)) + ".yml");
    }

    void assertClick(String line, boolean done, String message) {
        String out = run.type(line);
        // The click report states done or cancelled, then the slot and cursor contents that the
        // message check reads.
        assertTrue(out.contains(done ? " done: " : " cancelled: "), out);
        assertTrue(out.contains(message), out);
    }

    @Test
    void eachScriptAdmitsWhatMeetsItsLimitAndRejectsTheRestWithItsMessage() {
        // Level 4 is one short of the gold-ingot slot's requirement.
        run.type("Steve: dragoninventory shili", "level Steve 4");
        // An item without a Damage lore line fails the lore script of slot 0.
        assertClick("click Steve 0 PLACE_ALL IRON_SWORD", false, "只能放入lore含有[Damage]的物品");
        assertClick("click Steve 0 PLACE_ALL DIAMOND_SWORD|Damage: 5", true, "slot DIAMOND_SWORD|Damage: 5, cursor -");
        // Slot 1 needs level 5; after the level rises, the same click passes.
        assertClick("click Steve 1 PLACE_ALL GOLD_INGOT", false, "你的等级不足5级");
        run.type("level Steve 5");
        assertClick("click Steve 1 PLACE_ALL GOLD_INGOT", true, "slot GOLD_INGOT");
        run.type("Steve: dragoninventory shizhuang");
        // The shizhuang slots need a Skin line, and slot 1 also needs the wings permission.
        assertClick("click Steve 0 PLACE_ALL LEATHER_HELMET", false, "只能放入时装");
        assertClick("click Steve 0 PLACE_ALL LEATHER_HELMET|Skin: crown", true, "slot LEATHER_HELMET|Skin: crown");
        assertClick("click Steve 1 PLACE_ALL BOW|Skin: wings", false, "你需要权限dragoninventory.wings才能放入此槽位");
        run.type("perm Steve dragoninventory.wings");
        assertClick("click Steve 1 PLACE_ALL BOW|Skin: wings", true, "slot BOW|Skin: wings");
    }

    @Test
    void malformedLinesUnknownTypesAndScriptsWithoutABooleanReject() throws Exception {
        // Three slots, one for each failure: a line with no separator, an unknown type, and a
        // script that returns a string instead of a boolean.
        ServerRun.write(new File(run.folder, "Inventory/broken.yml"),
                "inventory:\n  a: {limit: [lore]}\n  b: {limit: ['nosuch<->x']}\n  c: {limit: ['yes<->x']}\n");
        ServerRun.write(new File(run.folder, "LimitScript/yes.js"), "function execute(p, i, inv, a) { return 'yes'; }\n");
        // A reload is needed for the new inventory and script files to be read.
        run.type("dragoninventory reload", "Steve: dragoninventory broken");
        assertClick("click Steve 0 PLACE_ALL STONE", false, "背包配置Limit存在错误");
        assertClick("click Steve 1 PLACE_ALL STONE", false, "背包配置Limit存在未知判断类型nosuch");
        assertClick("click Steve 2 PLACE_ALL STONE", false, "背包配置Limit处理出现异常报错");
    }

    @Test
    void aDynamicScriptIsReadAgainAtEachCheck() throws Exception {
        File script = new File(run.folder, "LimitScript/Gate.dynamic");
        // The script is written before the reload, then rewritten without one.
        ServerRun.write(script, "function execute(p, i, inv, a) { return false; }\n");
        ServerRun.write(new File(run.folder, "Inventory/gated.yml"), "inventory:\n  a: {limit: ['GATE<->x']}\n");
        run.type("dragoninventory reload", "Steve: dragoninventory gated");
        // Cancelled, with the slot still empty, because the script returns false.
        assertClick("click Steve 0 PLACE_ALL STONE", false, "slot -");
        // The rewrite takes effect at the next click with no reload, and the script now admits
        // because the argument is 'x'.
        ServerRun.write(script, "function execute(p, i, inv, a) { return a == 'x'; }\n");
        assertClick("click Steve 0 PLACE_ALL STONE", true, "slot STONE");
    }

    @Test
    void anotherPluginsCompareLimitAdmitsByLevel() throws Exception {
        // A limit line splits on <-> into a type, its arguments and the message shown on
        // rejection.
        ServerRun.write(new File(run.folder, "Inventory/leveled.yml"), "inventory:\n  a: {limit: ['level<->%player_level%,5<->§c需要5级']}\n");
        run.type("dragoninventory reload", "level Steve 4", "Steve: dragoninventory leveled");
        // The level type has no script file; it is registered through the API while the inventory
        // is open, and the next click uses it.
        DragonInventory.getInstance().registerSlotLimit("level", new CompareLimit());
        assertClick("click Steve 0 PLACE_ALL STONE", false, "[Steve] §c需要5级");
        run.type("level Steve 5");
        assertClick("click Steve 0 PLACE_ALL STONE", true, "slot STONE");
    }

    @Test
    void switchTogglesAndOnlyPlainClicksAndDragsOutsideTheTopPass() {
        run.type("Steve: dragoninventory shizhuang");
        // Slot 2 is a switch: each click is cancelled but flips its pane, from 14 (off) to 5 (on)
        // and back.
        assertClick("click Steve 2 PICKUP_ALL", false, "slot STAINED_GLASS_PANE:5 \"§6当前状态: §a开启");
        assertClick("click Steve 2 PICKUP_ALL", false, "slot STAINED_GLASS_PANE:14 \"§6当前状态: §c关闭");
        // Swapping with the cursor is refused even for an item that would meet the slot's skin
        // rule.
        assertClick("click Steve 0 SWAP_WITH_CURSOR LEATHER_HELMET|Skin: a", false, "slot -");
        // Slot 5 has no configured slot, so nothing may be placed there.
        assertClick("click Steve 5 PLACE_ALL STONE", false, "你不应当看到该槽位");
        // Slot 12 lies in the player's own inventory below the top. A plain placement there
        // passes, but moving the stack to the other inventory is refused.
        assertClick("click Steve 12 PLACE_ALL STONE", true, "slot STONE");
        assertClick("click Steve 12 MOVE_TO_OTHER_INVENTORY", false, "slot STONE");
        // A drag that touches a top slot is cancelled as a whole; one wholly in the player's own
        // inventory passes.
        assertTrue(run.type("drag Steve 0,12 STONE").contains("drag 0,12 cancelled"));
        assertTrue(run.type("drag Steve 13,14 STONE").contains("drag 13,14 done"));
    }

    @Test
    void closingStoresEachSlotAndDeletesEmptyOrSwitchOnlyInventories() {
        // Slot 0 is stored under the slot name weapon and slot 2 under necklace.
        run.type("Steve: dragoninventory shili", "click Steve 0 PLACE_ALL DIAMOND_SWORD|Damage: 5", "click Steve 2 PLACE_ALL APPLE", "close Steve");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(stored("shili"));
        assertEquals(Material.DIAMOND_SWORD, yaml.getItemStack("Items.weapon").getType());
        assertEquals(Material.APPLE, yaml.getItemStack("Items.necklace").getType());
        // Reopening shows the stored items, with slot 1 empty.
        assertTrue(run.type("Steve: dragoninventory shili").contains("0=DIAMOND_SWORD|Damage: 5, 1=-, 2=APPLE,"));
        run.type("click Steve 0 PICKUP_ALL", "click Steve 2 PICKUP_ALL", "close Steve");
        // Closing with every slot empty deletes the file instead of keeping an empty one.
        assertFalse(stored("shili").exists());
        // Only the switch was clicked, and that alone leaves no file either.
        run.type("Steve: dragoninventory shizhuang", "click Steve 2 PICKUP_ALL", "close Steve");
        assertFalse(stored("shizhuang").exists());
    }

    @Test
    void itemsWhereNoSlotIsGoBackOrDropWhenTheOwnInventoryIsFull() {
        Player steve = Bukkit.getPlayer("Steve");
        run.type("Steve: dragoninventory shili");
        // setItem places the bow directly, with no click, into slot 5, which has no slot
        // configured.
        steve.getOpenInventory().getTopInventory().setItem(5, new ItemStack(Material.BOW));
        assertTrue(run.type("close Steve").contains("[Steve] gets BOW in the own inventory"));
        // All 36 storage slots of the player's own inventory get full stacks, so nothing more fits
        // there.
        for (int i = 0; i < 36; i++) {
            steve.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        }
        run.type("Steve: dragoninventory shili");
        steve.getOpenInventory().getTopInventory().setItem(5, new ItemStack(Material.APPLE));
        assertTrue(run.type("close Steve").contains("[world] APPLE dropped at"));
        // Slot 5 is never stored, so the dropped apple leaves no file behind.
        assertFalse(stored("shili").exists());
    }

    @Test
    void joinLoadsTheStoredItemsAndSendsTheLayoutsFortyTicksLater() throws Exception {
        run.type("Steve: dragoninventory shili", "click Steve 0 PLACE_ALL DIAMOND_SWORD|Damage: 5", "close Steve");
        run.stop();
        run = new ServerRun(root);
        String joined = run.type("join Steve");
        // Loading at join refreshes the skins exactly once.
        assertEquals(1, StartTest.count(joined, "[DragonArmourers] skins of Steve"), joined);
        Player steve = Bukkit.getPlayer("Steve");
        // Attribute items are keyed as <inventory>.<slot name>.
        assertEquals(Collections.singleton("shili.weapon"), DragonInventory.getInstance().getDataManager().getPlayerAttributeItems(steve).keySet());
        // No plugin message goes out for 39 ticks after the join; the 40th tick sends three.
        assertFalse(run.ticks(39).contains("plugin message"));
        assertEquals(3, StartTest.count(run.ticks(1), "[Steve] plugin message on armourers:"));
    }

    @Test
    void stopSavesTheInventoryStillOpen() {
        run.type("Steve: dragoninventory shili", "click Steve 0 PLACE_ALL DIAMOND_SWORD|Damage: 5");
        // Stopping with shili still open must write its items; no close is typed.
        run.stop();
        assertEquals(Material.DIAMOND_SWORD, YamlConfiguration.loadConfiguration(stored("shili")).getItemStack("Items.weapon").getType());
    }
}
