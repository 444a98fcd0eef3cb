/*
 * Checks how items placed in the plugin's inventories reach the attribute and skin plugins that a
 * ServerRun loads. Each test starts a server with the named plugins and has a player equip the
 * shili inventory through console lines. It then asserts on the printed output, often after a
 * restart on the same root folder. The AfterEach closes whichever run is current, including a run
 * that replaced an earlier one partway through a test.
 */
package eos.moe.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The attribute hooks and the skins, through the stand-in plugins. */
class HookTest {
    /**
     * JUnit gives each test a fresh folder, and restarts within a test reuse it, so stored items
     * survive them.
     */
    @TempDir
    File root;
    ServerRun run;

    @AfterEach
    void stop() {
        // ServerRun.close stops the server only if stop was not already called, so a run a test
        // stopped itself is not stopped twice.
        run.close();
    }

    /** The stand-in plugins keep their data per player for the whole test run, so each test has a player of its own. */
    String startAndEquip(String player, String... plugins) throws Exception {
        run = new ServerRun(root, plugins);
        // The output of one extra tick is appended so that work the close schedules for the next
        // tick is included. The sword goes to slot 0 and the apple to slot 2, each with its lore
        // lines after the '|'.
        return run.type("join " + player, player + ": dragoninventory shili", "click " + player + " 0 PLACE_ALL DIAMOND_SWORD|Damage: 5|Level: 3",
                "click " + player + " 2 PLACE_ALL APPLE|Damage: 2|Skin: apple", "close " + player) + run.ticks(1);
    }

    @Test
    void attributePlusGetsTheLoreOfTheAttributeItemsOnUpdateAndLoad() throws Exception {
        // The lore lines come in slot order: the sword's two lines first, then the apple's two.
        String lines = "[AttributePlus] Steve dragoninventory: [Damage: 5, Level: 3, Damage: 2, Skin: apple]";
        assertTrue(startAndEquip("Steve", "AttributePlus").contains(lines), run.printed());
        run.stop();
        // A new server on the same root, with nothing typed, must load the stored items at join
        // and pass the same lore again.
        run = new ServerRun(root, "AttributePlus");
        assertTrue((run.type("join Steve") + run.ticks(1)).contains(lines), run.printed());
    }

    @Test
    void attributePlusSwitchedOffInTheConfigIsNotHooked() throws Exception {
        // The config is written before the server starts, so the plugin reads the switch at
        // enable.
        ServerRun.write(new File(ServerRun.dataFolder(root), "config.yml"), "AttributePlus: false\n");
        assertFalse(startAndEquip("Steve", "AttributePlus").contains("[AttributePlus]"), run.printed());
        // The hook's enable-time message must be missing as well.
        assertFalse(run.printed().contains("已兼容AP属性插件"));
    }

    @Test
    void sxAttributeSumsTheItemsWhoseLevelThePlayerHasReached() throws Exception {
        String out = startAndEquip("Steve", "SX-Attribute");
        // The player starts at level 0. Only the apple counts, because it has no Level line and so
        // has level 0, while the sword's Level: 3 is not yet reached. That gives Damage=2.0.
        assertTrue(out.contains("[SX-Attribute] stats of Steve updated on the main thread: {Damage=2.0}"), out);
        assertTrue(out.contains("[SX-Attribute] hand data of Steve updated on the main thread: {Damage=2.0}"), out);
        // At level 3, after reopening and closing, the sword counts too: 5 + 2 = 7.0.
        out = run.type("level Steve 3", "Steve: dragoninventory shili", "close Steve") + run.ticks(1);
        assertTrue(out.contains("[SX-Attribute] stats of Steve updated on the main thread: {Damage=7.0}"), out);
    }

    @Test
    void theKunSsEditionGetsItsOwnHookOffTheMainThread() throws Exception {
        startAndEquip("Alex", "SX-Attribute:KunSs");
        assertTrue(run.printed().contains("已兼容重置版SX属性插件"));
        // The KunSs update runs off the main thread without ticks, so the output is polled up to
        // 100 times, 100 ms apart, for about ten seconds.
        for (int i = 0; i < 100 && !run.printed().contains("{Damage=7.0}"); i++) {
            Thread.sleep(100);
        }
        assertTrue(run.printed().contains("[SX-Attribute] data of Alex updated off the main thread: {Damage=7.0}"), run.printed());
    }

    @Test
    void skinsOfSkinSlotsAreRefreshedLessThoseASwitchTurnsOff() throws Exception {
        // Only the join refreshes skins; closing shili does not.
        assertEquals(1, StartTest.count(startAndEquip("Steve"), "skins of Steve"), "only the join's: shili is no skin inventory");
        // Both permissions are granted, a skin goes into slot 0 and slot 1, and the click on slot
        // 2 turns the switch on from its initial off state.
        String out = run.type("perm Steve dragoninventory.shizhuang", "perm Steve dragoninventory.wings", "Steve: dragoninventory shizhuang",
                "click Steve 0 PLACE_ALL LEATHER_HELMET|Skin: crown", "click Steve 1 PLACE_ALL BOW|Skin: wings", "click Steve 2 PICKUP_ALL", "close Steve");
        assertTrue(out.contains("[DragonArmourers] skins of Steve: [wings, crown]"), out);
        run.stop();
        // The restarted server loads no other plugins; the skins at join come from the stored
        // shizhuang items alone.
        run = new ServerRun(root);
        assertTrue(run.type("join Steve").contains("[DragonArmourers] skins of Steve: [wings, crown]"), run.printed());
        // A second click on slot 2 turns the switch off again, so the refresh on close lists no
        // skins.
        out = run.type("perm Steve dragoninventory.shizhuang", "Steve: dragoninventory shizhuang", "click Steve 2 PICKUP_ALL", "close Steve");
        assertTrue(out.contains("[DragonArmourers] skins of Steve: []"), out);
    }
}
