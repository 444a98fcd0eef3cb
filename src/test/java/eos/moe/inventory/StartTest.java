/*
 * Checks the plugin's start and stop, its commands and the layout packets it sends on the
 * armourers channel. Each test starts a fresh ServerRun in its own folder and types console lines,
 * some of them as a player. Packet checks decode the gzipped layout bytes and compare their length
 * with the printed plugin message.
 */
package eos.moe.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eos.moe.armourers.config.Config;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enable, the commands, and the layout packets. */
class StartTest {
    @TempDir
    File root;
    ServerRun run;

    @BeforeEach
    void start() throws Exception {
        run = new ServerRun(root);
    }

    @AfterEach
    void stop() {
        run.close();
    }

    /**
     * Counts the occurrences of part. The limit -1 keeps trailing empty pieces, so the count is
     * the number of pieces minus one; for example, "x.x" split on "x" gives three pieces, a count
     * of 2. Pattern.quote makes brackets and dots literal.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void firstStartWritesAndLogsItsFilesAndStopsCleanly() {
        // The default config, four scripts and two inventory files must all exist after the first
        // start.
        for (String file : new String[]{"config.yml", "LimitScript/compare.js", "LimitScript/lore.js", "LimitScript/permission.js",
                "LimitScript/skin.js", "Inventory/shili.yml", "Inventory/shizhuang.yml"}) {
            assertTrue(new File(run.folder, file).isFile(), file);
        }
        String log = run.printed();
        assertTrue(log.contains("载入界面: shili.yml") && log.contains("载入界面: shizhuang.yml"), log);
        for (String script : new String[]{"compare", "lore", "permission", "skin"}) {
            assertTrue(log.contains("载入脚本文件: " + script + ".js"), log);
        }
        // stop returns only what was printed while stopping.
        assertTrue(run.stop().contains("Server stopped"));
        assertFalse(run.printed().contains("SEVERE"), run.printed());
    }

    @Test
    void reloadIsForOpsAndSendsEveryLayoutAgain() throws Exception {
        run.type("join Steve");
        // A player who is not an op gets the unknown-command reply for reload.
        assertTrue(run.type("Steve: dragoninventory reload").contains("[Steve] [DragonInventory]未知指令"));
        ServerRun.write(new File(run.folder, "Inventory/extra.yml"), "inventory:\n  a: {}\n");
        // A LimitScript file that is no script must not break the reload.
        ServerRun.write(new File(run.folder, "LimitScript/README"), "notes\n");
        String reply = run.type("op Steve", "Steve: dragoninventory reload");
        assertTrue(reply.contains("[Steve] 已重载完成"), reply);
        // Four plugin messages go out now that extra.yml is loaded.
        assertEquals(4, count(reply, "[Steve] plugin message on armourers:"), reply);
        // An inventory with a single slot still opens with 9 slots.
        assertTrue(run.type("Steve: dragoninventory extra").contains("[Steve] opens 'extra' (9 slots)"));
    }

    @Test
    void consoleOpensForAnOnlinePlayerWithoutThePermissionCheck() {
        run.type("join Steve");
        assertTrue(run.type("dragoninventory open Steve shizhuang").contains("[Steve] opens 'shizhuang'"));
        // The console can open for a named player, and an offline name only gets the reply.
        assertTrue(run.type("dragoninventory open Alex shili").contains("[CONSOLE] [DragonInventory]玩家Alex不在线，无法打开shili界面"));
    }

    @Test
    void testOpensAnEmptyInventoryOfTheRowsGiven() {
        // &a becomes the §a color code, and 3 rows give 27 slots.
        assertTrue(run.type("join Steve", "op Steve", "Steve: dragoninventory test &aBag 3").contains("[Steve] opens '§aBag' (27 slots): 0=-,"));
    }

    @Test
    void playerOpensAnInventoryByName() {
        run.type("join Steve");
        assertTrue(run.type("Steve: dragoninventory shili").contains("[Steve] opens 'shili' (9 slots)"));
        // E-inventory sends a plugin message instead of opening an inventory.
        assertTrue(run.type("Steve: dragoninventory E-inventory").contains("[Steve] plugin message on armourers:"));
        assertTrue(run.type("Steve: dragoninventory nothere").contains("§c[错误] §6打开[nothere]失败, 数据中无该背包名称"));
        assertTrue(run.type("Steve: dragoninventory shizhuang").contains("你需要权限dragoninventory.shizhuang才能打开此界面"));
        String opened = run.type("perm Steve dragoninventory.shizhuang", "Steve: dragoninventory shizhuang");
        assertTrue(opened.contains("2=STAINED_GLASS_PANE:14 \"§6当前状态: §c关闭 §a(点击开启)\""), opened);
        // The console cannot open by name alone; that form is for players.
        assertTrue(run.type("dragoninventory shili").contains("[CONSOLE] [DragonInventory]未知指令"));
    }

    @Test
    void layoutPacketIsTheNameAndConfigBehindOneByteOnTheChannel() throws Exception {
        byte[] packet = DragonInventory.getInstance().getDataManager().getInventoryData("shili").getPacketBytes();
        // The packet is gzip-compressed; its content is read with DataInputStream.
        DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(packet)));
        assertEquals(9, in.readInt());
        assertEquals("shili", readString(in));
        JsonObject json = new JsonParser().parse(readString(in)).getAsJsonObject();
        assertTrue(json.getAsJsonObject("inventory").has("weapon"), json.toString());
        // The sent message is one byte longer than the packet bytes.
        assertTrue(run.type("join Steve", "dragoninventory reload").contains("[Steve] plugin message on armourers: " + (packet.length + 1) + " bytes"));
        // The field is static and shared with other tests, so it is reset in finally. While set,
        // the channel name gains ":main".
        Config.changeChannel = true;
        try {
            assertTrue(run.type("dragoninventory reload").contains("[Steve] plugin message on armourers:main:"));
        } finally {
            Config.changeChannel = false;
        }
    }

    private static String readString(DataInputStream in) throws Exception {
        int length = 0;
        // Reads a varint length: 7 bits per byte, lowest group first, with the high bit set while
        // more bytes follow. For example, bytes 0x85 0x01 give 5 | 1 << 7 = 133. b starts at 128
        // so that the loop runs at least once.
        for (int shift = 0, b = 128; (b & 128) != 0; shift += 7) {
            b = in.readUnsignedByte();
            length |= (b & 127) << shift;
        }
        // Then reads exactly that many bytes and decodes them as UTF-8.
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
